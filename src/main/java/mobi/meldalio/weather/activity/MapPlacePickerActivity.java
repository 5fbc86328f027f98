/*
 * Turns typed coordinates into a named place and hands it back as the activity result. onCreate
 * fills the two fields from the current place and sets the button to call pick. pick parses and
 * range-checks the text, shows progress and asks PlaceManager to resolve the address. The callback
 * builds a Location2 whose id comes from the rounded coordinates, saves it unless only a pick was
 * asked for, and returns it. While a lookup is pending, showProgress keeps the button disabled.
 */
package mobi.meldalio.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.alerts.PlaceDatabase;
import app.alerts.PlaceManager;
import mobi.meldalio.weather.R;
import weather.model.Location2;

/**
 * Picks a place by its point. Google Maps can't run here, so this stand-in for the map takes the
 * point as typed latitude and longitude (starting at the current place), names it through the
 * reverse lookups and answers RESULT_OK with the place under "extra_placeinfo". With "pickOnly"
 * the place is only handed back; otherwise it is also saved to the place list.
 */
public class MapPlacePickerActivity extends AppCompatActivity {

    private EditText latitudeView;
    private EditText longitudeView;
    private View progress;
    private View pickButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_place_picker_activity);
        latitudeView = findViewById(R.id.etLatitude);
        longitudeView = findViewById(R.id.etLongitude);
        progress = findViewById(R.id.progress);
        pickButton = findViewById(R.id.btn);

        // Prefill is skipped when there is no current place or it has no coordinates; the fields
        // then keep whatever the layout gives them.
        Location2 current = PlaceManager.getInstance().getCurrentPlace();
        if (current != null && current.hasCoordinates()) {
            // Locale.ENGLISH keeps the decimal point a dot, so Double.parseDouble in pick can read
            // the prefilled text back; four places, e.g. 59.91234 shows as 59.9123.
            latitudeView.setText(String.format(Locale.ENGLISH, "%.4f", current.getLatitude()));
            longitudeView.setText(String.format(Locale.ENGLISH, "%.4f", current.getLongitude()));
        }
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
    }

    private void pick() {
        // Final so the address callback below can read them.
        final double lat;
        final double lon;
        try {
            lat = Double.parseDouble(latitudeView.getText().toString().trim());
            lon = Double.parseDouble(longitudeView.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.invalid_coordinates, Toast.LENGTH_LONG).show();
            return;
        }
        // The bounds are inclusive: 90 and -180 pass, 90.0001 fails.
        if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
            Toast.makeText(this, R.string.invalid_coordinates, Toast.LENGTH_LONG).show();
            return;
        }
        // The button stays disabled until the callback, so repeated taps cannot start parallel
        // lookups.
        showProgress(true);
        PlaceManager.getInstance().fetchAddress(new PlaceManager.AddressCallback() {
            @Override
            public void onAddressResolved(String cityName, String countryCode, String timeZone) {
                // The lookup can finish after the user has left, and a finishing activity is not
                // touched further.
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                // An empty city name counts as a failed lookup; the screen stays open so the user
                // can retry.
                if (TextUtils.isEmpty(cityName)) {
                    Toast.makeText(MapPlacePickerActivity.this, R.string.oops_summary, Toast.LENGTH_SHORT).show();
                    return;
                }
                Location2 place = new Location2();
                // The id is the coordinates at four decimals, e.g. 59.91234 and 10.75 give
                // "59.9123_10.7500", so two picks that round to the same point share an id.
                place.setPlaceId(String.format(Locale.ENGLISH, "%.4f_%.4f", lat, lon));
                place.setLatitude(lat);
                place.setLongitude(lon);
                place.setCityName(cityName);
                place.setCountryCode(countryCode);
                place.setTimeZone(timeZone);
                if (!getIntent().getBooleanExtra("pickOnly", false)) {
                    // The rounded id serves as the duplicate check: a point already saved ends
                    // with a toast and no result, and the screen stays open.
                    if (PlaceDatabase.getInstance().getPlace(place.getPlaceId()) != null) {
                        Toast.makeText(MapPlacePickerActivity.this, R.string.exists_place, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The place is written to the database first and then added to PlaceManager's
                    // list.
                    PlaceDatabase.getInstance().savePlace(place);
                    PlaceManager.getInstance().addPlace(place);
                }
                Intent result = new Intent();
                result.putExtra("extra_placeinfo", place);
                setResult(RESULT_OK, result);
                finish();
            }
        }, lat, lon);
    }

    private void showProgress(boolean shown) {
        progress.setVisibility(shown ? View.VISIBLE : View.GONE);
        pickButton.setEnabled(!shown);
    }
}
