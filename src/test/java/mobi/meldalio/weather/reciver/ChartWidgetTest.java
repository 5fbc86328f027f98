/*
 * Runs the 4x2 precipitation chart widget with native graphics from binding, through its config
 * screen, to its drawn chart. It compares the chart pixel for pixel with the bitmap the provider's
 * own dew point builder makes from the same forecast, size, colour and text size. It then scans
 * the chart for the dew point stroke colour to check that the line really varies.
 */
package mobi.meldalio.weather.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2ChartConfigActivity;
import weather.model.Location2;

/** The 4x2 chart widget as a launcher places it: bound, its chart picked on its config screen, drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartWidgetTest {

    private Application app;
    private AppWidgetManager manager;
    /**
     * Saved in setUp and reused as the forecast source for the expected bitmap.
     */
    private Location2 paris;

    @Before
    public void setUp() {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // Saved before the config screen opens so its place picker can offer Paris.
        paris = TestSupport.savePlace(TestSupport.place("Paris", 48.8566, 2.3522, "Europe/Paris"));
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void placedWidgetDrawsThePlacesChartOfTheChosenFeature() {
        WidgetTests.onlyProvider(WeatherWidgetProvider4x2PrecipChart.class);
        // Widget id 9 ties together this binding, the config intent and the lookup in widget().
        WidgetTests.bind(9, WeatherWidgetProvider4x2PrecipChart.class, 250, 180);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9);
        Activity config = Robolectric.buildActivity(Widget4x2ChartConfigActivity.class, configure).setup().get();
        config.findViewById(R.id.itemLocation).performClick();
        WidgetTests.pick("Paris");
        // Loading must finish for the picked place before the feature is chosen; polls up to 20000
        // ms.
        assertTrue(TestSupport.waitFor(() -> config.findViewById(R.id.widgetLoading).getVisibility() == View.GONE, 20000));
        config.findViewById(R.id.itemWidgetWeatherType).performClick();
        WidgetTests.pick("Dew point");
        assertEquals("Dew point", ((TextView) config.findViewById(R.id.tvWeatherType)).getText().toString());
        config.findViewById(R.id.btnCreate).performClick();
        // RESULT_OK shows the config screen accepted the choices and finished as a launcher
        // expects.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        // widget() is null until the manager holds a view, and the chart drawable appears only
        // once drawing is done.
        assertTrue(TestSupport.waitFor(() -> widget() != null && ((ImageView) widget().findViewById(R.id.ivChart)).getDrawable() != null, 20000));
        TextView title = widget().findViewById(R.id.tvTileChart);
        assertEquals("Dew point", title.getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget().findViewById(R.id.ivChart)).getDrawable()).getBitmap();
        // The chart of the place's hourly dew points, as the widget's own chart builder draws it.
        Bitmap expected = WeatherWidgetProvider4x2PrecipChart.createDewpointBitmap(app, shown.getWidth(), shown.getHeight(),
                TestSupport.forecastOf(paris), paris, title.getCurrentTextColor(), Math.round(title.getTextSize()));
        // sameAs needs equal dimensions, config and every pixel.
        assertTrue(expected.sameAs(shown));
        // Its line follows the hours' dew points: it rises and falls over more rows than its thickness.
        int line = ContextCompat.getColor(app, R.color.dewpoint_color_stroke);
        // Starting at height and -1 means that with no stroke pixel found, bottom - top is
        // negative and the check fails; for height 180 that is -1 - 180 = -181.
        int top = shown.getHeight();
        int bottom = -1;
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (shown.getPixel(x, y) == line) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // A flat line covers only about its own thickness in rows; with a thickness of 3 px the
        // stroke must span more than 12 rows.
        assertTrue(top + " to " + bottom, bottom - top > 4 * app.getResources().getDimensionPixelSize(R.dimen.precipitation_thickness_size));
    }

    private View widget() {
        // Returns null until the widget has been drawn, which is why callers poll it.
        return shadowOf(manager).getViewFor(9);
    }
}
