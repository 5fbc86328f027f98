/*
 * Hosts WidgetClickFragment under the click_on_widget title through FragmentHostActivity's
 * createFragment and getTitleResId hooks.
 */
package mobi.meldalio.weather.activity;

import android.app.Fragment;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.fragment.WidgetClickFragment;
import settings.FragmentHostActivity;

public class WidgetClickActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new WidgetClickFragment();
    }

    @Override
    protected int getTitleResId() {
        return R.string.click_on_widget;
    }
}
