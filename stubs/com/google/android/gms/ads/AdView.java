// Stand-in for the ads SDK's banner view (no ad network here): a plain, empty view that the layout
// can hold. It draws no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner ad requested (stand-in, nothing shown)");
    }
}
