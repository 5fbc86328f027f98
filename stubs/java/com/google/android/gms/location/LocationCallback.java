/*
 * There is no onLocationAvailability callback, unlike the library.
 */
package com.google.android.gms.location;

/**
 * Stand-in for Play services location, which can't run here: receives the positions
 * {@link FusedLocationProviderClient#requestLocationUpdates} reports.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
