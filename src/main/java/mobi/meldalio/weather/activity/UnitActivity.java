/*
 * Units screen on FragmentHostActivity: it reuses the settings screen's layout, with the units
 * title and a new UnitSettingsFragment as its content.
 */
package mobi.meldalio.weather.activity;

import android.app.Fragment;

import app.settings.UnitSettingsFragment;
import mobi.meldalio.weather.R;
import settings.FragmentHostActivity;

/**
 * Units screen: hosts the unit toggles. Leaving it reloads the app when a unit changed.
 */
public class UnitActivity extends FragmentHostActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.units;
    }

    @Override
    protected Fragment createFragment() {
        return new UnitSettingsFragment();
    }
}
