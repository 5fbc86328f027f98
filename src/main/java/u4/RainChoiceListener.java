/*
 * Stores the picked precipitation unit in AppSettings, flags the settings as changed, and has both
 * the main and settings screens redraw.
 */
package u4;

import app.alerts.AppSettings;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.UnitActivity;

/**
 * A pick in the watch's precipitation list: 0 is mm, 1 is inches.
 */
public class RainChoiceListener implements ItemClickListener {

    private final UnitActivity activity;
    private final int current;

    public RainChoiceListener(UnitActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        // Re-picking the current row stores and flags nothing.
        if (position == current) {
            return;
        }
        // The row index is the stored value, so picking inches stores 1.
        AppSettings.getInstance().setRain(position);
        AppSettings.ChangeTracker.setChanged(true);
        activity.needsMainRefresh = true;
        activity.refreshPreferences();
    }
}
