/*
 * Value object for a chat message, with a no-argument constructor for mapping and value equality
 * for comparisons and hash collections. equals and hashCode use the same three fields, so equal
 * messages always have equal hashes.
 */
package com.talsara.fluiido.chat;

/**
 * One chat message; the timestamp is in seconds. Equal when all three fields are equal.
 */
public class Message {
    private String username;
    private String message;
    private long timestamp;

    /**
     * The database mapper needs this no-argument constructor to build instances.
     */
    public Message() {
    }

    public Message(String username, String message, long timestamp) {
        this.username = username;
        this.message = message;
        this.timestamp = timestamp;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null; an instance of a subclass can compare equal.
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        return timestamp == other.timestamp
                && (username == null ? other.username == null : username.equals(other.username))
                && (message == null ? other.message == null : message.equals(other.message));
    }

    @Override
    public int hashCode() {
        int result = username != null ? username.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        // Folds the 64-bit timestamp into 32 bits by XOR of its halves; for timestamp 1 this adds
        // 1.
        return 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    }
}
