/*
 * fetch starts a FetchTask on the shared thread pool. The task calls onStart, then looks in the
 * cache before the network in the background, and finally, on the main thread, calls onResult or
 * onError followed by onComplete. The cache in DatabaseInitializer holds the raw response body
 * under cacheKey and its save time under that key with _time appended. Subclasses supply only
 * getType, buildUrl and parseResponse.
 */
package app.airquality;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.airapi.AirApiSource;
import app.airquality2.AirQualityResult;
import app.cache2.DatabaseInitializer;
import app.util2.WeatherClient;
import callbacks.AirQualityCallback;
import weather.model.Location2;

/**
 * An air-quality source: builds the request URL for a place and parses the answer. fetch loads off
 * the main thread and keeps the last good answer per source and place for 30 minutes, as
 * UvIndexProvider does for the UV index.
 */
public abstract class BaseAirQualityProvider {

    private static final long CACHE_MILLIS = 30 * 60 * 1000;

    public abstract AirApiSource getType();

    public abstract String buildUrl(Location2 location);

    /** The result for the place, or null when the answer can't be read. */
    public abstract AirQualityResult parseResponse(Location2 location, String json);

    public void fetch(Location2 location, AirQualityCallback callback) {
        // AsyncTask requires this call on the main thread, where onPreExecute and so onStart run.
        new FetchTask(location, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private AirQualityResult parse(Location2 location, String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        AirQualityResult result = parseResponse(location, body);
        // Cached and fresh results alike get the source here, because the cache stores only the
        // body.
        if (result != null) {
            result.setStatus(getType());
        }
        return result;
    }

    private String cacheKey(Location2 location) {
        // For example AQICN_cache_air_quality_ followed by the place id, which gives each source
        // its own entry per place.
        return getType() + "_cache_air_quality_" + location.getPlaceId();
    }

    private class FetchTask extends AsyncTask<Void, Void, AirQualityResult> {

        private final Location2 location;
        private final AirQualityCallback callback;
        /**
         * This is set in the background and read in onPostExecute, which AsyncTask runs after
         * doInBackground.
         */
        private boolean fromCache;

        FetchTask(Location2 location, AirQualityCallback callback) {
            this.location = location;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            callback.onStart();
        }

        @Override
        protected AirQualityResult doInBackground(Void... params) {
            DatabaseInitializer cache = DatabaseInitializer.getInstance();
            String key = cacheKey(location);
            // A missing time reads as 0, far older than 30 minutes. A stored body that no longer
            // parses falls through to the network.
            if (cache != null && System.currentTimeMillis() - cache.getLong(key + "_time", 0L) <= CACHE_MILLIS) {
                AirQualityResult cached = parse(location, cache.getString(key, ""));
                if (cached != null) {
                    fromCache = true;
                    return cached;
                }
            }
            // An empty body makes parse return null, which ends in onError. An expired cache entry
            // is not used as a fallback.
            String body = WeatherClient.getInstance().fetchText(buildUrl(location));
            AirQualityResult result = parse(location, body);
            // Only an answer that could be read replaces the cached one.
            if (result != null && cache != null) {
                cache.setString(key, body);
                cache.setLong(key + "_time", System.currentTimeMillis());
            }
            return result;
        }

        @Override
        protected void onPostExecute(AirQualityResult result) {
            if (result != null) {
                callback.onResult(result, fromCache);
            } else {
                callback.onError("No air quality for " + location.getCityName(), false);
            }
            callback.onComplete();
        }
    }
}
