// Stand-in for the crash-reporting SDK's starter (no reporting server here): it logs the kits that
// the app starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName() + " (stand-in)");
        }
    }
}
