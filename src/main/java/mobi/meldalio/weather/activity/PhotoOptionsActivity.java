/*
 * Hosts the photo options settings screen, giving the fragment host base class its title string
 * and a new PhotoOptionsFragment.
 */
package mobi.meldalio.weather.activity;

import android.app.Fragment;

import mobi.meldalio.weather.R;

import unnamed.PhotoOptionsFragment;
import settings.FragmentHostActivity;

public class PhotoOptionsActivity extends FragmentHostActivity {

    public PhotoOptionsActivity() {
    }

    @Override
    public final int getTitleResId() {
        return R.string.settings_photos;
    }

    @Override
    public final Fragment createFragment() {
        return new PhotoOptionsFragment();
    }
}
