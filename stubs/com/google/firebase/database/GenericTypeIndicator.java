// Stand-in for Firebase Realtime Database, which no registry here serves: an in-memory tree on this device.
package com.google.firebase.database;

/** Subclassed (anonymously) to name the type getValue should give back. */
public abstract class GenericTypeIndicator<T> {
}
