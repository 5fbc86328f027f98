/*
 * A permission-denied hook for the main activity. It hands over to LocationHelper's rationale, and
 * the denied permission names are not checked.
 */
package support;

import app.alerts.LocationHelper;
import app.permission.PermissionDeniedCallback;
import mobi.meldalio.weather.wearos.activity.MainActivity;

/**
 * Location permission refused from the main screen: explains why it is needed and offers the
 * app's settings.
 */
public class LocationDeniedCallback implements PermissionDeniedCallback {

    private final MainActivity activity;

    public LocationDeniedCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionDenied(String[] permissions) {
        LocationHelper.showPermissionRationale(activity);
    }
}
