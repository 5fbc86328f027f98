/*
 * Hosts one androidx fragment: the layout comes from base_content_acitivty, and setupListeners
 * puts the fragment from createFragment into the content container, replacing whatever is there.
 */
package settings;

import androidx.fragment.app.Fragment;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.BaseActivity;

public abstract class SupportFragmentHostActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.base_content_acitivty;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setupListeners() {
        // Each call builds a new fragment through the support fragment manager; commit schedules
        // the transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, createFragment()).commit();
    }

    protected abstract Fragment createFragment();
}
