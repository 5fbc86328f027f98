/*
 * Stores the picked pressure unit index in AppSettings, marks the settings as changed, and has the
 * main screen refresh and the settings screen redraw.
 */
package u4;

import app.alerts.AppSettings;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.UnitActivity;

/**
 * A pick in the watch's pressure list, in AppSettings.pressureUnits order.
 */
public class PressureChoiceListener implements ItemClickListener {

    private final UnitActivity activity;
    private final int current;

    public PressureChoiceListener(UnitActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        // A tap on the current row returns at once, so nothing is flagged as changed.
        if (position == current) {
            return;
        }
        AppSettings.getInstance().setPressureValue(position);
        AppSettings.ChangeTracker.setChanged(true);
        activity.needsMainRefresh = true;
        activity.refreshPreferences();
    }
}
