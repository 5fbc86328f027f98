/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which does
 * not run here. Ads are not rebuilt: nothing is loaded, and every request reports no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner slot; it stays empty. */
public class AdView extends FrameLayout {

    /**
     * Unlike the SDK's AdView, it has no setAdUnitId, setAdSize or loadAd.
     */
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
