/*
 * Receives the zone name requested for a place picked without one and finishes the pick on the
 * search screen: it closes the loading dialog, then either stores the zone on
 * activity.pendingPlace, saves that place and returns to the main screen, or shows a short error.
 */
package mobi.meldalio.weather.wearos.activity;

import android.text.TextUtils;
import android.widget.Toast;

import app.alerts.PlaceManager;
import mobi.meldalio.weather.R;
import x4.LocationHolder;

/**
 * The time zone of a picked place that came without one: with it the place is saved and the main
 * screen opens; without it the pick fails with a message.
 */
public final class GeocodeCallback implements PlaceManager.ZoneNameCallback {

    private final SearchPlaceActivity activity;

    public GeocodeCallback(SearchPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onZoneName(String zoneName) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        // Null and empty both count as no zone; the search screen then stays open for another
        // pick.
        if (!TextUtils.isEmpty(zoneName)) {
            activity.pendingPlace.setTimeZone(zoneName);
            LocationHolder.instance.save(activity.pendingPlace);
            activity.returnToMain();
        } else {
            Toast.makeText(activity, R.string.oops_summary, Toast.LENGTH_SHORT).show();
        }
    }
}
