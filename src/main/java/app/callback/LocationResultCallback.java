/*
 * One-method callback through which a position lookup reports its outcome.
 */
package app.callback;

import android.location.Location;

/**
 * Receives one device position, or null when none could be had.
 */
public interface LocationResultCallback {
    void onLocation(Location location);
}
