/*
 * Hosts one notification settings screen chosen by the "extraType" intent extra; the same value
 * picks the title and is handed to NotificationSettingsFragment as its "type" argument.
 */
package mobi.meldalio.weather.activity;

import android.app.Fragment;
import android.os.Bundle;

import mobi.meldalio.weather.R;

import unnamed.NotificationSettingsFragment;
import settings.FragmentHostActivity;

public class NotificationSubSettingsActivity extends FragmentHostActivity {

    public static final int DEFAULT_TYPE = 0;

    public NotificationSubSettingsActivity() {
    }

    @Override
    public final int getLayoutId() {
        return R.layout.ongoing_setting_activity;
    }

    @Override
    public final int getTitleResId() {
        int type = getIntent().getIntExtra("extraType", DEFAULT_TYPE);
        // Type 1 shows the rain/snow title and 2 the pollen title; 0, a missing extra or any other
        // value shows the daily notification title.
        switch (type) {
            case 1:
                return R.string.notification_rain_snow;
            case 2:
                return R.string.notification_pollen;
            default:
                return R.string.daily_notification;
        }
    }

    @Override
    public final Fragment createFragment() {
        int type = getIntent().getIntExtra("extraType", DEFAULT_TYPE);
        Fragment fragment = new NotificationSettingsFragment();
        Bundle bundle = new Bundle();
        // The raw extra is passed on unchanged, so the fragment sees the same type that chose the
        // title, even values not matched above.
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
