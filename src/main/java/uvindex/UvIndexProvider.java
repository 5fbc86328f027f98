/*
 * Fetches a UV index for a location off the main thread with a 30-minute cache, leaving the URL,
 * parsing and source tag to subclasses. fetch starts a FetchTask: onPreExecute calls
 * listener.onStart, and doInBackground reuses a cached body when it is non-empty and fresh,
 * otherwise it downloads through fetchBody and caches the result. onPostExecute then hands the
 * index and body to listener.onResult. Cache entries are keyed by source plus place id, so
 * different providers and places don't share entries.
 */
package uvindex;

import android.os.AsyncTask;
import android.text.TextUtils;

import weather.model.Location2;
import app.util2.WeatherClient;
import app.cache2.DatabaseInitializer;

public abstract class UvIndexProvider {

    public abstract ProviderType getSource();

    public abstract String buildUrl(Location2 location);

    public abstract Double parseUvIndex(String json);

    public interface UvIndexListener {

        void onStart();

        void onResult(double uvIndex, String json);
    }

    private class FetchTask extends AsyncTask {

        private Location2 location;
        private UvIndexListener listener;
        private String responseBody;
        private Double uvIndex;

        public FetchTask(Location2 location, UvIndexListener listener) {
            this.location = location;
            this.listener = listener;
        }

        /**
         * A missing entry returns 0, which isCacheExpired treats as stale.
         */
        public long getCachedTime(Location2 location) {
            return DatabaseInitializer.getInstance()
                    .getLong(getSource() + "_cache_uv_index_time_" + location.getPlaceId(), 0L);
        }

        public void saveCacheTime(Location2 location, long time) {
            DatabaseInitializer.getInstance()
                    .setLong(getSource() + "_cache_uv_index_time_" + location.getPlaceId(), time);
        }

        /**
         * The empty default sends doInBackground to the network.
         */
        public String getCachedBody(Location2 location) {
            return DatabaseInitializer.getInstance()
                    .getString(getSource() + "_cache_uv_index_info_" + location.getPlaceId(), "");
        }

        public void saveCacheBody(Location2 location, String info) {
            DatabaseInitializer.getInstance()
                    .setString(getSource() + "_cache_uv_index_info_" + location.getPlaceId(), info);
        }

        public boolean isCacheExpired(Location2 location){
            long current = System.currentTimeMillis();
            long cached = getCachedTime(location) ;
            // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
            return (current - cached) > 30 * 60 * 1000;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onStart();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            responseBody = getCachedBody(location);
            // A cached body is parsed again on each hit, because the number itself is not stored.
            if(!TextUtils.isEmpty(responseBody) && !isCacheExpired(location)){
                uvIndex = parseUvIndex(responseBody);
            } else {
                responseBody = fetchBody(location);
                uvIndex = parseUvIndex(responseBody);
                // Only a body that parsed to a number is cached, so a failed response is fetched
                // again next time.
                if(!Double.isNaN(uvIndex)){
                    saveCacheBody(location, responseBody);
                    saveCacheTime(location, System.currentTimeMillis());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            listener.onResult(uvIndex, responseBody);
        }

    }

    public void fetch(Location2 location, UvIndexListener listener){
        FetchTask fetchTask = new FetchTask(location, listener);
        // The shared pool lets fetches run in parallel instead of queueing on AsyncTask's default
        // serial executor.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String fetchBody(Location2 location){
        // Blocking network call; FetchTask invokes it from doInBackground on a worker thread.
        String url = buildUrl(location);
        WeatherClient client = WeatherClient.getInstance();
        String body = client.fetchText(url);
        return body;
    }
}
