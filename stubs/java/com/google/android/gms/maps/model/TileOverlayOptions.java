/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here. As on a device without Play services, a MapView shows no map
 * and never delivers one.
 */
package com.google.android.gms.maps.model;

/** What a tile overlay shows. */
public final class TileOverlayOptions {

    private TileProvider tileProvider;

    /**
     * Only the tile provider here; no zIndex or transparency options.
     */
    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
