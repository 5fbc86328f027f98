/*
 * Deduplicates reverse-geocoding lookups by coordinates. fetchPlace keys each request as
 * "latitude_longitude". The first request for a key starts a LookupTask on the thread pool, and
 * later requests for that key only add their callback. When the task finishes on the main thread,
 * notifyCallbacks hands the same Location2 to every waiting callback and drops the key. Results
 * are not kept, so a later request for the same coordinates starts a new lookup.
 */
package app.alerts;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import app.util2.PlaceLocator;
import mobi.meldalio.weather.WeatherApplication;
import weather.model.Location2;

public class LocationNameCache {
    private static LocationNameCache instance;
    // Callbacks waiting for a lookup, keyed by "latitude_longitude"
    protected HashMap<String, ArrayList<LookupCallback>> locationCache;

    public interface LookupCallback {
        void onResult(Location2 place);
    }

    private static class LookupTask extends AsyncTask<Void, Void, Void> {
        private final double latitude;
        private final double longitude;
        private Location2 place;
        private final HashMap<String, ArrayList<LookupCallback>> cache;

        public LookupTask(double lat, double lon, HashMap<String, ArrayList<LookupCallback>> cache) {
            this.latitude = lat;
            this.longitude = lon;
            this.cache = cache;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a pool thread; place stays null if the geocoder finds nothing.
            place = PlaceLocator.placeFromGeocoder(WeatherApplication.getAppContext(), this.latitude, this.longitude);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The key is rebuilt with the same concatenation as in fetchPlace so it matches; e.g.
            // 51.5 and -0.12 give "51.5_-0.12".
            LocationNameCache.notifyCallbacks(latitude + "_" + longitude, place, cache);
        }
    }

    public LocationNameCache() {
        this.locationCache = new HashMap();
    }

    public static LocationNameCache getInstance() {
        if (instance == null) {
            instance = new LocationNameCache();
        }
        return instance;
    }

    private static void notifyCallbacks(String key, Location2 place, HashMap<String, ArrayList<LookupCallback>> cache) {
        try {
            ArrayList<LookupCallback> callbacks = (ArrayList) cache.get(key);
            if (callbacks != null && callbacks.size() > 0) {
                // Iterating a copy keeps callbacks that touch the list from breaking the loop.
                for (LookupCallback c : new ArrayList<>(callbacks)) {
                    c.onResult(place);
                }
                callbacks.clear();
            }
            // Removing the key ends this lookup; the next fetchPlace for these coordinates starts
            // a fresh task.
            cache.remove(key);
        } catch (Exception e) {
        }
    }

    public void fetchPlace(LookupCallback callback, double latitude, double longitude) {
        String key = latitude + "_" + longitude;
        ArrayList<LookupCallback> callbacks = (ArrayList) this.locationCache.get(key);
        // A lookup for these coordinates is already running; just wait for its result
        if (this.locationCache.containsKey(key)) {
            if (callbacks != null) {
                callbacks.add(callback);
            }
            return;
        }
        if (callbacks == null) {
            callbacks = new ArrayList();
        }
        // The callback is registered before the task starts, so the task's completion always finds
        // it in the map.
        callbacks.add(callback);
        this.locationCache.put(key, callbacks);
        try {
            new LookupTask(latitude, longitude, this.locationCache).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
            // If the pool refuses the task, waiting callbacks are answered at once with null and
            // the key is cleared.
            notifyCallbacks(latitude + "_" + longitude, null, this.locationCache);
        }
    }
}
