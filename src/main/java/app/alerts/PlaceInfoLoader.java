/*
 * Looks up a city name, country code and time zone for a coordinate pair on a background thread,
 * then passes the result to PlaceManager.AddressCallback listeners. Requests that arrive for the
 * same coordinates while a lookup is running are queued under one key in a shared map, so no
 * second task starts for that key. When the task finishes, every queued callback gets the same
 * result, and the key is removed so a later request starts a fresh lookup.
 */
package app.alerts;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

import app.util2.PlaceLocator;
import mobi.meldalio.weather.WeatherApplication;

import org.json.JSONException;
import org.json.JSONObject;

import timezone.TimeZoneLookup;
import weather.model.Location2;

public class PlaceInfoLoader {

    private static PlaceInfoLoader instance;
    // Callbacks waiting for a lookup, keyed by "lat_lng"
    protected HashMap<String, ArrayList<PlaceManager.AddressCallback>> pendingCallbacks = new HashMap<>();

    public static PlaceInfoLoader getInstance() {
        if (instance == null)
            instance = new PlaceInfoLoader();
        return instance;
    }

    /**
     * Calls each callback queued under key with the given values, then empties and removes the
     * entry. Passing nulls here is how a lookup that could not start is reported.
     */
    private static void dispatchPending(String key, String address, String countryCode,
            String timeZone, HashMap<String, ArrayList<PlaceManager.AddressCallback>> pendingCallbacks) {
        try {
            ArrayList<PlaceManager.AddressCallback> callbacks = pendingCallbacks.get(key);
            if (callbacks != null && callbacks.size() > 0) {
                // Looping over a copy keeps the loop from failing with
                // ConcurrentModificationException if a callback adds to the live list.
                ArrayList<PlaceManager.AddressCallback> callbacksCopy = new ArrayList<>(callbacks);
                for (PlaceManager.AddressCallback cb : callbacksCopy) {
                    cb.onAddressResolved(address, countryCode, timeZone);
                }
                callbacks.clear();
            }
            pendingCallbacks.remove(key);
        } catch (Exception ignore) {
        }
    }

    public void fetchPlaceInfo(PlaceManager.AddressCallback callback, double lat, double lng) {
        // The key is built from the doubles' string forms, e.g. 51.5 and -0.12 give "51.5_-0.12",
        // so only exactly equal coordinates share a lookup.
        String key = lat + "_" + lng;
        ArrayList<PlaceManager.AddressCallback> callbacks = pendingCallbacks.get(key);
        // A present key means a task for these coordinates is already running, so the callback
        // just joins its queue.
        if (pendingCallbacks.containsKey(key)) {
            if (callbacks != null) {
                callbacks.add(callback);
            }
            return;
        }

        if (callbacks == null)
            callbacks = new ArrayList<>();
        callbacks.add(callback);
        // The entry must be stored before the task starts, because the task finds its callbacks by
        // the same key when it finishes.
        pendingCallbacks.put(key, callbacks);

        try {
            new PlaceInfoTask(lat, lng, pendingCallbacks).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException e) {
            // If the thread pool refuses the task, the queued callbacks are answered at once with
            // nulls.
            dispatchPending(lat + "_" + lng, null, null, null, pendingCallbacks);
        }
    }

    private static class PlaceInfoTask extends AsyncTask<Void, Void, Void> {

        private final double lat;
        private final double lng;

        private String address;
        private String timeZone;
        private String countryCode;

        private final HashMap<String, ArrayList<PlaceManager.AddressCallback>> pendingCallbacks;

        public PlaceInfoTask(double lat, double lng,
                HashMap<String, ArrayList<PlaceManager.AddressCallback>> pendingCallbacks) {
            this.lat = lat;
            this.lng = lng;
            this.pendingCallbacks = pendingCallbacks;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Try each place source in turn until one yields a city name
            Location2 place = PlaceLocator.placeFromWeatherCom(WeatherApplication.getContext(), lat,
                    lng);
            if (place == null || TextUtils.isEmpty(place.getCityName())) {
                place = PlaceLocator.placeFromOpenStreetMap(WeatherApplication.getContext(), lat,
                        lng);
            }
            if (place == null || TextUtils.isEmpty(place.getCityName())) {
                place = PlaceLocator.placeFromGeocoder(WeatherApplication.getContext(), lat, lng);
            }
            if (place == null || TextUtils.isEmpty(place.getCityName())) {
                place = PlaceLocator.placeFromArcGis(WeatherApplication.getContext(), lat, lng);
            }
            // Address and country code come from the last source tried, and both stay null if that
            // source returned nothing.
            if (place != null) {
                address = place.getCityName();
                countryCode = place.getCountryCode();
            }

            // The lookup returns a JSON string and only its zoneName field is read. A missing
            // field or a parse failure leaves timeZone null, but the address is still delivered.
            String zoneName = TimeZoneLookup.getInstance().lookupZone(lat, lng);
            if (!TextUtils.isEmpty(zoneName)) {
                try {
                    JSONObject jsonObject = new JSONObject(zoneName);
                    if (!jsonObject.isNull("zoneName")) {
                        timeZone = jsonObject.getString("zoneName");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onPostExecute runs on the main thread, so the callbacks run there and the shared map
            // is emptied there.
            dispatchPending(lat + "_" + lng, address, countryCode, timeZone, pendingCallbacks);
        }
    }
}
