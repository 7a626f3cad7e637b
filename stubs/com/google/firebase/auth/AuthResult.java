// Stand-in for the Firebase Auth SDK interface (in-process, for running the app under Robolectric).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
