/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here.
 */
package com.google.android.gms.maps;

/** The map's gesture switches. */
public final class UiSettings {

    private boolean allGesturesEnabled = true;

    /**
     * Only stored, unlike the library, which turns the gestures on or off.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
