/*
 * Ends the background refresh started by LocationUpdateListener. onStart does nothing, and
 * onComplete resets the PreferencesProvider for the worker's application context.
 */
package callback;

import app.common.ForecastCallback;
import mobi.meldalio.weather.wearos.services.PeriodicWorkerManager;
import prefs.PreferencesProvider;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * The background refresh's forecast arrived: the watch's tiles are asked to update from it.
 */
public class WorkerCallback implements ForecastCallback {

    private final PeriodicWorkerManager worker;

    public WorkerCallback(PeriodicWorkerManager worker) {
        this.worker = worker;
    }

    @Override
    public void onStart(Location2 location) {
    }

    @Override
    public void onComplete(Location2 location, WeatherData data) {
        // Runs on every completion; neither the location nor the data is read.
        PreferencesProvider.getInstance(worker.getApplicationContext()).reset();
    }
}
