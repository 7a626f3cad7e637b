// Stand-in for the Firebase Auth SDK class (in-process, for running the app under Robolectric).
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }

    public abstract String getProvider();
}
