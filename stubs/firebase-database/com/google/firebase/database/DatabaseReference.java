// Stand-in for the Firebase Realtime Database client: a path in the in-memory tree that can be
// written. Writes complete at once; the returned Tasks are already successful.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, 0, null, null);
    }

    /** A relative path; "a/b" goes two levels down. */
    public DatabaseReference child(String relativePath) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : relativePath.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    /** A new child with a unique key; later keys sort after earlier ones. Nothing is written. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.nextPushKey());
    }

    public String getKey() {
        return key();
    }

    /** Maps, strings, numbers, booleans, or objects (mapped by their fields, see DataSnapshot). */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, DataSnapshot.toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
