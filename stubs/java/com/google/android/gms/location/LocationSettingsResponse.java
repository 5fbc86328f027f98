/*
 * There is no getLocationSettingsStates here, unlike the library.
 */
package com.google.android.gms.location;

/**
 * Stand-in for Play services location, which can't run here: a passed location settings check.
 */
public final class LocationSettingsResponse {
    private final LocationSettingsResult result;

    LocationSettingsResponse(LocationSettingsResult result) {
        this.result = result;
    }

    public LocationSettingsResult getResult() {
        return result;
    }
}
