/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here. As on a device without Play services, a MapView shows no map
 * and never delivers one.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

/** A map tile source that names each tile by URL. */
public abstract class UrlTileProvider implements TileProvider {

    private final int width;
    private final int height;

    /**
     * There is no getTile here, so no URL is ever fetched, unlike the library.
     */
    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The tile at x, y for zoom level zoom, or null when there is none. */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
