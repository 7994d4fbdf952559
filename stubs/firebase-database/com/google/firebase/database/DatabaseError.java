// Stand-in for Firebase Realtime Database (firebase-database is not served): one database tree kept
// in memory for the run, read and written through references; listeners are called on the main thread.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
