/*
 * Plugs the alerts settings screen into FragmentHostActivity by supplying its layout, its title
 * string and an AlertSettingFragment to host.
 */
package mobi.meldalio.weather.activity;

import android.app.Fragment;

import fragment.AlertSettingFragment;
import mobi.meldalio.weather.R;
import settings.FragmentHostActivity;

public class AlertSettingActivity extends FragmentHostActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.alert_setting_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.alerts;
    }

    @Override
    protected void initViews() {
        // Adds no views of its own, so the base class setup runs unchanged.
        super.initViews();
    }

    @Override
    protected Fragment createFragment() {
        // Each call returns a new fragment instance.
        return new AlertSettingFragment();
    }
}
