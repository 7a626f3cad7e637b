// Stand-in for the Firebase Auth SDK class (in-process, for running the app under Robolectric).
// No SMS service is rebuilt: verifyPhoneNumber always completes at once, as Firebase's instant
// verification does, with a credential for that number; FirebaseAuth.signInWithCredential then signs
// that number into its own uid (the same uid every time for the same number).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** Posts onVerificationCompleted to the main looper; an empty number gets onVerificationFailed. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String number = FirebaseAuth.normalizePhone(phoneNumber);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (number.isEmpty()) {
                    callbacks.onVerificationFailed(new FirebaseException("The format of the phone number provided is incorrect."));
                } else {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(number));
                }
            }
        });
    }
}
