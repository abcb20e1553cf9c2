/*
 * Stand-in for Fabric, the crash-report service's SDK (not served here; a service is not rebuilt):
 * it only logs that the kits were started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        Log.i("Fabric", "Stand-in started with " + kits.length + " kit(s); no reports are sent.");
        return new Fabric();
    }
}
