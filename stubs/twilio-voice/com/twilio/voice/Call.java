// Stand-in for the Twilio Voice SDK: one call. Its listener hears, on the main looper, that it
// connected (or failed to) and, after disconnect(), that it ended.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Call {
    private final Listener listener;
    private final String sid = "CA" + UUID.randomUUID().toString().replace("-", "");
    private boolean onHold;
    private boolean ended;

    Call(Listener listener) {
        this.listener = listener;
    }

    public String getSid() {
        return sid;
    }

    public void hold(boolean hold) {
        // Only a flag is set here, since the stub carries no audio; in the SDK, holding the call
        // pauses its media.
        onHold = hold;
    }

    public boolean isOnHold() {
        return onHold;
    }

    /** Ends the call once; the listener hears onDisconnected with no error. */
    public void disconnect() {
        if (ended) {
            return;
        }
        ended = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Call.this, null);
            }
        });
    }

    void connect() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    listener.onConnected(Call.this);
                }
            }
        });
    }

    void fail(final CallException error) {
        ended = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectFailure(Call.this, error);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface Listener {
        void onConnectFailure(Call call, CallException error);

        void onConnected(Call call);

        void onDisconnected(Call call, CallException error);
    }
}
