/*
 * Remembers the currently selected row and the list's context. A tap on a different, usable source
 * writes the choice to preferences, AppSettings and WeatherConfig. It then flags the source change
 * and asks MainActivity for fresh data.
 */
package base;

import android.content.Context;

import app.alerts.AppSettings;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.MainActivity;
import x4.Settings;

/**
 * A pick in the data-source list opened from the main screen's source line: makes the source the
 * app's data source (a paid one needs premium, Settings.canUse) and loads the forecast again.
 */
public class DataSourceSelectListener implements ItemClickListener {

    private final int selected;
    private final Context context;

    public DataSourceSelectListener(int selected, Context context) {
        this.selected = selected;
        this.context = context;
    }

    @Override
    public void onItemClick(int position) {
        WeatherProvider source = Settings.getDataSourceAt(position);
        // Tapping the current row, or a source that Settings.canUse rejects, changes nothing.
        if (position == selected || !Settings.canUse(source)) {
            return;
        }
        // The row index is stored rather than the provider, so it follows the order of
        // Settings.getDataSourceAt.
        PreferenceStore.getInstance().putInt("valueIntDataSource", position);
        AppSettings.getInstance().setDataSource(source);
        WeatherConfig.requireInstance().setProvider(source);
        // The flag is set before refreshData runs, so it is already true during the reload.
        AppSettings.ChangeTracker.setChangedSource(true);
        // From any other context the choice is saved but no reload starts here.
        if (context instanceof MainActivity) {
            ((MainActivity) context).refreshData(true);
        }
    }
}
