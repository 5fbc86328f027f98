/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here. As on a device without Play services, a MapView shows no map
 * and never delivers one.
 */
package com.google.android.gms.maps;

import android.location.Location;

/** A map handed out by MapView.getMapAsync, which never happens here. */
public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationChangeListener;
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
