/*
 * Runs as an androidx.work background job that refreshes every widget through WidgetUpdater, using
 * the application context.
 */
package mobi.meldalio.weather.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.alerts.WidgetUpdater;

public class WidgetUpdateWorker extends Worker {

    public WidgetUpdateWorker(
            Context appContext,
            WorkerParameters params
    ) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        WidgetUpdater.updateAll(getApplicationContext());
        // Success is returned whenever updateAll returns, without checking any result from it.
        return Result.success();
    }
}
