/*
 * Stand-in for Meta Audience Network's AdSize (com.facebook.android:audience-network-sdk). Ads are
 * not rebuilt here; the app only names a banner size.
 */
package com.facebook.ads;

public class AdSize {

    /** Full width (-1), 90 dp high. */
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
