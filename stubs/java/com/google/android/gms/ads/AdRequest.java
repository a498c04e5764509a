/* Stand-in for Google Mobile Ads: an ad request that carries nothing, since no ad network exists in this build. */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
