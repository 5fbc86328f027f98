/*
 * Click handler for the place label: when the held place is unknown it asks the activity to update
 * the current location; otherwise a click does nothing.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;

import mobi.meldalio.weather.wearos.activity.MainActivity;

import weather.model.Location2;

public final class ConditionsClickListener implements View.OnClickListener {
    public final Location2 context;
    public final MainActivity activity;

    public ConditionsClickListener(Location2 context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (context.isPlaceUnknown()) {
            activity.updateCurrentLocation();
        }
    }
}
