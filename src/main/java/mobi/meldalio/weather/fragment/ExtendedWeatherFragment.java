/*
 * Drives the weather page for the device's current place on top of WeatherFragment. initViews
 * builds a location client, a callback and a five-minute request; onResume starts updates and
 * onPause stops them. Each fix goes through handleLocation, which compares it with the place
 * PlaceManager holds. When there is none, or the fix is far from it, updatePlaceName looks up the
 * address, writes it into placeInfo, saves it and calls reloadWeather. A flag keeps one lookup
 * running at a time, and while placeInfo has no coordinates a map listener and a 20-second timeout
 * also take part.
 */
package mobi.meldalio.weather.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnSuccessListener;

import weather.model.Location2;
import weather.forecast.ForecastDispatcher;

import app.alerts.GreetingManager;
import app.alerts.LocationHelper;
import app.alerts.PlaceDatabase;
import app.alerts.PlaceManager;
import app.alerts.WidgetUpdater;
import app.common.WeatherConfig;
import app.graphics.CityNameResolver;
import app.graphics.PreferenceStore;
import app.graphics.Tracker;
import app.util2.Logger;
import app.util2.PlaceLocator;
import app.user.LocaleProvider;

import mobi.meldalio.weather.activity.MainActivity;

public class ExtendedWeatherFragment extends WeatherFragment implements ResultCallback<LocationSettingsResult> {
    /**
     * True while a fetchAddress call is pending: updatePlaceName sets it and the address callback
     * clears it.
     */
    private boolean placeNameUpdating = false;
    /**
     * Posted on handler with a 20-second delay from initViews, only when the page has no
     * coordinates.
     */
    private Runnable timeoutRunnable = new WeatherTimeoutRunnable();

    /**
     * Created only on the no-coordinates path of initViews, so it stays null otherwise.
     */
    private Handler handler;

    /**
     * Set in initViews; start and stop check it for null, so calls made before initViews do
     * nothing.
     */
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    public ExtendedWeatherFragment() {
        super();
    }

    /**
     * Position and place go into the argument bundle under "arg_position" and "arg_placeinfo";
     * unlike constructor parameters, arguments come back when the fragment is recreated.
     */
    public static WeatherFragment newInstance(int position, Location2 placeInfo) {
        WeatherFragment fragment = new ExtendedWeatherFragment();
        final Bundle args = new Bundle();
        args.putInt("arg_position", position);
        args.putParcelable("arg_placeinfo", placeInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the stored "prefTurnOffCurrentPlace" flag, false if it was never written;
     * setTurnOffCurrentPlace writes it and the two helpers below read it through this method.
     */
    public static boolean isCurrentPlaceTurnedOff() {
        return PreferenceStore.getInstance().getBoolean("prefTurnOffCurrentPlace", false);
    }

    public static void setTurnOffCurrentPlace(boolean isTurnOff) {
        PreferenceStore.getInstance().putBoolean("prefTurnOffCurrentPlace", isTurnOff);
    }

    /** The name PlaceManager uses: with the current place off, its page is left out. */
    public static boolean isHourlyLayoutShown() {
        return isCurrentPlaceTurnedOff();
    }

    /** The name SearchAdapter uses: whether the current place is offered. */
    public static boolean isCurrentLocationEnabled() {
        return !isCurrentPlaceTurnedOff();
    }

    /**
     * reloadWeather updates the shown name and loading indicator only when this returns true,
     * which it always does here.
     */
    protected boolean usesCurrentLocation() {
        return true;
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        int statusCode = status.getStatusCode();
        // Both codes launch the system resolution with request code 102, the code
        // WelcomeLocationPermissionFragment.onActivityResult checks; other codes are ignored and a
        // failed launch is only printed.
        if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED || statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
            try {
                status.startResolutionForResult(activity, 102);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }

    }

    public void startLocationUpdates(LocationCallback callback) {
        // Without permission or a client the request is skipped. Updates arrive on the main
        // looper, so the callback runs on the UI thread.
        if (LocationHelper.hasAnyLocationPermission()) {
            if (locationClient != null) {
                locationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper());
            }
        }
    }

    /**
     * Removal matches the callback instance passed to start, which is why onPause and onResume
     * both pass locationCallback.
     */
    public void stopLocationUpdates(LocationCallback callback) {
        if (LocationHelper.hasAnyLocationPermission()) {
            if (locationClient != null) {
                locationClient.removeLocationUpdates(callback);
            }
        }
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        // Example: a stored place with latitude and longitude but an empty city name gets its name
        // looked up after the base content has loaded.
        if (TextUtils.isEmpty(placeInfo.getCityName()) && placeInfo.hasCoordinates()) {
            updatePlaceName(placeInfo.getLatitude(), placeInfo.getLongitude());
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        locationCallback = new LocationCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Logger.log("initView", "onLocationResult");
                // Each fix is checked again against service readiness, the location setting and
                // permission, since these can change while updates are registered.
                if (PlaceLocator.isLocationServiceReady(activity) && PlaceLocator.isLocationEnabled(activity) && LocationHelper.hasAnyLocationPermission()) {
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        handleLocation(location);
                    } else {
                        // When the batch has no last fix, a fresh high-accuracy reading is asked
                        // for; the null argument passes no cancellation token.
                        locationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null).addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    handleLocation(location);
                                } else {
                                    // If even the fresh reading is null, a page that has
                                    // coordinates keeps them, because handleLocation returns at
                                    // once on null. Otherwise the last known location is tried,
                                    // with the listener tied to the activity's lifecycle.
                                    if (placeInfo.hasCoordinates()) {
                                        handleLocation(null);
                                    } else {
                                        locationClient.getLastLocation()
                                                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                                                    @Override
                                                    public void onSuccess(Location location) {
                                                        handleLocation(location);
                                                    }
                                                });
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };
        // The interval is 5 * 60 * 1000 = 300000 ms, five minutes; waiting for an accurate
        // location can delay the first fix.
        locationRequest = new LocationRequest.Builder(5 * 60 * 1000)
                .setWaitForAccurateLocation(true)
                .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                .build();

        radarView.setCurrent(true);
        // Only a page without coordinates listens to the map's own location and starts the
        // timeout.
        if (!placeInfo.hasCoordinates()) {
            radarView.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (PlaceLocator.isLocationServiceReady(activity) && PlaceLocator.isLocationEnabled(activity)) {
                        handleLocation(location);
                    }
                }
            });

            // With location on, fixes get 20 * 1000 = 20000 ms before WeatherTimeoutRunnable may
            // report failure; with it off, failure is reported at once.
            if (PlaceLocator.isLocationEnabled(activity)) {
                handler = new Handler();
                handler.postDelayed(timeoutRunnable, 20 * 1000);
            } else {
                onLocationUnavailable();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onDestroy() {
        // Any exception while removing updates is swallowed, so super.onDestroy always runs.
        try {
            if (LocationHelper.hasAnyLocationPermission()) {
                if (locationClient != null) {
                    locationClient.removeLocationUpdates(locationCallback);
                }
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startLocationUpdates in onResume, so updates run only while the page is
        // resumed.
        stopLocationUpdates(locationCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        GreetingManager.getInstance().updateGreetingIfDue();

        startLocationUpdates(locationCallback);
        // If PlaceManager's current place and this page's place both have coordinates and
        // isFarApart reports them far apart, the page takes the newer place and reloads.
        Location2 latest = PlaceManager.getInstance().getCurrentPlace();
        if (latest.hasCoordinates() && placeInfo.hasCoordinates()
                && PlaceLocator.isFarApart(latest.getLatitude(), latest.getLongitude(), placeInfo.getLatitude(), placeInfo.getLongitude())) {
            placeInfo = latest;
            reloadWeather(placeInfo);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void handleLocation(Location location) {
        // Null fixes end here, which the fallbacks in the location callback rely on.
        if (location == null) return;
        // The fix is compared with PlaceManager's current place, not with this page's placeInfo.
        Location2 placeInfo1 = PlaceManager.getInstance().getCurrentPlace();
        double latitude = placeInfo1.getLatitude();
        double longitude = placeInfo1.getLongitude();
        // Use the location when no position is stored yet or it lies far from the stored one
        if (!placeInfo1.hasCoordinates() || PlaceLocator.isFarApart(location.getLatitude(), location.getLongitude(), latitude, longitude)) {
            useLocation(location);
        }
    }

    private void useLocation(Location location) {
        if (location != null) {
            updatePlaceName(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Runs after a successful address lookup and when onResume takes a moved place. It refreshes
     * PlaceManager and the activity's place list, removes and re-adds placeInfo in
     * ForecastDispatcher, forces a fetch, updates widgets, then stores placeInfo in WeatherConfig.
     */
    private void reloadWeather(Location2 placeInfo1) {
        Tracker.logEvent("reload", "reload");
        PlaceManager.getInstance().reloadPlaces();
        ((MainActivity) activity).refreshPlaces();
        ForecastDispatcher.getInstance().removePlace(placeInfo);
        ForecastDispatcher.getInstance().addPlace(placeInfo);
        // The inherited loading flag is cleared before the forced fetch.
        loading = false;
        fetchWeather(true);

        WidgetUpdater.updateAll(activity);

        if (usesCurrentLocation()) {
            // The shown name comes from the argument, while the dispatcher, the fetch and the
            // storage use the placeInfo field; both callers pass that field.
            setPlaceName(placeInfo1.getCityName());
            if (!hasCurrentPlace()) {
                showLoadingIndicator();
            }
        }

        WeatherConfig.requireInstance().setStorage(placeInfo);
    }

    @Override
    public void restartLocationUpdates() {
        stopLocationUpdates(locationCallback);
        startLocationUpdates(locationCallback);
    }

    private void updatePlaceName(double latitude, double longitude) {
        // A call made while a lookup is pending is dropped, not queued.
        if (placeNameUpdating) return;
        // Example: latitude 48.1 and longitude 11.5 are logged as "48.1-11.5".
        Tracker.logEvent("updatePlaceName", latitude + "-" + longitude);

        placeNameUpdating = true;
        PlaceManager.getInstance().fetchAddress(new PlaceManager.AddressCallback() {
            @Override
            public void onAddressResolved(String placeName, String countryCode, String timeZone) {
                // An empty name counts as a failed lookup; a page still without coordinates then
                // reports the location unavailable, and one with coordinates keeps its data.
                if (!TextUtils.isEmpty(placeName)) {
                    Tracker.logDebug(ExtendedWeatherFragment.class, placeName + "-");
                    // A name from CityNameResolver takes precedence over the resolved place name.
                    String cityName = CityNameResolver.getInstance(activity).getCityName(latitude, longitude);
                    if (!TextUtils.isEmpty(cityName)) {
                        placeInfo.setCityName(cityName);
                    } else {
                        placeInfo.setCityName(placeName);
                    }
                    placeInfo.setCountryCode(countryCode);
                    LocaleProvider.getInstance().setCountryCode(countryCode);

                    // Coordinates are written only after a name resolves, so a failed lookup
                    // leaves placeInfo untouched.
                    placeInfo.setLatitude(latitude);
                    placeInfo.setLongitude(longitude);
                    Logger.log("updatePlaceInfo", "" + timeZone);
                    // An empty time zone keeps the previous one.
                    if (!TextUtils.isEmpty(timeZone)) {
                        placeInfo.setTimeZone(timeZone);
                    }
                    // Saved to PlaceDatabase before reloadWeather runs.
                    PlaceDatabase.getInstance().savePlace(placeInfo);
                    reloadWeather(placeInfo);
                } else {
                    if (!placeInfo.hasCoordinates()) {
                        onLocationUnavailable();
                    }
                }
                placeNameUpdating = false;
            }
        }, latitude, longitude);
    }

    /**
     * Runs once, 20 seconds after initViews; if a fix has filled in coordinates by then, it does
     * nothing.
     */
    private class WeatherTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if (!placeInfo.hasCoordinates()) {
                onLocationUnavailable();
            }
        }
    }

}
