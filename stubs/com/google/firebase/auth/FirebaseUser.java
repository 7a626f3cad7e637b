// Stand-in for the Firebase Auth SDK class (in-process, for running the app under Robolectric).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String phoneNumber;

    FirebaseUser(String uid, String email, String phoneNumber) {
        this.uid = uid;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    /** No profile name is ever set here, so this is null, as for a new Firebase account. */
    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
