/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which does
 * not run here. Ads are not rebuilt: nothing is loaded, and every request reports no fill.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The code a request gets when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
