// Stand-in for the Firebase Realtime Database client: told of each child of a query that was added,
// changed or removed, with the key of the child before it. The in-memory tree keeps children in key
// order, so onChildMoved is never called.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
