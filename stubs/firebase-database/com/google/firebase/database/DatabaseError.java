// Stand-in for the Firebase Realtime Database client: the error handed to onCancelled. The in-memory
// tree never fails, so the app only meets it in tests.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    /**
     * This constructor is public here, while real DatabaseError instances come from static
     * factories and also carry an error code.
     */
    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
