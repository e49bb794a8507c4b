// Stand-in for the Fabric SDK: a service (crash reporting, analytics) started by Fabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected void onStart(Context context) {
    }
}
