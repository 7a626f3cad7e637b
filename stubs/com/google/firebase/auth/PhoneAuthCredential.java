// Stand-in for the Firebase Auth SDK class (in-process, for running the app under Robolectric).
// Carries the phone number that PhoneAuthProvider.verifyPhoneNumber was given.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String phoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getProvider() {
        return "phone";
    }

    /** Instant verification reads no SMS, so there is no code. */
    public String getSmsCode() {
        return null;
    }
}
