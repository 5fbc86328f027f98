/*
 * Runs a one-off refresh for the place the watch shows and ends the work through the completer
 * once the forecast callback answers. Some data gives success and none asks WorkManager to retry.
 * The returned string only labels the future.
 */
package worker;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.common.ForecastCallback;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.WeatherData;
import x4.LocationHolder;

/**
 * The one-off refresh the watch's tile asks for when its data is stale: fetches the forecast of
 * the place the watch shows and ends the work when it arrives (a retry when none came).
 */
public class WorkerTask implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {

    private final ListenableWorker worker;

    public WorkerTask(ListenableWorker worker) {
        this.worker = worker;
    }

    @Override
    public Object attachCompleter(final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        Location2 place = LocationHolder.instance.getFirst();
        // force false lets a fresh cached forecast answer without a network fetch.
        ForecastDispatcher.getInstance().fetchForecastDefault(false, place, new ForecastCallback() {
            @Override
            public void onStart(Location2 location) {
            }

            @Override
            public void onComplete(Location2 location, WeatherData data) {
                // The completer is set exactly once per callback. Null data, meaning a failed
                // fetch with no cache either, becomes a retry.
                completer.set(data != null ? ListenableWorker.Result.success() : ListenableWorker.Result.retry());
            }
        });
        return worker.getClass().getSimpleName() + " refresh";
    }
}
