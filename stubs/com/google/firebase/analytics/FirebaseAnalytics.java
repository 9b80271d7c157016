// Stand-in for Firebase Analytics, which no registry here serves: it records the events and does nothing else.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setUserProperty(String name, String value) { userProperties.put(name, value); }

    public synchronized void setUserId(String id) { userProperties.put("user_id", id); }

    public void setAnalyticsCollectionEnabled(boolean enabled) {}

    public Task<String> getAppInstanceId() { return Tasks.forResult(appInstanceId); }

    /** The events logged so far (name, parameters), in order: what the stand-in recorded. */
    public synchronized List<Pair<String, Bundle>> getRecordedEvents() { return new ArrayList<>(events); }
}
