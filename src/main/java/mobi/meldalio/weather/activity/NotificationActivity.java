/*
 * Shows the ongoing notification settings fragment in the shared settings layout under the
 * notification title; FragmentHostActivity does the hosting from the three values returned here.
 */
package mobi.meldalio.weather.activity;

import android.app.Fragment;

import app.settings.OnGoingNotificationSettingsFragment;
import mobi.meldalio.weather.R;
import settings.FragmentHostActivity;

/**
 * Notification screen: hosts the ongoing bar notification settings.
 */
public class NotificationActivity extends FragmentHostActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.notification;
    }

    @Override
    protected Fragment createFragment() {
        return new OnGoingNotificationSettingsFragment();
    }
}
