/*
 * Lets the user confirm a found place before adding it. start puts the place in the intent and
 * uses startActivityForResult or a new task depending on the kind of context. onCreate fills in
 * the name, country, coordinates and time zone. The button saves the place to PlaceDatabase and
 * PlaceManager, then returns it.
 */
package mobi.meldalio.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.alerts.PlaceManager;
import app.alerts.PlaceDatabase;
import mobi.meldalio.weather.R;
import weather.model.Location2;

/**
 * Shows a found place (name, country, coordinates and time zone) before it is added. "Add" saves
 * it to the place list and answers RESULT_OK with the place under "extra_placeinfo"; started from
 * an activity, the answer comes back under request 100.
 */
public class PreviewActivity extends AppCompatActivity {

    public static void start(Context context, Location2 place) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("extra_placeinfo", place);
        // Only an activity can receive a result. Other contexts start the screen in a new task,
        // which startActivity needs outside an activity, and there no caller gets the answer.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 100);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private Location2 place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);
        place = getIntent().getParcelableExtra("extra_placeinfo");
        // Without a place there is nothing to show, so the screen closes before any view is
        // filled.
        if (place == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvPlace)).setText(place.getCityName());
        // An empty country code leaves the country blank; otherwise a Locale holding only that
        // country gives its name in the device's language, e.g. "FR" shows as France in an English
        // locale.
        String code = place.getCountryCode();
        ((TextView) findViewById(R.id.tvCountry)).setText(TextUtils.isEmpty(code) ? "" : new Locale("", code).getDisplayCountry());
        ((TextView) findViewById(R.id.tvTime)).setText(getString(R.string.place_coordinates, place.getLatitude(), place.getLongitude())
                + "  " + place.resolveTimeZone());
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the place to the database, then adds it to PlaceManager's list, before the
                // result is set.
                PlaceDatabase.getInstance().savePlace(place);
                PlaceManager.getInstance().addPlace(place);
                Intent result = new Intent();
                result.putExtra("extra_placeinfo", place);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
