// Stand-in for the Firebase Realtime Database client: a read of one path of the in-memory tree,
// optionally narrowed to the children whose child `orderBy` equals a value and to the last n
// children in key order. Listeners get the current data when attached and again on every change.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final int limit;
    private final String orderBy;
    private final Object equalTo;

    Query(List<String> path, int limit, String orderBy, Object equalTo) {
        this.path = Collections.unmodifiableList(path);
        this.limit = limit;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query limitToLast(int limit) {
        // Any limit is accepted here, and zero or less means no limit, while the real client
        // throws for a limit that is not positive or is set twice.
        return new Query(path, limit, orderBy, equalTo);
    }

    public Query orderByChild(String child) {
        // A second call replaces the ordering here, while the real client throws when orderBy is
        // combined with another orderBy.
        return new Query(path, limit, child, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, limit, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.attach(new Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.attach(new Registration(this, listener, true));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.attach(new Registration(this, listener, false));
        return listener;
    }

    /** Detaches the listener from every query it was added to. */
    public void removeEventListener(ValueEventListener listener) {
        // The real client removes the listener only from the query it is called on.
        FirebaseDatabase.detach(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.detach(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private Object view() {
        Object node = FirebaseDatabase.read(path);
        if (!(node instanceof Map) || (limit <= 0 && equalTo == null)) {
            return node;
        }
        TreeMap<String, Object> children = new TreeMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (orderBy == null || equalTo == null
                    || (child.getValue() instanceof Map && equalTo.equals(((Map<?, ?>) child.getValue()).get(orderBy)))) {
                children.put(child.getKey(), child.getValue());
            }
        }
        // The last n are always taken in key order here, while the real client takes them in the
        // order of the orderBy child's values.
        while (limit > 0 && children.size() > limit) {
            children.remove(children.firstKey());
        }
        return children.isEmpty() ? null : children;
    }

    static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        volatile boolean active = true;
        private boolean started;
        private Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        /** Runs under the database lock after attaching and after every write. */
        void refresh() {
            final Object now = query.view();
            if (started && Objects.equals(now, last)) {
                return;
            }
            final Object before = last;
            started = true;
            last = now;
            if (once) {
                FirebaseDatabase.forget(this);
            }
            FirebaseDatabase.post(new Runnable() {
                @Override
                public void run() {
                    deliver(before, now);
                }
            });
        }

        @SuppressWarnings("unchecked")
        private void deliver(Object before, Object now) {
            if (!active) {
                return;
            }
            if (listener instanceof ValueEventListener) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.key(), now));
                return;
            }
            ChildEventListener children = (ChildEventListener) listener;
            Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
            Map<String, Object> current = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
            for (Map.Entry<String, Object> child : old.entrySet()) {
                if (active && !current.containsKey(child.getKey())) {
                    children.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : current.entrySet()) {
                if (active && !old.containsKey(child.getKey())) {
                    children.onChildAdded(new DataSnapshot(child.getKey(), child.getValue()), previous);
                } else if (active && !child.getValue().equals(old.get(child.getKey()))) {
                    children.onChildChanged(new DataSnapshot(child.getKey(), child.getValue()), previous);
                }
                previous = child.getKey();
            }
        }
    }
}
