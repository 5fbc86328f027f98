package mobi.meldalio.weather.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import app.alerts.WeatherFormatter;
import app.util2.WeatherClient;
import app.weather.model.TileTimeline;
import app.weather.tiles.RainViewerLayer;
import app.weather.tiles.WeatherMapType;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.MapActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2HtcConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2RadarConfigActivity;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;
import widget.WidgetConfig;

/** The 4x2 clock widget with the split clock (both its looks draw alike) and the radar widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockAndRadarWidgetsTest {

    private Application app;
    private AppWidgetManager manager;
    private Location2 paris;

    @Before
    public void setUp() {
        TestSupport.startServers();
        TestSupport.startWorkManager();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        paris = TestSupport.savePlace(TestSupport.place("Paris", 48.8566, 2.3522, "Europe/Paris"));
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void clockWidgetShowsThePlacesForecast() {
        Activity config = configure(WeatherWidgetProvider4x2Htc.class, Widget4x2HtcConfigActivity.class);
        // Create is pressed only after the place's data has loaded, polling up to 20000 ms.
        assertTrue(TestSupport.waitFor(() -> config.findViewById(R.id.widgetLoading).getVisibility() == View.GONE, 20000));
        config.findViewById(R.id.btnCreate).performClick();

        WeatherData data = TestSupport.forecastOf(paris);
        // Today is found in Paris's own time zone, so max and min belong to the local day.
        Reading today = data.getForecast().findReading(paris.resolveTimeZone());
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        String temperature = formatter.getTemperatureWithUnit(data.getSlot().getDetail().getTemperature());
        // The expected text is fixed before waiting; shown returns null until drawn, and equals on
        // null is false, so polling continues.
        assertTrue(TestSupport.waitFor(() -> temperature.equals(shown(R.id.tvTemp)), 20000));
        assertEquals("Paris", shown(R.id.tvPlace));
        assertEquals(formatter.getTemperatureValueText(today.getTemperatureMax()), shown(R.id.tvTempMax));
        assertEquals(formatter.getTemperatureValueText(today.getTemperatureMin()), shown(R.id.tvTempMin));
        assertEquals(formatter.getTemperatureSummary(data.getSlot().getDetail()), shown(R.id.tvSummary));
    }

    @Test
    public void radarWidgetShowsTheRadarTileOfThePlaceInTheChosenTheme() throws Exception {
        Activity config = configure(WeatherWidgetProvider4x2Radar.class, Widget4x2RadarConfigActivity.class);
        config.findViewById(R.id.itemTheme).performClick();
        WidgetTests.pick(app.getString(R.string.theme), app.getString(R.string.theme_dark));
        assertEquals(app.getString(R.string.theme_dark), ((TextView) config.findViewById(R.id.tvTheme)).getText().toString());
        config.findViewById(R.id.btnCreate).performClick();
        // Picking the dark theme is saved for widget 7 as theme value 1.
        assertEquals(1, WidgetConfig.load(7).theme);

        // The latest radar frame's tile that holds Paris at zoom 6, as the stand-in serves it.
        int expected = CompletableFuture.supplyAsync(() -> {
            TileTimeline timeline = RainViewerLayer.getInstance().buildTimeline(WeatherMapType.RADAR);
            // The index pastCount - 1 selects the latest past frame; with 13 past frames that is
            // index 12.
            URL url = RainViewerLayer.getInstance().createTileProvider(timeline, WeatherMapType.RADAR, timeline.getPastCount() - 1)
                    .getTileUrl(32, 22, 6);
            // The tile URL goes through WeatherClient.resolve before opening, as the app's client
            // resolves it.
            try (InputStream in = new URL(WeatherClient.resolve(url.toString())).openStream()) {
                Bitmap tile = BitmapFactory.decodeStream(in);
                // This tile pixel is compared below with the centre pixel of the widget's radar
                // image.
                return tile.getPixel(128, 128);
            } catch (Exception e) {
                // The supplier cannot throw checked exceptions, so they are wrapped; get() then
                // rethrows them wrapped in ExecutionException, which the test declares.
                throw new IllegalStateException(e);
            }
        }).get();
        assertTrue(TestSupport.waitFor(() -> radarImage() != null, 20000));
        Bitmap image = radarImage();
        // Compared as hex strings so a failure prints readable colours.
        assertEquals(Integer.toHexString(expected), Integer.toHexString(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)));

        // A tap on the radar opens the map of the widget's place, from a new main screen and from one running.
        shadowOf(manager).getViewFor(7).findViewById(R.id.ivRadar).performClick();
        // The intent the tap started is replayed into a new MainActivity, as the system would
        // deliver it.
        Intent tap = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // Each pass reads the next activity MainActivity started; newIntent at the end of the
        // first pass delivers the tap again to the running activity for the second pass.
        for (int i = 0; i < 2; i++) {
            Intent map = shadowOf(main.get()).getNextStartedActivity();
            while (map.getComponent() == null) {
                map = shadowOf(main.get()).getNextStartedActivity();   // the notification permission's prompt
            }
            assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
            // The map must get the widget's own place, matched by place id.
            assertEquals(paris.getPlaceId(), map.<Location2>getParcelableExtra("extra_placeinfo").getPlaceId());
            main.newIntent(tap);
        }
    }

    /**
     * The launcher binds widget 7 of the provider alone and opens its config screen, where the user
     * picks Paris.
     */
    private Activity configure(Class<?> provider, Class<? extends Activity> configActivity) {
        WidgetTests.onlyProvider(provider);
        // Widget 7 is bound at 250 by 180 before its config screen opens, as a launcher does.
        WidgetTests.bind(7, provider, 250, 180);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity config = Robolectric.buildActivity(configActivity, configure).setup().get();
        config.findViewById(R.id.itemLocation).performClick();
        // The two-argument pick names the dialog title as well as the entry.
        WidgetTests.pick(app.getString(R.string.widget_location), "Paris");
        return config;
    }

    private String shown(int viewId) {
        View widget = shadowOf(manager).getViewFor(7);
        // Either the widget view or the text view may be missing yet; both give null.
        TextView view = widget == null ? null : widget.findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }

    private Bitmap radarImage() {
        View widget = shadowOf(manager).getViewFor(7);
        ImageView view = widget == null ? null : widget.findViewById(R.id.ivRadar);
        // Any drawable that is not a BitmapDrawable counts as not yet drawn, so waitFor keeps
        // polling.
        return view == null || !(view.getDrawable() instanceof BitmapDrawable) ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
