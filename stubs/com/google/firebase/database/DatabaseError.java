// Stand-in for the Firebase Realtime Database SDK class (in-process, for running the app under Robolectric).
// The in-process tree never cancels a listener or refuses a write, so nothing creates one today;
// it is here as the type the listeners name.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
