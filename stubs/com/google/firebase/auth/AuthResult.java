// Stand-in for Firebase Authentication, which no registry here serves: an anonymous user signed in on this device.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
