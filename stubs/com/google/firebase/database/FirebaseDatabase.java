// Stand-in for the Firebase Realtime Database SDK class (in-process, for running the app under Robolectric).
// All references share one tree held by the process (see Repo).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Repo.ROOT_PATH);
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
