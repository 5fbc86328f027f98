/*
 * Hosts one framework fragment: the layout comes from widget_setting_activity, and setupListeners
 * puts the fragment from createFragment into the content container, replacing whatever is there.
 */
package settings;

import android.app.Fragment;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.BaseActivity;

public abstract class FragmentHostActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_setting_activity;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setupListeners() {
        // Each call builds a new fragment; commit schedules the transaction rather than running it
        // at once.
        getFragmentManager().beginTransaction().replace(R.id.content, createFragment()).commit();
    }

    protected abstract Fragment createFragment();
}
