/*
 * Holds the refresh worker and the place it tracks. onLocation hands the position to PlaceManager,
 * whose result decides whether a forecast fetch follows. That fetch reports to a WorkerCallback on
 * the same worker.
 */
package callback;

import android.location.Location;

import app.alerts.PlaceManager;
import app.callback.LocationResultCallback;
import mobi.meldalio.weather.wearos.services.PeriodicWorkerManager;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;

/**
 * A fresh position for the current-location place, taken by the background refresh: the place
 * follows it (name, zone, country) and, when it moved, its forecast is fetched again.
 */
public class LocationUpdateListener implements LocationResultCallback {

    private final PeriodicWorkerManager worker;
    private final Location2 place;

    public LocationUpdateListener(PeriodicWorkerManager worker, Location2 place) {
        this.worker = worker;
        this.place = place;
    }

    @Override
    public void onLocation(Location location) {
        // A null location stops here and leaves the place unchanged.
        if (location == null) {
            return;
        }
        PlaceManager.getInstance().applyLocationToPlace(worker.getApplicationContext(), location, place, updated -> {
            // A null result from PlaceManager starts no fetch.
            if (updated != null) {
                // The fetch uses the updated place returned by PlaceManager, not the stored field.
                ForecastDispatcher.getInstance().fetchForecastDefault(false, updated, new WorkerCallback(worker));
            }
        });
    }
}
