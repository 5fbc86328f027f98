/*
 * Stores the picked wind-speed unit index in AppSettings, flags the settings as changed, and asks
 * the main and settings screens to redraw.
 */
package u4;

import app.alerts.AppSettings;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.UnitActivity;

/**
 * A pick in the watch's wind-speed list, in AppSettings.speedUnits order.
 */
public class SpeedChoiceListener implements ItemClickListener {

    private final UnitActivity activity;
    private final int current;

    public SpeedChoiceListener(UnitActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        // A tap on the row already in use returns before any write.
        if (position == current) {
            return;
        }
        AppSettings.getInstance().setSpeedValue(position);
        AppSettings.ChangeTracker.setChanged(true);
        activity.needsMainRefresh = true;
        activity.refreshPreferences();
    }
}
