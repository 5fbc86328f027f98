/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi:library), a loading-spinner view, which the
 * registry does not serve. This one is the framework's indeterminate ProgressBar with the
 * library's show()/hide().
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Visibility changes at once here; the library's show() and hide() wait out a minimum delay
     * and show time.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
