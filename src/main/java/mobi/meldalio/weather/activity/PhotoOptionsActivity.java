package mobi.meldalio.weather.activity;

import android.app.Fragment;

import mobi.meldalio.weather.R;

import unnamed.PhotoOptionsFragment;
import unnamed.SettingsActivity;

/**
 * Photo settings screen. It has no getLayoutId override, so it keeps the inherited layout.
 */
public class PhotoOptionsActivity extends SettingsActivity {

    public PhotoOptionsActivity() {
        super(0);
    }

    @Override
    public final int getTitleId() {
        return R.string.settings_photos;
    }

    @Override
    public final Fragment createFragment() {
        return new PhotoOptionsFragment();
    }
}
