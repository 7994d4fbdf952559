// Stand-in for Firebase Realtime Database (firebase-database is not served): one database tree kept
// in memory for the run, read and written through references; listeners are called on the main thread.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    final Map<String, Object> root = new LinkedHashMap<String, Object>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /** The location at this path ("a/b/c") under the root. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }
}
