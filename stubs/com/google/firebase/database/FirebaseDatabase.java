// Stand-in for Firebase Realtime Database, which no registry here serves: an in-memory tree on this device.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One in-memory tree per process, whatever the URL; listeners hear of changes on the main thread, as with the SDK. */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {}

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public static FirebaseDatabase getInstance(String url) { return INSTANCE; }

    public static FirebaseDatabase getInstance(FirebaseApp app) { return INSTANCE; }

    public DatabaseReference getReference() { return new DatabaseReference(this, new ArrayList<>()); }

    public DatabaseReference getReference(String path) { return getReference().child(path); }

    @SuppressWarnings("unchecked")
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return DataSnapshot.copy(node);
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        synchronized (this) {
            Map<String, Object> node = root;
            for (int i = 0; i < path.size() - 1; i++) {
                Object child = node.get(path.get(i));
                if (!(child instanceof Map)) {
                    if (value == null) return;
                    child = new HashMap<String, Object>();
                    node.put(path.get(i), child);
                }
                node = (Map<String, Object>) child;
            }
            Object stored = DataSnapshot.copy(value);
            if (path.isEmpty()) {
                root.clear();
                if (stored instanceof Map) root.putAll((Map<String, Object>) stored);
            } else if (stored == null) {
                node.remove(path.get(path.size() - 1));
            } else {
                node.put(path.get(path.size() - 1), stored);
            }
        }
        // Each write re-delivers to every listener on, above or below the path, even when its data
        // did not change, while the SDK raises value events only on an actual change.
        for (Registration registration : registrationsAffectedBy(path)) deliver(registration);
    }

    /**
     * Registration never fails here, so onCancelled is never called, whereas the SDK calls it when
     * the security rules deny a read.
     */
    synchronized void register(List<String> path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        if (!once) registrations.add(registration);
        deliver(registration);
    }

    synchronized void unregister(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    private synchronized List<Registration> registrationsAffectedBy(List<String> path) {
        List<Registration> affected = new ArrayList<>();
        for (Registration r : registrations) {
            int n = Math.min(r.path.size(), path.size());
            if (r.path.subList(0, n).equals(path.subList(0, n))) affected.add(r);
        }
        return affected;
    }

    private void deliver(Registration registration) {
        main.post(() -> {
            if (!registration.once && !isRegistered(registration)) return;
            String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
            registration.listener.onDataChange(new DataSnapshot(key, read(registration.path)));
        });
    }

    private synchronized boolean isRegistered(Registration registration) { return registrations.contains(registration); }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean once;

        Registration(List<String> path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }
}
