/*
 * Maps a row of the icon-set dialog to a PackType, applies it to AppSettings and the live
 * WeatherConfig, then marks the main screen for a refresh.
 */
package u4;

import app.alerts.AppSettings;
import app.common.PackType;
import app.common.WeatherConfig;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.SettingActivity;

/**
 * A pick in the watch's icon-set dialog: row 0..3 is PACK_1..PACK_4.
 */
public class IconPackChoiceListener implements ItemClickListener {

    private final SettingActivity activity;
    private final int current;

    public IconPackChoiceListener(SettingActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        // Tapping the current row returns before any write.
        if (position == current) {
            return;
        }
        // Rows are offset by one into values(): row 2 gives values()[3].
        PackType pack = PackType.values()[position + 1];
        AppSettings.getInstance().setIconPack(pack);
        WeatherConfig.requireInstance().setPackType(pack);
        activity.needsMainRefresh = true;
    }
}
