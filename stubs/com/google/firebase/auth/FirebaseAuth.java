// Stand-in for Firebase Authentication, which no registry here serves: an anonymous user signed in on this device.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Held only in memory, so each new process starts signed out, whereas the SDK keeps the
     * signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) currentUser = new AnonymousUser(UUID.randomUUID().toString().replace("-", ""));
        final FirebaseUser user = currentUser;
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    public synchronized void signOut() { currentUser = null; }

    private static final class AnonymousUser extends FirebaseUser {
        private final String uid;

        AnonymousUser(String uid) { this.uid = uid; }

        @Override
        public String getUid() { return uid; }

        @Override
        public boolean isAnonymous() { return true; }
    }
}
