/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera should go: a target and a zoom level. */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
