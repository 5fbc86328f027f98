/*
 * Walks a copy of the saved places one at a time on the worker thread. For each, it fetches the
 * weather through WorkerManager's blocking helpers and then checks the alerts. The copy keeps the
 * loop steady if PlaceManager's list changes meanwhile. The work always returns success, so a
 * failed fetch waits for the next period.
 */
package mobi.meldalio.weather.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;

import app.airquality2.AirQualityResult;
import app.alerts.AppSettings;
import app.alerts.PlaceManager;
import app.alerts.WeatherAlertNotifier;
import app.alerts.WidgetUpdater;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * The periodic refresh (every update interval, with a network): brings each saved place's
 * forecast up to date, raises the severe, rain and air quality alerts the user has switched on,
 * then redraws the widgets and the ongoing notification.
 */
public class PeriodicWorkerManager extends Worker {

    public PeriodicWorkerManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        AppSettings settings = AppSettings.getInstance();
        ArrayList<Location2> places = new ArrayList<>(PlaceManager.getInstance().getPlaces());
        for (Location2 place : places) {
            // The current place before it is first located (0,0) has no weather of its own.
            if (place.isPlaceUnknown() && !place.hasCoordinates()) {
                continue;
            }
            WeatherData weatherData = WorkerManager.fetchWeather(place);
            // A place whose fetch failed or timed out gets no alerts this round, and its air
            // quality is not fetched.
            if (weatherData == null) {
                continue;
            }
            if (settings.isSevereAlertEnabled()) {
                WeatherAlertNotifier.showSevereAlert(context, place, weatherData);
            }
            if (settings.isRainAlertEnabled()) {
                WeatherAlertNotifier.checkRainAlert(context, place, weatherData);
            }
            // Every alert level has a threshold (WeatherAlertNotifier), the default 0 included.
            AirQualityResult airQualityResult = WorkerManager.fetchAirQuality(place);
            // Air quality is fetched and checked for every place whose weather arrived, whatever
            // the settings. A null result is passed on as it is.
            WeatherAlertNotifier.checkAqiAlert(context, place, airQualityResult);
        }
        // Widgets are redrawn once, after all places, even when every fetch failed.
        WidgetUpdater.updateAll(context);
        return Result.success();
    }
}
