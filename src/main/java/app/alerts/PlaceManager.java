/*
 * Keeps the ordered in-memory list of saved places used by screens and widgets. The places
 * themselves come from PlaceDatabase. Their order is a JSON array of place ids stored in
 * PreferenceStore under "prefPlaceInfoPosition": savePlaces writes it and reloadPlaces reads it.
 * applyLocationToPlace moves a place to a new device location through an address lookup, then
 * saves it, reloads the list and refreshes the widget and notification. Nested tasks read country
 * codes and zone names from TimeZoneLookup JSON on the thread pool and report back on the main
 * thread.
 */
package app.alerts;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import app.callback.Callback;
import app.graphics.CityNameResolver;
import app.graphics.PreferenceStore;
import app.graphics.Tracker;
import timezone.TimeZoneLookup;
import app.util2.PlaceLocator;
import mobi.meldalio.weather.fragment.ExtendedWeatherFragment;
import mobi.meldalio.weather.reciver.WidgetNotificationReceiver;
import weather.model.Location2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceManager {
    private static final Object lock = new Object();
    private static PlaceManager instance;
    /**
     * Set by addPlace, removePlace or setPlacesChanged; nothing in this class clears it on its
     * own.
     */
    private boolean placesChanged = false;
    /**
     * Starts non-null; hasPlaces tests only for null, not for an empty list.
     */
    private java.util.ArrayList<weather.model.Location2> places = new ArrayList<>();

    public PlaceManager() {
    }

    public static PlaceManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PlaceManager();
            }
            return instance;
        }
    }

    /**
     * Returns null both when nothing is saved and when the JSON fails to parse; an empty array
     * gives an empty list, after which reloadPlaces keeps the database order.
     */
    private java.util.List<String> loadSavedPlaceIds() {
        String json = PreferenceStore.getInstance().getString("prefPlaceInfoPosition", null);
        java.util.List<String> idOrder = new java.util.ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                org.json.JSONArray arr = new org.json.JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    idOrder.add(arr.getString(i));
                }
                return idOrder;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return null;
    }

    public void addPlace(Location2 place) {
        if (!hasPlaces()) {
            this.places = new ArrayList();
        }
        this.places.add(place);
        setPlacesChanged(true);
    }

    public Location2 getCurrentPlace() {
        // "-1" is the place id used for the device's current location, which is also what the
        // ongoing-location check below compares with.
        return PlaceDatabase.getInstance().getPlace("-1");
    }

    public ArrayList<Location2> getPlaces() {
        if (this.places == null || this.places.isEmpty()) {
            reloadPlaces();
        }
        return this.places;
    }

    public Location2 getWidgetPlace() {
        Location2 place = null;
        if (AppSettings.getInstance().isAutoLocation()) {
            place = findPlace(WidgetNotificationReceiver.getOnGoingLocation());
        }
        // Falls back to the first place, so at least one place must exist or get(0) throws.
        return place == null ? (Location2) getPlaces().get(0) : place;
    }

    /**
     * Same selection as getWidgetPlace, but reached through the singleton rather than this
     * instance.
     */
    public Location2 getWidgetPlaceFromCache() {
        Location2 place = null;
        if (AppSettings.getInstance().isAutoLocation()) {
            place = getInstance().findPlace(WidgetNotificationReceiver.getOnGoingLocation());
        }
        return place == null ? (Location2) getInstance().getPlaces().get(0) : place;
    }

    public Location2 findPlace(String placeId) {
        Location2 place = PlaceDatabase.getInstance().getPlace(placeId);
        // An unknown id falls back to the first place when any exist; with an empty list the null
        // lookup result is returned.
        return (place != null || getPlaceCount() <= 0) ? place : (Location2) getPlaces().get(0);
    }

    public int getPlaceCount() {
        return hasPlaces() ? this.places.size() : 0;
    }

    public boolean hasPlaces() {
        return this.places != null;
    }

    public boolean isPlacesChanged() {
        return this.placesChanged;
    }

    public void removePlace(Location2 place) {
        // Removal uses equals on Location2 and affects only the in-memory list until savePlaces is
        // called.
        this.places.remove(place);
        setPlacesChanged(true);
    }

    public void savePlaces(java.util.ArrayList<Location2> places) {
        try {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < places.size(); i++) {
                // Only ids are stored; the position in the array is the saved order.
                arr.put(( places.get(i)).getPlaceId());
            }
            PreferenceStore.getInstance().putString("prefPlaceInfoPosition", arr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPlacesChanged(boolean changed) {
        this.placesChanged = changed;
    }

    public void reloadPlaces() {
        java.util.List<String> saved = loadSavedPlaceIds();
        if (saved != null) {
            // Saved order first, then any places missing from the saved order
            java.util.ArrayList<Location2> ordered = new java.util.ArrayList<>();
            java.util.ArrayList<Location2> used = new java.util.ArrayList<>();
            // Places matching saved ids come first in saved order, and the rest keep database
            // order; e.g. saved ["b","a"] with database [a,b,c] gives [b,a,c].
            java.util.ArrayList<Location2> remaining = PlaceDatabase.getInstance().getPlaces();
            for (String id : saved) {
                for (Location2 p : remaining) {
                    if (id.equals(p.getPlaceId())) {
                        ordered.add(p);
                        used.add(p);
                    }
                }
            }
            remaining.removeAll(used);
            ordered.addAll(remaining);
            // The list is refilled in place, so references returned earlier by getPlaces see the
            // new contents.
            this.places.clear();
            this.places.addAll(ordered);
        } else {
            this.places.clear();
            this.places.addAll(PlaceDatabase.getInstance().getPlaces());
        }

        // With the current place turned off, its "-1" entry (the last one found) is dropped.
        if (ExtendedWeatherFragment.isCurrentPlaceTurnedOff()) {
            for (int i = places.size() - 1; i >= 0; i--) {
                if ((places.get(i)).isPlaceUnknown()) {
                    places.remove(i);
                    break;
                }
            }
        }
    }

    public void fetchCountryCode(PlaceManager.CountryCodeCallback cb, double lat, double lon) {
        new PlaceManager.CountryCodeTask(cb, lat, lon).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
    }

    public void fetchAddress(PlaceManager.AddressCallback cb, double lat, double lon) {
        // Handled entirely by PlaceInfoLoader, which calls cb with the resolved names.
        PlaceInfoLoader.getInstance().fetchPlaceInfo(cb, lat, lon);
    }

    public void updatePlaceLocation(Context context, Location location, Location2 place) {
        applyLocationToPlace(context, location, place, null);
    }

    public void applyLocationToPlace(final Context context, final Location location, final Location2 place, final Callback callback) {
        // No lookup is made when the place already has coordinates that isFarApart does not treat
        // as distant from the new fix; the callback then gets null.
        if (place.hasCoordinates() && !PlaceLocator.isFarApart(location.getLatitude(), location.getLongitude(), place.getLatitude(), place.getLongitude())) {
            if (callback != null) {
                callback.handle(null);
            }
        } else {
            getInstance().fetchAddress(new PlaceManager.AddressCallback() {
                public void onAddressResolved(String cityName, String countryCode, String timeZone) {
                    try {
                        // An empty city name means the lookup gave nothing usable; the place is
                        // left unchanged and the callback gets null.
                        if (!TextUtils.isEmpty(cityName)) {
                            place.setLatitude(location.getLatitude());
                            place.setLongitude(location.getLongitude());
                            // A name from CityNameResolver takes precedence over the lookup's city
                            // name.
                            String globalCityName = CityNameResolver.getInstance(context).getCityName(location.getLatitude(), location.getLongitude());
                            if (!TextUtils.isEmpty(globalCityName)) {
                                place.setCityName(globalCityName);
                            } else {
                                place.setCityName(cityName);
                            }

                            place.setCountryCode(countryCode);
                            // The stored time zone is kept when the lookup gives none.
                            if (!TextUtils.isEmpty(timeZone)) {
                                place.setTimeZone(timeZone);
                            }

                            // Saving before reloadPlaces lets the rebuilt list carry the new
                            // coordinates and names.
                            PlaceDatabase.getInstance().savePlace(place);
                            PlaceManager.getInstance().reloadPlaces();
                            // The ongoing notification is refreshed only when it follows the
                            // current-location place.
                            if ("-1".equals(WidgetNotificationReceiver.getOnGoingLocation())) {
                                WidgetNotificationReceiver.sendManualUpdate(context);
                            }

                            WidgetUpdater.update(context, "-1");
                            Tracker.logEvent("WorkerManager", "onGotLocation");
                            if (callback != null) {
                                callback.handle(place);
                            }
                        } else if (callback != null) {
                            callback.handle(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.handle(null);
                        }
                    }

                }
            }, location.getLatitude(), location.getLongitude());
        }

    }

    public void fetchZoneName(PlaceManager.ZoneNameCallback cb, double lat, double lon) {
        // The zone name reaches cb on the main thread, and is null if the lookup fails.
        new PlaceManager.ZoneNameTask(cb, lat, lon).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[0]);
    }

    public interface AddressCallback {
        void onAddressResolved(String cityName, String countryCode, String timeZone);
    }

    public interface CountryCodeCallback {
        void onCountryCode(String countryCode);
    }

    public interface ZoneNameCallback {
        void onZoneName(String zoneName);
    }

    /**
     * Pulls only "countryCode" from the TimeZoneLookup JSON; an empty result or a parse error
     * leaves countryCode null.
     */
    private static class CountryCodeTask extends AsyncTask {
        private String countryCode;
        private double latitude;
        private double longitude;
        private CountryCodeCallback callback;

        public CountryCodeTask(CountryCodeCallback callback, double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.callback = callback;
        }

        protected Object doInBackground(Object[] objects) {
            TimeZoneLookup lookup = TimeZoneLookup.getInstance();
            String result = lookup.lookupZone(this.latitude, this.longitude);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    this.countryCode = obj.getString("countryCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread and always calls the callback, with null when no code was
            // found.
            this.callback.onCountryCode(this.countryCode);
        }
    }

    /**
     * Same flow as CountryCodeTask, but it reads the "zoneName" field instead.
     */
    private static class ZoneNameTask extends AsyncTask {
        private String zoneName;
        private double latitude;
        private double longitude;
        private ZoneNameCallback callback;

        public ZoneNameTask(ZoneNameCallback callback, double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.callback = callback;
        }

        protected Object doInBackground(Object[] objects) {
            TimeZoneLookup lookup = TimeZoneLookup.getInstance();
            String result = lookup.lookupZone(this.latitude, this.longitude);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    this.zoneName = obj.getString("zoneName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            this.callback.onZoneName(this.zoneName);
        }
    }
}
