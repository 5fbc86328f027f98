/*
 * Handles a tap in the watch's data-source list. An allowed source that differs from the current
 * one is written to the stored position, AppSettings and the live WeatherConfig, and is flagged as
 * a source change. The settings screen is then redrawn.
 */
package u4;

import app.alerts.AppSettings;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.SettingActivity;
import x4.Settings;

/**
 * A pick in the watch's data-source list (x4.Settings order): stores the position and makes the
 * source the app's data source. A paid source needs premium (Settings.canUse).
 */
public class DataSourceChoiceListener implements ItemClickListener {

    private final SettingActivity activity;
    /**
     * The row chosen when the list opened; tapping it again writes nothing.
     */
    private final int current;

    public DataSourceChoiceListener(SettingActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        WeatherProvider source = Settings.getDataSourceAt(position);
        // A repeated or locked pick returns before anything is stored, so the current source stays
        // in force.
        if (position == current || !Settings.canUse(source)) {
            return;
        }
        PreferenceStore.getInstance().putInt("valueIntDataSource", position);
        AppSettings.getInstance().setDataSource(source);
        WeatherConfig.requireInstance().setProvider(source);
        AppSettings.ChangeTracker.setChangedSource(true);
        activity.needsMainRefresh = true;
        activity.refreshPreferences();
    }
}
