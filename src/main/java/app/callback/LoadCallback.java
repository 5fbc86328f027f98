/*
 * Lets the pollen loader report its start through onStart, and its data, or null on failure,
 * through onResult.
 */
package app.callback;

import mobi.meldalio.weatherapi.pollencount.model.PollenData;

/** Answer of a pollen load (PollenProvider.loadPollen), on the main thread. */
public interface LoadCallback {

    void onStart();

    /** The day's pollen, or null when none could be loaded. */
    void onResult(PollenData data);
}
