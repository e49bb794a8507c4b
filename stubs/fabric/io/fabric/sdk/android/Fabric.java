// Stand-in for the Fabric SDK: starts the given kits in this process; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    public static synchronized Fabric with(Context context, Kit... kits) {
        // The kits start again on every call here, while real Fabric sets itself up and starts
        // kits only on the first call.
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
        }
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }
}
