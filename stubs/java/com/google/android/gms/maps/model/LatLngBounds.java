/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here. As on a device without Play services, a MapView shows no map
 * and never delivers one.
 */
package com.google.android.gms.maps.model;

/** A latitude/longitude rectangle given by its south-west and north-east corners. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Unchecked, unlike the library, which rejects a north-east corner south of the south-west
        // one.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
