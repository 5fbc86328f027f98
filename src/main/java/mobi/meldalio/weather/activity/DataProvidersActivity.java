package mobi.meldalio.weather.activity;

import android.app.Fragment;

import mobi.meldalio.weather.R;

import unnamed.DataProvidersFragment;
import unnamed.SettingsActivity;

/**
 * Data provider settings screen. It uses the shared settings layout and hosts a
 * DataProvidersFragment.
 */
public class DataProvidersActivity extends SettingsActivity {

    public DataProvidersActivity() {
        super(0);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    public final int getTitleId() {
        return R.string.data_providers;
    }

    @Override
    public final Fragment createFragment() {
        return new DataProvidersFragment(0);
    }
}
