/*
 * Runs the shared application start-up, then caches the screen's short and long side from
 * AppSettings in static fields and queues the periodic tile refresh with WorkManager. The sides
 * are truncated to whole pixels and set only here, so they read 0 until onCreate has run.
 */
package mobi.meldalio.weather.wearos;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import app.alerts.AppSettings;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.wearos.services.PeriodicWorkerManager;

/**
 * The application as the watch part runs it: the app's own set-up, plus the screen's short and
 * long side (in pixels) that the watch views size themselves by.
 */
public class WearOSApplication extends WeatherApplication {

    public static int shortSide;
    public static int longSide;

    @Override
    public void onCreate() {
        super.onCreate();
        shortSide = (int) AppSettings.getInstance().getShortSide();
        longSide = (int) AppSettings.getInstance().getLongSide();
        // The background refresh for the tiles, at the app's update interval with a network; a
        // later start keeps the one already queued.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // The unique work name is the worker's class name, so every start refers to the same
        // periodic job; WorkManager raises intervals below its 15-minute minimum to that minimum.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(PeriodicWorkerManager.class,
                AppSettings.getInstance().getUpdateIntervalMillis(), TimeUnit.MILLISECONDS).setConstraints(constraints).build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(PeriodicWorkerManager.class.getName(), ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
