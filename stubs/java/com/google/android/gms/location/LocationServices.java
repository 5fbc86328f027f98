/*
 * Hands out no geofencing client, unlike the library.
 */
package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for Play services location, which can't run here: hands out the clients, which read
 * Android's LocationManager.
 */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
