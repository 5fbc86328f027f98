package mobi.meldalio.weather.activity;

import android.app.Fragment;

import base.BaseFragmentActivity;
import fragment.AlertSettingFragment;
import mobi.meldalio.weather.R;

/**
 * Screen that hosts the alert settings; the base activity supplies layout, title and fragment
 * through these overrides.
 */
public class AlertSettingActivity extends BaseFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.alert_setting_activity;
    }

    @Override
    protected int getTitleId() {
        return R.string.alerts;
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected Fragment createFragment() {
        // Returns a new fragment on each call.
        return new AlertSettingFragment();
    }
}
