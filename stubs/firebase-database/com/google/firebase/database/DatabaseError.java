// Stand-in for Firebase Realtime Database (firebase-database is not served): one database tree kept
// in memory for the run, read and written through references; listeners are called on the main thread.
package com.google.firebase.database;

/** Why a read was refused; the in-memory database refuses none. */
public class DatabaseError {
}
