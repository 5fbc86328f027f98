/*
 * Builds on Permissions for the two groups the app uses, location and notification posting, and
 * maps each check onto the DENIED, BLOCKED and GRANTED constants. Checks use the application
 * context, so they work without an activity. Requests need an activity because Permissions
 * attaches a fragment to it. Notification calls return early below Android 13, where posting needs
 * no runtime permission.
 */
package app.graphics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;
import app.permission.Permissions;
import mobi.meldalio.weather.WeatherApplication;

/**
 * The app's location and notification permissions: state, requests and the settings screen.
 */
public class PermissionHelper {

    /** checkPermission: not held; asking may show the system dialog. */
    public static final int DENIED = 0;
    /** checkPermission: not held, and the system no longer shows the dialog ("don't ask again"). */
    public static final int BLOCKED = 1;
    /** checkPermission: held. */
    public static final int GRANTED = 2;

    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * The order of tests matters. A permission that was never asked also has no rationale to show.
     * Without the wasRequested test it would read as BLOCKED instead of DENIED.
     */
    public static int checkPermission(Activity activity, String permission) {
        if (Permissions.isGranted(activity, permission)) {
            return GRANTED;
        }
        if (Permissions.wasRequested(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return BLOCKED;
        }
        return DENIED;
    }

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // A context that is not an activity, such as the application, needs NEW_TASK to start an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Fine and coarse location both held. */
    public static boolean hasLocationPermission() {
        Context context = WeatherApplication.getAppContext();
        // Both must be held. If the user grants only approximate location, coarse is held but fine
        // is not, so this returns false.
        return Permissions.isGranted(context, LOCATION[0]) && Permissions.isGranted(context, LOCATION[1]);
    }

    public static boolean isPermanentlyDenied(Activity activity) {
        // Only fine location is tested, through checkPermission.
        return checkPermission(activity, LOCATION[0]) == BLOCKED;
    }

    public static void requestLocationPermission(Activity activity, PermissionGrantedCallback onGranted,
                                                 PermissionDeniedCallback onDenied) {
        // Asks for both permissions at once. Which callback runs, and with what, follows
        // Permissions.Request.start.
        new Permissions.Request(LOCATION).onGranted(onGranted).onDenied(onDenied).start(activity);
    }

    /** Before Android 13 notifications need no permission. */
    public static boolean hasNotificationPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || Permissions.isGranted(WeatherApplication.getAppContext(), NOTIFICATIONS);
    }

    public static void requestNotificationPermission(Activity activity, PermissionGrantedCallback onGranted,
                                                     PermissionDeniedCallback onDenied) {
        // Below Android 13 the granted callback runs at once on the calling thread, and the denied
        // callback never runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (onGranted != null) {
                // The permission name is passed even though nothing was requested, which matches
                // what a real grant would report.
                onGranted.onPermissionGranted(new String[]{NOTIFICATIONS});
            }
            return;
        }
        new Permissions.Request(NOTIFICATIONS).onGranted(onGranted).onDenied(onDenied).start(activity);
    }

    /** The permissions the notification settings need: posting notifications. */
    public static boolean hasPermissions() {
        return hasNotificationPermission();
    }

    public static void requestPermissions(Activity activity, PermissionGrantedCallback onGranted,
                                          PermissionDeniedCallback onDenied) {
        requestNotificationPermission(activity, onGranted, onDenied);
    }
}
