/*
 * A permission-granted hook holding the main activity. On any grant it calls
 * updateCurrentLocation, whatever permissions are listed.
 */
package support;

import app.permission.PermissionGrantedCallback;
import mobi.meldalio.weather.wearos.activity.MainActivity;

/**
 * Location permission given from the main screen: the current place is located again.
 */
public class LocationGrantedCallback implements PermissionGrantedCallback {

    private final MainActivity activity;

    public LocationGrantedCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted(String[] permissions) {
        activity.updateCurrentLocation();
    }
}
