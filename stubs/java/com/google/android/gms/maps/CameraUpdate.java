/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here. As on a device without Play services, a MapView shows no map
 * and never delivers one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: the point to center and the zoom level. */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
