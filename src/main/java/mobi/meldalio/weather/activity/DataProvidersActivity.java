/*
 * Hosts the data providers settings screen; the fragment host base class takes its layout, title
 * string and a new DataProvidersFragment from these three overrides.
 */
package mobi.meldalio.weather.activity;

import android.app.Fragment;

import mobi.meldalio.weather.R;

import unnamed.DataProvidersFragment;
import settings.FragmentHostActivity;

public class DataProvidersActivity extends FragmentHostActivity {

    public DataProvidersActivity() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    public final int getTitleResId() {
        return R.string.data_providers;
    }

    @Override
    public final Fragment createFragment() {
        return new DataProvidersFragment();
    }
}
