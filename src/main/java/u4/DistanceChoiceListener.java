/*
 * Stores a new distance unit from the watch's list, marks the settings as changed and asks the
 * settings screen to redraw and the main screen to refresh.
 */
package u4;

import app.alerts.AppSettings;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.UnitActivity;

/**
 * A pick in the watch's distance list: 0 is km, 1 is miles.
 */
public class DistanceChoiceListener implements ItemClickListener {

    private final UnitActivity activity;
    private final int current;

    public DistanceChoiceListener(UnitActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        // The row already chosen is ignored, so no change is flagged.
        if (position == current) {
            return;
        }
        AppSettings.getInstance().setDistanceValue(position);
        AppSettings.ChangeTracker.setChanged(true);
        activity.needsMainRefresh = true;
        activity.refreshPreferences();
    }
}
