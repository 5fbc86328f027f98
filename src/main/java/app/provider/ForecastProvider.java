/*
 * Subclasses supply the URL, the parser and the source type. loadPollen runs a LoadTask on the
 * shared thread pool. The task uses a cached body younger than 30 minutes if it still parses, and
 * otherwise fetches and caches only a body that parses. onStart runs on the thread that calls
 * loadPollen, which should be the main thread. onResult runs on the main thread and gets null when
 * nothing usable was found.
 */
package app.provider;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.cache2.DatabaseInitializer;
import app.callback.LoadCallback;
import app.util2.WeatherClient;
import mobi.meldalio.weatherapi.pollencount.PollenCountSource;
import mobi.meldalio.weatherapi.pollencount.model.PollenData;
import weather.model.Location2;

/**
 * A pollen source: builds the request URL for a place and parses the answer. loadPollen loads off
 * the main thread and keeps the last good answer per source and place for 30 minutes, as
 * UvIndexProvider does for the UV index.
 */
public abstract class ForecastProvider {

    /**
     * 30 minutes is 1,800,000 ms.
     */
    private static final long CACHE_MILLIS = 30 * 60 * 1000;

    public abstract PollenData parseForecast(String json);

    public abstract PollenCountSource getType();

    public abstract String buildUrl(Location2 location);

    public void loadPollen(Location2 location, LoadCallback callback) {
        // THREAD_POOL_EXECUTOR runs several loads side by side instead of one after another.
        new LoadTask(location, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadTask extends AsyncTask<Void, Void, PollenData> {

        private final Location2 location;
        private final LoadCallback callback;

        LoadTask(Location2 location, LoadCallback callback) {
            this.location = location;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            callback.onStart();
        }

        @Override
        protected PollenData doInBackground(Void... params) {
            DatabaseInitializer cache = DatabaseInitializer.getInstance();
            // The key joins the type's string form and the place id: type X at place 42 gives
            // "X_cache_pollen_42", with the time stored under "X_cache_pollen_42_time".
            String key = getType() + "_cache_pollen_" + location.getPlaceId();
            // A missing time reads as 0, so the age is huge and the first load always fetches. A
            // null cache skips both reading and writing.
            if (cache != null && System.currentTimeMillis() - cache.getLong(key + "_time", 0L) <= CACHE_MILLIS) {
                String cached = cache.getString(key, "");
                // A cached body that no longer parses falls through to the network.
                PollenData data = TextUtils.isEmpty(cached) ? null : parseForecast(cached);
                if (data != null) {
                    return data;
                }
            }
            String body = WeatherClient.getInstance().fetchText(buildUrl(location));
            // An empty or null body, or a failed parse, gives null. A stale cached body is not
            // used instead.
            PollenData data = TextUtils.isEmpty(body) ? null : parseForecast(body);
            // Only an answer that could be read replaces the cached one.
            if (data != null && cache != null) {
                cache.setString(key, body);
                cache.setLong(key + "_time", System.currentTimeMillis());
            }
            return data;
        }

        @Override
        protected void onPostExecute(PollenData data) {
            callback.onResult(data);
        }
    }
}
