// Stand-in for the Twilio Voice SDK: places a call that has no audio. With an access token it
// reports itself connected (on the main looper) with a fresh sid; without one it reports a failure.
package com.twilio.voice;

import android.content.Context;

import java.util.Map;

public class Voice {

    public static Call call(Context context, String accessToken, Map<String, String> params, Call.Listener listener) {
        Call call = new Call(listener);
        // Only a null or empty token fails here; the SDK also rejects invalid ones.
        if (accessToken == null || accessToken.isEmpty()) {
            call.fail(new CallException(20101, "Invalid access token"));
        } else {
            call.connect();
        }
        return call;
    }
}
