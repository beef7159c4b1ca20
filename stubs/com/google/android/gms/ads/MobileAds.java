// Stand-in for the ads SDK's entry point (no ad network here): initialize only logs the app id.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "ads started (stand-in) for " + applicationId);
    }
}
