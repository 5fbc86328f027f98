/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here. As on a device without Play services, a MapView shows no map
 * and never delivers one.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Turns map points into pixels for the camera it was taken at: Web Mercator with 256-pixel tiles,
 * the camera's center at (0, 0).
 */
public final class Projection {

    private final LatLng target;
    private final float zoom;

    Projection(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Gives offsets from the camera target, not view pixels as the library does;
     * fromScreenLocation and getVisibleRegion are absent.
     */
    public Point toScreenLocation(LatLng location) {
        double[] p = world(location);
        double[] c = world(target);
        return new Point((int) Math.round(p[0] - c[0]), (int) Math.round(p[1] - c[1]));
    }

    private double[] world(LatLng location) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(location.latitude));
        double x = (location.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }
}
