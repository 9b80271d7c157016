// Stand-in for Firebase Cloud Messaging, which no registry here serves: no message arrives; it records and does nothing else.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base of the app's push service; nothing delivers messages or tokens to it here. */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    public void onDeletedMessages() {}

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
