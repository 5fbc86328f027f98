/*
 * Writes the picked temperature unit to AppSettings, flags the change, and asks the main screen to
 * refresh and the settings screen to redraw.
 */
package u4;

import app.alerts.AppSettings;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.UnitActivity;

/**
 * A pick in the watch's temperature list: 0 is °F, 1 is °C.
 */
public class TemperatureChoiceListener implements ItemClickListener {

    private final UnitActivity activity;
    private final int current;

    public TemperatureChoiceListener(UnitActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        // The current row is skipped, so nothing is flagged.
        if (position == current) {
            return;
        }
        // The row index is stored as it is, so a switch to °C stores 1.
        AppSettings.getInstance().setTemperatureValue(position);
        AppSettings.ChangeTracker.setChanged(true);
        activity.needsMainRefresh = true;
        activity.refreshPreferences();
    }
}
