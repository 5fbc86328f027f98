/*
 * Writes the picked clock format to AppSettings, flags the settings as changed, and asks the main
 * and settings screens to redraw.
 */
package u4;

import app.alerts.AppSettings;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.UnitActivity;

/**
 * A pick in the watch's time-format list (R.array.entries24HourFormat): 0 is 24-hour.
 */
public class TimeFormatChoiceListener implements ItemClickListener {

    private final UnitActivity activity;
    private final int current;

    public TimeFormatChoiceListener(UnitActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        // The current row is skipped; otherwise the row index is stored unchanged, so choosing
        // 24-hour stores 0.
        if (position == current) {
            return;
        }
        AppSettings.getInstance().set24HourFormat(position);
        AppSettings.ChangeTracker.setChanged(true);
        activity.needsMainRefresh = true;
        activity.refreshPreferences();
    }
}
