// Stand-in for the Firebase Realtime Database client: an in-memory tree of values shared by the
// whole process. Inner nodes are TreeMaps (keys in order), leaves are String, Long, Double or
// Boolean. A write replaces the nodes on its path with copies, so a snapshot handed out earlier never
// changes; then every attached listener whose view of the tree changed is told on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private static final List<Query.Registration> registrations = new ArrayList<>();
    private static Object root;
    private static long lastPushId;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** For tests: empties the tree and forgets every listener. */
    public static synchronized void clearForTests() {
        root = null;
        registrations.clear();
    }

    /** Push keys sort in the order they were made: microseconds since the epoch, never repeated. */
    static synchronized String nextPushKey() {
        // Real push IDs are 20 characters built from a timestamp and random bits, while these are
        // "-" and 16 hex digits of a microsecond counter.
        lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        return String.format(Locale.US, "-%016x", lastPushId);
    }

    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** value is already a tree value (see DataSnapshot.toTree); null removes the node. */
    static synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.refresh();
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static synchronized void attach(Query.Registration registration) {
        registrations.add(registration);
        registration.refresh();
    }

    static synchronized void detach(Object listener) {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    static synchronized void forget(Query.Registration registration) {
        registrations.remove(registration);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
