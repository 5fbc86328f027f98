/*
 * Holds the request and cache machinery that both source families build on. request runs onStart,
 * copies the place, then joins or starts a background load keyed by provider, place and mask, and
 * hands the result to every waiting callback on the main thread. Answers are kept in Preferences
 * as text plus a fetch time and an expired flag, and today's high is stored per provider and place
 * together with the day it belongs to. The rest are JSON readers that turn absent or null values
 * into NaN or 0, and a converter between day and night icon names.
 */
package weather.provider;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import app.common.ForecastCallback;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.util2.Preferences;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * What the two source families (WeatherCache and AbstractWeatherCache) share: the request in the
 * background with its callbacks on the main thread, the cache per source and place, today's saved
 * high, the JSON helpers and the icon names.
 */
abstract class ForecastSource {

    /**
     * Posts work to the main looper from background threads; runOnMain creates it on first need
     * under the class lock.
     */
    private static Handler mainHandler;

    /**
     * Callbacks waiting for the request in flight under each cacheKeyFor key; a second request
     * for the same key joins the first instead of fetching again.
     */
    protected final Map<String, ArrayList<ForecastCallback>> pendingCallbacks = new HashMap<>();

    /**
     * The provider's name() starts every cache and high-temperature key, keeping one source's
     * entries apart from another's.
     */
    public abstract WeatherProvider getProvider();

    /**
     * The forecast for the place: from the cache while it is fresh and force is false, else from
     * the source. Runs on a background thread; null when nothing could be had.
     */
    abstract WeatherData load(Location2 location, int mask, boolean force);

    /**
     * Starts a request: onStart now, then load in the background and onComplete on the main
     * thread for every callback that joined it.
     */
    void request(final boolean force, final Location2 place, final int mask, final ForecastCallback callback) {
        // onStart reaches every caller, including one that will join a request already in flight.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onStart(place);
            }
        });
        // The place as asked: the current place's page moves its Location2 while a request is in
        // flight, which must not file this answer (or hand it out) under the new position.
        final Location2 location = snapshot(place);
        // The key comes from the copy, so completePending later finds the same entry even if the
        // caller's place has moved. An unsaved place at 40.4168, -3.7038 under AEMET with mask 15
        // gives "AEMET_40.4168,-3.7038_15".
        String key = cacheKeyFor(location, mask);
        synchronized (pendingCallbacks) {
            ArrayList<ForecastCallback> waiting = pendingCallbacks.get(key);
            // A joining callback returns here without starting a load; the first request's
            // completion answers it, with that request's force value.
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(callback);
            pendingCallbacks.put(key, waiting);
        }
        // Only the first caller for a key reaches the pool, so one load runs per key at a time.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                WeatherData data = null;
                try {
                    data = load(location, mask, force);
                    // a station id the source found for the place stays on the caller's place
                    place.setLocationKey(location.getLocationKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception leaves data null, so the waiting callbacks are answered with null;
                // the location key is copied back only after a load that returned.
                final WeatherData result = data;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches clear the waiting list, so a later request for the key
                        // starts a new load.
                        if (result != null) {
                            completePending(result, location, mask);
                        } else {
                            flushPending(location, mask);
                        }
                    }
                });
            }
        });
    }

    /**
     * The place's whole forecast, waited for on the calling thread (the watch tile's fetch): from
     * the cache while it is fresh, else from the source; null when nothing could be had.
     */
    public WeatherData getWeatherInfo(Location2 location) {
        // Mask 15 asks for the whole forecast. The load runs on the caller's thread, outside the
        // pending list and callbacks, with force false so a fresh cache entry is used.
        return load(location, 15, false);
    }

    /**
     * The same fetch as getWeatherInfo, under the name the tile uses for the sectioned sources.
     */
    public WeatherData fetchWeatherInfo(Location2 location) {
        return getWeatherInfo(location);
    }

    /**
     * Writing the place to a Parcel and reading it back gives a separate Location2 with the same
     * fields; the parcel is recycled even if reading fails.
     */
    private static Location2 snapshot(Location2 place) {
        Parcel parcel = Parcel.obtain();
        try {
            place.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Location2.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Called on the main thread when a request gave no forecast; answers its callbacks with null.
     */
    protected void flushPending(Location2 location, int mask) {
        // A null result goes through completePending like any other, so every callback still hears
        // back.
        completePending(null, location, mask);
    }

    /**
     * Hands the result to every callback waiting under the key and forgets them.
     */
    protected void completePending(WeatherData data, Location2 location, int mask) {
        ArrayList<ForecastCallback> waiting;
        synchronized (pendingCallbacks) {
            // remove takes the list and frees the key in one step under the lock, so a request
            // arriving afterwards starts its own load instead of joining a finished one.
            waiting = pendingCallbacks.remove(cacheKeyFor(location, mask));
        }
        if (waiting != null) {
            // Callbacks run outside the lock, in the order they joined.
            for (ForecastCallback callback : waiting) {
                callback.onComplete(location, data);
            }
        }
    }

    protected String cacheKeyFor(Location2 location, int mask) {
        return getProvider().name() + "_" + placeKey(location) + "_" + mask;
    }

    /**
     * The saved place's id, or its coordinates for a place not saved yet.
     */
    static String placeKey(Location2 location) {
        // Rounding to four decimals, about 11 m of latitude, makes nearby unsaved positions share
        // a key; Locale.ENGLISH keeps the decimal point.
        if (location.isPlaceUnknown()) {
            return String.format(Locale.ENGLISH, "%.4f,%.4f", location.getLatitude(), location.getLongitude());
        }
        return location.getPlaceId();
    }

    static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, before runOnMain returns, instead of being
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        // The class lock keeps concurrent first calls from creating more than one Handler.
        synchronized (ForecastSource.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /**
     * A background request with no one waiting for the answer; it fills the cache.
     */
    void prefetch(Location2 location, int mask) {
        // force is true, so the source is asked even while the cache is fresh; the callbacks do
        // nothing.
        request(true, location, mask, new ForecastCallback() {
            @Override
            public void onStart(Location2 location) {
            }

            @Override
            public void onComplete(Location2 location, WeatherData data) {
            }
        });
    }

    // Cache store: the answer text and the time it was fetched (ms), per source and key, in the
    // weather cache that a change of units or source clears.

    static Preferences store() {
        // Every cache read and write goes through the context of the app-wide WeatherConfig, which
        // has to be set up first.
        return Preferences.initialize(WeatherConfig.requireInstance().getContext());
    }

    /**
     * Three entries share each key: the text under weather_json_, the fetch time under
     * weather_time_ and the expired flag under weather_expired_.
     */
    String readCacheText(String key) {
        return store().getString("weather_json_" + key, null);
    }

    long readCacheTime(String key) {
        return store().getLong("weather_time_" + key, 0L);
    }

    void writeCacheText(String key, String text) {
        store().putString("weather_json_" + key, text);
    }

    void writeCacheTime(String key, long time) {
        store().putLong("weather_time_" + key, time);
        // Writing a fetch time also clears the expired flag, making the entry fresh again.
        store().putLong("weather_expired_" + key, 0L);
    }

    /**
     * Expires the answer under the key; it keeps its fetch time for when it is given as stale.
     */
    void expire(String key) {
        store().putLong("weather_expired_" + key, 1L);
    }

    /**
     * No text, expired, or older than the configured cache expiry.
     */
    boolean isExpired(String key) {
        // Any nonzero flag counts as expired, as does missing or empty text.
        if (TextUtils.isEmpty(readCacheText(key)) || store().getLong("weather_expired_" + key, 0L) != 0L) {
            return true;
        }
        // Age is the current time minus the stored fetch time, both in milliseconds; a time of 0,
        // never written, makes the entry older than any expiry. With a 30-minute expiry, an entry
        // fetched 31 minutes ago is expired.
        return System.currentTimeMillis() - readCacheTime(key) > WeatherConfig.requireInstance().getCacheExpiry();
    }

    /**
     * Marks the result as coming from the cache or from the source, with the time it was fetched.
     */
    static WeatherData stamp(WeatherData data, boolean fromCache, long fetchTime) {
        // A null result passes through unchanged.
        if (data != null) {
            data.setFromCache(fromCache);
            data.setFetchTime(fetchTime);
        }
        return data;
    }

    // Today's high, kept for the hours after the source stops giving it.

    private String maxTempKey(Location2 location) {
        // The key holds the provider and the place, so each source keeps its own high per place;
        // the day is stored beside it under the same key plus "_time".
        return "weather_max_temp_" + getProvider().name() + "_" + placeKey(location);
    }

    protected void saveMaxTemp(Location2 location, float maxTemp) {
        store().putString(maxTempKey(location), String.valueOf(maxTemp));
    }

    /**
     * The day (ms) the saved high belongs to.
     */
    protected void saveMaxTempTime(Location2 location, long time) {
        store().putLong(maxTempKey(location) + "_time", time);
    }

    /**
     * The high saved for the same day, in the place's zone, as the given time (ms); NaN if none.
     */
    protected double getMaxTemp(Location2 location, long time) {
        // Either value missing gives NaN. A high saved at 09:00 is returned for 23:00 on the same
        // local day, and NaN once local midnight has passed.
        String saved = store().getString(maxTempKey(location), null);
        long savedTime = store().getLong(maxTempKey(location) + "_time", 0L);
        if (TextUtils.isEmpty(saved) || savedTime == 0L) {
            return Double.NaN;
        }
        TimeZone zone = TimeZone.getTimeZone(location.resolveTimeZone());
        Calendar day = Calendar.getInstance(zone);
        day.setTimeInMillis(time);
        Calendar savedDay = Calendar.getInstance(zone);
        savedDay.setTimeInMillis(savedTime);
        // Year and day of year are both compared, so the same date in another year does not match.
        if (day.get(Calendar.YEAR) != savedDay.get(Calendar.YEAR)
                || day.get(Calendar.DAY_OF_YEAR) != savedDay.get(Calendar.DAY_OF_YEAR)) {
            return Double.NaN;
        }
        // The high was stored as String.valueOf of a float, so it parses back to the same value.
        return Double.parseDouble(saved);
    }

    // JSON helpers, under the names the sources use.

    /**
     * The number under the key, NaN when it is absent, null or not a number.
     */
    protected double optDouble(JSONObject json, String key) {
        // isNull is true for both an absent key and a JSON null, so neither reaches optDouble;
        // text that is not a number also gives NaN through the fallback.
        if (json == null || json.isNull(key)) {
            return Double.NaN;
        }
        return json.optDouble(key, Double.NaN);
    }

    /**
     * optDoubleValue and readDouble are other names for optDouble and give the same result.
     */
    protected double optDoubleValue(JSONObject json, String key) {
        return optDouble(json, key);
    }

    protected double readDouble(JSONObject json, String key) {
        return optDouble(json, key);
    }

    /**
     * The whole number under the key, 0 when it is absent or null.
     */
    protected static long optLongValue(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return 0L;
        }
        // Text that is not a whole number also gives 0 through the fallback.
        return json.optLong(key, 0L);
    }

    protected long optLong(JSONObject json, String key) {
        return optLongValue(json, key);
    }

    /**
     * The icon name for a condition key ("clear-day", "partly-cloudy-day", "rain"...), in its
     * night form ("clear-night", "partly-cloudy-night", "rain-night") when night is true and in
     * its day form otherwise. Null or empty gives null.
     */
    public static String toIconName(String condition, boolean night) {
        if (TextUtils.isEmpty(condition)) {
            return null;
        }
        String base = condition;
        // A night form is cut to its base first, so day and night inputs go through the same
        // steps.
        if (base.endsWith("-night")) {
            base = base.substring(0, base.length() - "-night".length());
        }
        // Only clear and partly-cloudy carry "-day" in their day form; "rain" stays "rain".
        if ("clear".equals(base) || "partly-cloudy".equals(base)) {
            base = base + "-day";
        }
        if (!night) {
            return base;
        }
        // "clear" at night becomes "clear-day" and then "clear-night"; "partly-cloudy-night" by
        // day becomes "partly-cloudy-day"; "rain" at night becomes "rain-night".
        if (base.endsWith("-day")) {
            return base.substring(0, base.length() - "-day".length()) + "-night";
        }
        return base + "-night";
    }
}
