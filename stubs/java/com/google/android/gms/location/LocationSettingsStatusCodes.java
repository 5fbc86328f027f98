/*
 * Unlike the library, it does not extend CommonStatusCodes.
 */
package com.google.android.gms.location;

/**
 * Stand-in for Play services location, which can't run here: the status codes of a location
 * settings check, with the library's values.
 */
public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
