/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), which needs Google Play
 * services and does not run here. As on a device without Play services, a MapView shows no map
 * and never delivers one.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/** A map handed out by MapView.getMapAsync, which never happens here. */
public final class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationChangeListener;
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored; the library throws SecurityException without a location permission.
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        // Stored but never called here; the library calls it on each my-location change.
        myLocationChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public Projection getProjection() {
        return camera == null ? new Projection(new LatLng(0, 0), 0) : new Projection(camera.target, camera.zoom);
    }

    public TileOverlay addTileOverlay(final TileOverlayOptions options) {
        tileOverlays.add(options);
        return new TileOverlay(new Runnable() {
            @Override
            public void run() {
                tileOverlays.remove(options);
            }
        });
    }
}
