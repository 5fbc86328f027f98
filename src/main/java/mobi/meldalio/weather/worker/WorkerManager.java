/*
 * A worker driven by its input data (data_place_id, data_class_name, data_is_aqi). It runs the
 * asynchronous forecast and air quality calls, waits on each with a latch, then sends one explicit
 * broadcast. fetchWeather and fetchAirQuality are package helpers that PeriodicWorkerManager also
 * uses. Both block, so they must run off the main thread.
 */
package mobi.meldalio.weather.worker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.airquality.AirQualityManager;
import app.airquality2.AirQualityResult;
import app.alerts.PlaceManager;
import app.common.ForecastCallback;
import callbacks.AirQualityCallback;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * Fetches the weather (and, when asked, the air quality) of one place for a widget or a
 * notification, then hands it to the receiver named in the request as extra_weather_info,
 * extra_aqi and extra_place_info.
 */
public class WorkerManager extends Worker {

    /** How long a fetch may take before the work gives up on it. */
    private static final long FETCH_TIMEOUT_SECONDS = 60;

    public WorkerManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String placeId = getInputData().getString("data_place_id");
        String className = getInputData().getString("data_class_name");
        Location2 place = PlaceManager.getInstance().findPlace(placeId);
        // A missing place or receiver cannot be served by retrying, so the work ends as a success
        // without a broadcast.
        if (place == null || className == null) {
            return Result.success();
        }

        WeatherData weatherData = fetchWeather(place);
        if (weatherData == null) {
            // The request's backoff policy decides when it runs again.
            return Result.retry();
        }
        AirQualityResult airQualityResult = null;
        // Air quality is fetched only when the request asks for it; otherwise extra_aqi is sent as
        // null.
        if (getInputData().getBoolean("data_is_aqi", false)) {
            airQualityResult = fetchAirQuality(place);
        }

        Intent intent = new Intent();
        // An explicit broadcast to the named receiver class in this app's package.
        intent.setClassName(context, className);
        intent.putExtra("extra_weather_info", weatherData);
        intent.putExtra("extra_aqi", airQualityResult);
        intent.putExtra("extra_place_info", place);
        context.sendBroadcast(intent);
        return Result.success();
    }

    /**
     * Blocks the calling worker thread until the place's weather arrives (from the cache when it is
     * still fresh); null when it fails or takes longer than the timeout.
     */
    static WeatherData fetchWeather(Location2 place) {
        // One-element arrays let the anonymous callbacks hand back a value, since captured locals
        // must be effectively final.
        final WeatherData[] result = new WeatherData[1];
        final CountDownLatch done = new CountDownLatch(1);
        ForecastDispatcher.getInstance().fetchForecastDefault(false, place, new ForecastCallback() {
            @Override
            public void onStart(Location2 location) {
            }

            @Override
            public void onComplete(Location2 location, WeatherData weatherData) {
                result[0] = weatherData;
                done.countDown();
            }
        });
        // On timeout result[0] is still null. A later onComplete then writes into an array nobody
        // reads.
        await(done);
        return result[0];
    }

    /**
     * Blocks like fetchWeather; null when there is no air quality for the place.
     */
    static AirQualityResult fetchAirQuality(Location2 place) {
        final AirQualityResult[] result = new AirQualityResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Any of the three callbacks releases the latch. Further countDowns on a count of 1 do
        // nothing, so a result followed by onComplete is harmless.
        AirQualityManager.getInstance().fetch(place, new AirQualityCallback() {
            @Override
            public void onResult(AirQualityResult airQualityResult, boolean isFromCache) {
                result[0] = airQualityResult;
                done.countDown();
            }

            @Override
            public void onError(String error, boolean isFromCache) {
                done.countDown();
            }

            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        await(done);
        return result[0];
    }

    /**
     * A shared wait with a fixed timeout. A timeout is not reported; callers see only the null
     * result.
     */
    private static void await(CountDownLatch done) {
        try {
            done.await(FETCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
