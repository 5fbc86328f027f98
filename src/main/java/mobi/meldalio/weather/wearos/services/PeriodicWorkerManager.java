/*
 * Background job that first checks whether there is anything to refresh, then refreshes the
 * forecast for the first stored location and asks for a position if that location is not yet
 * resolved. It runs a preferences query first and stops if the query returns no entries or fails.
 * After that it either fetches the forecast and reports to a WorkerCallback, or resets the
 * preferences. Every path returns success.
 */
package mobi.meldalio.weather.wearos.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import app.alerts.LocationHelper;

import java.util.List;
import java.util.concurrent.Executor;

import prefs.PreferencesProvider;
import prefs.PreferencesQuery;

import weather.forecast.ForecastDispatcher;
import weather.model.Location2;

import x4.LocationHolder;

import callback.LocationUpdateListener;
import callback.WorkerCallback;

public class PeriodicWorkerManager extends Worker {

    public PeriodicWorkerManager(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public final ListenableWorker.Result doWork() {
        final Context context = getApplicationContext();

        try {

            Executor mainExecutor = ContextCompat.getMainExecutor(context);
            SharedPreferences preferences = PreferencesProvider.getPreferences(context);
            PreferencesQuery preferencesQuery = new PreferencesQuery(preferences, PreferencesProvider.queryKey, context.getPackageName(), mainExecutor);
            // The query's callbacks run on the main executor while doWork waits on future.get() in
            // the worker's own background thread, so the wait does not hold up the main thread.
            ListenableFuture<List<String>> future = CallbackToFutureAdapter.getFuture(preferencesQuery);
            // Nothing to do when the query returns no entries
            if (future.get() == null || ((List) future.get()).isEmpty()) {
                return ListenableWorker.Result.success();
            }
        } catch (Exception ignored) {
            return ListenableWorker.Result.success();
        }

        // place is the first entry of LocationHolder.instance, and the steps below need it to be
        // non-null.
        Location2 place = LocationHolder.instance.getFirst();
        // true when the cached forecast has expired
        boolean result = ForecastDispatcher.getInstance().hasForecast(place);
        if (result) {
            ForecastDispatcher.getInstance().fetchForecastDefault(false, place, new WorkerCallback(this));
        } else {
            // When hasForecast returns false, no fetch is made and the stored preferences are
            // reset instead.
            PreferencesProvider.getInstance(context).reset();
        }

        // The listener is always created, but it is only handed over when isPlaceUnknown is true.
        LocationUpdateListener locationUpdateListener = new LocationUpdateListener(this, place);
        // A fresh position for the current-location place, at most once every 5 seconds, when the
        // device has location on and the app may locate in the background.
        if (place.isPlaceUnknown()) {
            LocationHelper.getInstance().requestLocationInBackground(context, place, locationUpdateListener);
        }
        // Success is returned without checking the outcome of the fetch or the location request.
        return ListenableWorker.Result.success();
    }
}
