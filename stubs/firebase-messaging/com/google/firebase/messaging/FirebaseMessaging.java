// Stand-in for Firebase Cloud Messaging: keeps the set of topics this app instance is subscribed to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Any string is kept, unlike the real call, which rejects invalid topic names and
        // subscribes asynchronously.
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** For tests: whether subscribeToTopic was called for the topic and not undone. */
    public boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}
