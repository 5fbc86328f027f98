/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here. As on a device without Play services, a MapView shows no map
 * and never delivers one.
 */
package com.google.android.gms.maps.model;

/** A tile layer added to a map; remove() takes it off. */
public final class TileOverlay {

    private final Runnable onRemove;

    /**
     * Has no visibility, transparency or cache controls, unlike the library.
     */
    public TileOverlay(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.run();
    }
}
