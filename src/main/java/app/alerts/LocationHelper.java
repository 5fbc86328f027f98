/*
 * Groups location-permission checks and requests, a location-settings check, and a throttled
 * one-shot location fetch for the place whose position is unknown. The static methods wrap
 * PermissionHelper, Permissions, ActivityCompat and the Play services settings client.
 * requestLocationInBackground runs on the singleton because it shares lastRequestTime between
 * calls; resetThrottle clears that time so the next request is not held back.
 */
package app.alerts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;

import app.callback.LocationResultCallback;
import app.common.WeatherConfig;
import app.graphics.DeviceUtils;
import app.graphics.PermissionHelper;
import app.graphics.Tracker;
import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;
import app.permission.Permissions;
import app.util2.PlaceLocator;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import weather.model.Location2;

public class LocationHelper {
    private static LocationHelper instance;
    /**
     * Guards lazy creation so concurrent first calls share one instance.
     */
    private static final Object lock = new Object();
    /**
     * Wall-clock milliseconds of the last accepted background request; 0 means none yet.
     */
    private long lastRequestTime = 0;

    public static LocationHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocationHelper();
            }
            LocationHelper locationHelper = instance;
            return locationHelper;
        }
    }

    public static boolean hasLocationPermission(Activity activity) {
        // Both fine and coarse checks must return 2; hasAnyLocationPermission, by contrast,
        // accepts either grant.
        return PermissionHelper.checkPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 2 && PermissionHelper.checkPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == 2;
    }

    public static boolean hasAnyLocationPermission() {
        try {
            // Either grant is enough, and any exception during the check counts as not granted.
            return Permissions.isGranted(WeatherApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") || Permissions.isGranted(WeatherApplication.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasBackgroundLocationPermission() {
        // On Android Q and later the separate background grant is checked; on older releases, or
        // if that check throws, any foreground location grant is taken as enough.
        if (DeviceUtils.isAndroidQOrLater()) {
            try {
                return Permissions.isGranted(WeatherApplication.getAppContext(), "android.permission.ACCESS_BACKGROUND_LOCATION");
            } catch (Exception e) {
            }
        }
        return hasAnyLocationPermission();
    }

    public static void requestLocationPermission(Activity activity, PermissionGrantedCallback onGranted, PermissionDeniedCallback onDenied) {
        new Permissions.Request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION").onGranted(onGranted).onDenied(onDenied).start(activity);
    }

    public static void requestBackgroundLocationPermission(Activity activity) {
        if (DeviceUtils.isAndroidQOrLater()) {
            // If the system allows a rationale, the permission dialog is requested with request
            // code 116 (117 below), which the activity's permission-result handler receives;
            // otherwise the user is sent to settings to grant it by hand.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 116);
            } else {
                DeviceUtils.openBackgroundLocationSettings(activity);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 117);
        } else {
            DeviceUtils.openBackgroundLocationSettings(activity);
        }
    }

    /**
     * Any failure to build or show the dialog is ignored, so nothing appears in that case.
     */
    public static void showPermissionRationale(final Activity activity) {
        try {
            new MaterialDialog.Builder(activity).title(R.string.grant_permissions).content(activity.getString(R.string.location_permission, activity.getString(R.string.appName))).positiveText(R.string.open_settings).onPositive(new MaterialDialog.SingleButtonCallback() {
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    PermissionHelper.openAppSettings(activity);
                }
            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Same behaviour as requestLocationSettings.
     */
    public static void checkLocationSettings2(Context context, OnCompleteListener callback) {
        requestLocationSettings(context, callback);
    }

    public static void requestLocationSettings(Context context, OnCompleteListener callback) {
        try {
            // High accuracy; the 100 ms interval plays no part in a settings check. The minimum
            // update distance comes from the config value getCacheSize.
            LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 100).setWaitForAccurateLocation(false).setMinUpdateDistanceMeters(WeatherConfig.requireInstance().getCacheSize()).build();
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.setAlwaysShow(true);
            builder.setNeedBle(true);
            builder.addLocationRequest(locationRequest);
            LocationServices.getSettingsClient(context).checkLocationSettings(builder.build()).addOnCompleteListener(callback);
        } catch (Exception e) {
            // If setting up the check throws, the callback is never invoked; the user is sent to
            // the app settings screen instead.
            PermissionHelper.openAppSettings(context);
        }
    }

    @SuppressLint({"MissingPermission"})
    public void requestLocationInBackground(final Context context, final Location2 place, final LocationResultCallback callback) {
        // All four conditions must hold; otherwise the callback gets null at once below.
        if (place.isPlaceUnknown() && PlaceLocator.hasLocationFeature(context) && PlaceLocator.isLocationEnabled(context) && hasBackgroundLocationPermission()) {
            // Ignore requests arriving within 5 seconds of the previous one
            if (System.currentTimeMillis() - this.lastRequestTime < 5000) {
                // A throttled call still answers with null rather than leaving the caller waiting.
                callback.onLocation(null);
                return;
            }
            try {
                // The time is recorded before registering, so even a registration that throws
                // blocks new attempts for the next 5 seconds.
                this.lastRequestTime = System.currentTimeMillis();
                Tracker.logEvent("requestLocationInBackground", "requestLocationInBackground");
                final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
                // Updates arrive on the main looper; the callback unregisters itself after the
                // first result, so each request yields one location.
                client.requestLocationUpdates(LocationRequest.create(), new LocationCallback() {
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        callback.onLocation(locationResult.getLastLocation());
                        client.removeLocationUpdates(this);
                    }
                }, Looper.getMainLooper());
                return;
            } catch (Exception e) {
                // Failures while registering report null to the caller.
                callback.onLocation(null);
                return;
            }
        }
        callback.onLocation(null);
    }

    public void resetThrottle() {
        this.lastRequestTime = 0;
    }
}
