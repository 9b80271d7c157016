// Stand-in for Firebase Cloud Messaging, which no registry here serves: no message arrives; it records and does nothing else.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    /** The message's fields as delivered (google.message_id, google.sent_time, google.ttl, ... and the data). */
    public final Bundle bundle;

    public RemoteMessage(Bundle bundle) { this.bundle = bundle; }

    /** The message's data: the bundle's entries other than those the service sets (google.*, gcm.*, from, ...). */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
