/*
 * Places a 1x1 air-quality widget the way a launcher does and checks its badge pixel for pixel.
 * The test binds widget 7, runs Widget1x1AQIConfigActivity until its preview badge appears, and
 * taps Create. It then fetches the same air-quality result and redraws the expected bitmap with
 * WeatherWidgetProvider1x1AQI.createAqiBitmap from the widget's size and text sizes. Native
 * graphics mode lets Bitmap.sameAs compare real pixels rather than blank ones.
 */
package mobi.meldalio.weather.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.airquality.AirQualityManager;
import app.airquality2.AirQualityResult;
import app.alerts.PlaceManager;
import app.graphics.DeviceUtils;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.activity.widgetconfig.Widget1x1AQIConfigActivity;
import weather.model.Location2;

/** The 1x1 air-quality widget as a launcher places it: bound, configured, drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWidgetProvider1x1AQITest {

    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void placedWidgetShowsThePlacesAirQualityBadge() {
        TestSupport.savePlace(TestSupport.place("Paris", 48.8566, 2.3522, "Europe/Paris"));
        WidgetTests.onlyProvider(WeatherWidgetProvider1x1AQI.class);
        // The bind gives a width of 70 and a maximum height of 110; the same 110, in dp, sets the
        // expected bitmap's size below.
        WidgetTests.bind(7, WeatherWidgetProvider1x1AQI.class, 70, 110);

        Activity config = Robolectric.buildActivity(Widget1x1AQIConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ImageView preview = config.findViewById(R.id.ivAQI);
        // The preview gets its drawable only once the config screen has loaded air data, so Create
        // is not tapped before that.
        assertTrue(TestSupport.waitFor(() -> preview.getDrawable() != null, 20000));
        config.findViewById(R.id.btnCreate).performClick();
        // RESULT_OK is how a config screen tells the launcher to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).getViewFor(7) != null, 20000));

        // The widget shows the widget place (the current place, first of the places) by default.
        Location2 place = PlaceManager.getInstance().getWidgetPlace();
        // No place was picked on the config screen, so the widget's saved place id must equal the
        // widget place.
        assertEquals(place.getPlaceId(), WeatherWidgetProvider.getWidgetPlaceId(7));
        // A one-element array lets the callback lambda hand its result out of the fetch.
        AirQualityResult[] air = new AirQualityResult[1];
        AirQualityManager.getInstance().fetch(place, (result, fromCache) -> air[0] = result);
        assertTrue(TestSupport.waitFor(() -> air[0] != null, 20000));
        // Both sizes are converted from sp and truncated to int; any difference from what the
        // widget drew would make sameAs fail.
        int titleSize = (int) DeviceUtils.spToPx(app, 14);
        int valueSize = (int) DeviceUtils.spToPx(app, 28);
        // The size is 110 dp rounded to pixels. The text is white on 0x00ffffff, a white with zero
        // alpha, so fully transparent. The primary reading is rounded to an int, for example 42.6
        // gives 43.
        Bitmap expected = WeatherWidgetProvider1x1AQI.createAqiBitmap(app, "AQI", Math.round(DeviceUtils.dpToPx(app, 110)),
                titleSize, valueSize, Color.WHITE, 0x00ffffff, false, air[0].isUsStandard(),
                (int) Math.round(air[0].getCurrent().getPrimary()));
        ImageView badge = shadowOf(manager).getViewFor(7).findViewById(R.id.ivAQI);
        assertNotNull(badge.getDrawable());
        // sameAs checks size, config and every pixel, so a different value, colour or text size
        // all fail here.
        assertTrue(expected.sameAs(((BitmapDrawable) badge.getDrawable()).getBitmap()));
    }
}
