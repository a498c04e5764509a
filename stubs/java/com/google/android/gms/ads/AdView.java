/* Stand-in for Google Mobile Ads: a banner view that never shows an ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No request is made and no AdListener is called, unlike Google Mobile Ads.
        Log.i(TAG, "No ad network in this build; no ad is shown");
    }
}
