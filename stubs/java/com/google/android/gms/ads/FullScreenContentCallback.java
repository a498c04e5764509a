/* Stand-in for Google Mobile Ads: callback for full-screen ad events (never fired, no ads are shown). */
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
