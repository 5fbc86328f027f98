package mobi.meldalio.weather.activity;

import android.app.Fragment;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.fragment.WidgetClickFragment;

/**
 * Screen hosting the fragment that sets what tapping a widget does.
 */
public class WidgetClickActivity extends BaseFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new WidgetClickFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.click_on_widget);
    }
}
