/*
 * Shows the prompt layout and wires its button to the system location settings screen. The enabled
 * check runs in onResume, so it runs on first display and again each time the user returns from
 * the settings.
 */
package mobi.meldalio.weather.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util2.PlaceLocator;
import mobi.meldalio.weather.R;

/**
 * Asks the user to turn location on and opens the system's location settings. It closes with
 * RESULT_OK as soon as location is on again; the caller checks the state itself on return.
 */
public class LocationDisableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_disable_activity);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a device with no such settings screen, the tap does nothing instead of
                // crashing.
                try {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If location is already on when the screen first resumes, it closes before the user has
        // to act.
        if (PlaceLocator.isLocationEnabled(this)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
