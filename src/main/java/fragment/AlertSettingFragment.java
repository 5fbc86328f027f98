/*
 * Settings screen built entirely from the alert_setting preference XML. bindPreferences and
 * initData are empty, so the screen only stores what the user picks.
 */
package fragment;

import app.settings.PreferenceBaseFragment;
import mobi.meldalio.weather.R;

/**
 * Alert settings: severe weather alerts on or off, and the air quality level that raises an air
 * quality alert. The alert checks read both settings when they run.
 */
public class AlertSettingFragment extends PreferenceBaseFragment {

    @Override
    protected int getPreferencesResId() {
        // This XML resource supplies every preference shown on the screen.
        return R.xml.alert_setting;
    }

    @Override
    protected void bindPreferences() {
    }

    @Override
    protected void initData() {
    }
}
