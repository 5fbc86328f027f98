/*
 * Settings screen built on FragmentHostActivity: these overrides give it the settings layout, the
 * settings title and a new MainSettingsFragment as its content.
 */
package mobi.meldalio.weather.activity;

import android.app.Fragment;

import app.settings.MainSettingsFragment;
import mobi.meldalio.weather.R;
import settings.FragmentHostActivity;

/**
 * Settings root screen: hosts the main settings list.
 */
public class SettingActivity extends FragmentHostActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_settings;
    }

    @Override
    protected Fragment createFragment() {
        return new MainSettingsFragment();
    }
}
