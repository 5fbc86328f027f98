/*
 * Records any change to the stock-photos switch and, when the screen closes for good, reloads the
 * app so the pages are rebuilt with the new setting.
 */
package unnamed;

import android.preference.Preference;

import app.settings.PreferenceBaseFragment;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.SplashActivity;

/**
 * Photo settings: whether the weather pages and the place list show weather photos. The pages
 * build their cards once, so a change reloads the app when the screen closes.
 */
public class PhotoOptionsFragment extends PreferenceBaseFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Set by any change, even one switched back, since only the change event is seen.
     */
    private boolean changed;

    @Override
    protected int getPreferencesResId() {
        return R.xml.photo_options;
    }

    @Override
    protected void bindPreferences() {
        findPreference("prefStockPhotos").setOnPreferenceChangeListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        changed = true;
        return true;
    }

    @Override
    public void onDestroy() {
        // isFinishing keeps a rotation or other recreation from reloading; only a real close does.
        if (changed && activity.isFinishing()) {
            SplashActivity.reloadApp(context);
        }
        super.onDestroy();
    }
}
