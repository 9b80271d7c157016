// Stand-in for Firebase Realtime Database, which no registry here serves: an in-memory tree on this device.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
