/*
 * Puts a LocationPermissionFragment in the activity's content area.
 */
package mobi.meldalio.weather.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mobi.meldalio.weather.fragment.LocationPermissionFragment;

/**
 * Hosts the location permission step; the fragment closes the screen once a permission is held.
 */
public class LocationPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so adding a new
        // one here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LocationPermissionFragment())
                    .commit();
        }
    }
}
