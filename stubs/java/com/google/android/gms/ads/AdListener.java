/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which does
 * not run here. Ads are not rebuilt: nothing is loaded, and every request reports no fill.
 */
package com.google.android.gms.ads;

/**
 * The SDK's other callbacks, such as onAdLoaded and onAdClosed, are absent here.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
