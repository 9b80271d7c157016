// Stand-in for Firebase Realtime Database, which no registry here serves: an in-memory tree on this device.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) { super(message); }
}
