// Stand-in for the Firebase Auth SDK class (in-process, for running the app under Robolectric).
// Accounts live in this process only. E-mail accounts: createUserWithEmailAndPassword. Phone accounts:
// PhoneAuthProvider.verifyPhoneNumber, then signInWithCredential with the credential it hands back.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, FirebaseUser> byEmail = new HashMap<>();
    private final Map<String, FirebaseUser> byPhone = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The signed-in user's uid, or null when signed out. */
    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Makes an account with a new uid and signs it in; fails for a taken, malformed or empty e-mail or a password under 6 characters. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseException("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (byEmail.containsKey(key)) {
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email.trim(), null);
        byEmail.put(key, user);
        return signIn(user);
    }

    /** Signs in with a PhoneAuthCredential: the number's account, made with a new uid the first time. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential)) {
            return Tasks.forException(new FirebaseException("This credential is not supported here."));
        }
        String phone = ((PhoneAuthCredential) credential).phoneNumber;
        FirebaseUser user = byPhone.get(phone);
        if (user == null) {
            user = new FirebaseUser(newUid(), null, phone);
            byPhone.put(phone, user);
        }
        return signIn(user);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private static String newUid() {
        char[] c = new char[28];
        for (int i = 0; i < c.length; i++) c[i] = UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length()));
        return new String(c);
    }

    /** Spaces, dashes and brackets do not count: "+967 700-000" is "+967700000". */
    static String normalizePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[\\s\\-()]", "");
    }
}
