/*
 * Runs the 3x2 weather widget through its life. placeWidget binds widget 7, drives
 * Widget3x2ConfigActivity to pick a place and turn refresh off, taps Create and waits until a
 * temperature shows. The tests then check the saved settings, where each tap leads, how a later
 * settings change redraws the widget, and what a delete does. A last test finds every receiver
 * that takes APPWIDGET_UPDATE and requires each one to draw a widget. Expected texts are rebuilt
 * from TestSupport.forecastOf and WeatherFormatter, so they follow the current weather instead of
 * fixed strings.
 */
package mobi.meldalio.weather.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import app.alerts.WeatherFormatter;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.activity.AlertActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget3x2ConfigActivity;
import weather.model.Location2;
import weather.model.WeatherData;
import widget.WidgetConfig;

/** Home-screen widgets as a launcher drives them: bound, configured, updated, tapped, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherWidgetProviderTest {

    private Application app;
    private AppWidgetManager manager;
    /**
     * The saved Paris place; its id "paris" is what the tests compare and pass to
     * WidgetTests.configure.
     */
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
    public void placedWidgetSavesItsSettingsAndShowsThePlacesTemperature() {
        // Returns only after the widget shows a temperature, so everything asserted below is
        // already drawn.
        Activity config = placeWidget("Paris");

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // The result intent must carry the widget id, 7, back to the launcher.
        assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("paris", WeatherWidgetProvider.getWidgetPlaceId(7));
        // placeWidget unchecked the refresh box, and that choice has to be in the stored config.
        assertFalse(WidgetConfig.load(7).isRefreshButton());
        WeatherData data = TestSupport.forecastOf(paris);
        assertEquals("Paris", shown(R.id.tvTitle));
        assertEquals(WeatherFormatter.getInstance().getTemperatureWithUnit(data.getSlot().getDetail().getTemperature()),
                shown(R.id.tvTemp));
        // GONE, not INVISIBLE: with refresh off the icon takes no room in the layout.
        assertEquals(View.GONE, widget().findViewById(R.id.ivRefresh).getVisibility());
    }

    @Test
    public void widgetOpensItsPlaceAndItsButtonsItsSettingsRefreshAndAlerts() {
        // The stand-in's weather follows place and time: take a place under alerts right now.
        Location2 alerted = paris;
        // The search starts from Paris and then steps through the grid, for example i=1 gives
        // (-15, -163); it stops at the first place whose forecast has alerts.
        for (int i = 0; !hasAlerts(TestSupport.forecastOf(alerted)); i++) {
            assertTrue("no place under alerts", i < 36);
            alerted = TestSupport.place("Place " + i, -45 + 30 * (i % 4), -170 + 40 * (i / 4) + 7 * (i % 4), "UTC");
        }
        // Saved so the config screen's place list can offer it by its city name.
        TestSupport.savePlace(alerted);
        placeWidget(alerted.getCityName());
        WeatherData data = TestSupport.forecastOf(alerted);
        widget().findViewById(R.id.ivAlert).performClick();
        // getNextStartedActivity hands out each started intent once, so each tap below reads its
        // own intent in order.
        Intent alerts = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alerts.getComponent().getClassName());
        // The alert screen must get the whole alert list, as many entries as the forecast has.
        assertEquals(data.getAlerts().size(), alerts.getParcelableArrayListExtra("extra_alerts").size());
        // A tap elsewhere on the widget opens the main screen on its place's page.
        widget().findViewById(R.id.rootView).performClick();
        assertEquals(alerted.getPlaceId(), TestSupport.pageOpenedBy(shadowOf(app).getNextStartedActivity()));

        widget().findViewById(R.id.ivSetting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The settings intent carries widget 7's id, so the config screen edits this widget rather
        // than a new one.
        assertEquals(7, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The settings screen reopens on the saved settings; switching refresh back on redraws.
        Activity config = Robolectric.buildActivity(Widget3x2ConfigActivity.class, settings).setup().get();
        CheckBox refreshBox = config.findViewById(R.id.cbRefresh);
        // Unchecked shows that placeWidget's choice was saved and reloaded.
        assertFalse(refreshBox.isChecked());
        refreshBox.setChecked(true);
        config.findViewById(R.id.btnCreate).performClick();
        // The icon turns VISIBLE only after the redraw that follows Create.
        assertTrue(TestSupport.waitFor(() -> widget().findViewById(R.id.ivRefresh).getVisibility() == View.VISIBLE, 20000));

        widget().findViewById(R.id.ivRefresh).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The refresh tap's broadcast is the last one sent.
        Intent refresh = sent.get(sent.size() - 1);
        // It must be explicit, addressed to the 3x2 provider with widget id 7.
        assertEquals(WeatherWidgetProvider3x2.class.getName(), refresh.getComponent().getClassName());
        assertEquals(7, refresh.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void deletedWidgetForgetsItsSettings() {
        placeWidget("Paris");
        // An explicit DELETED broadcast for widget 7, as the system sends one when the user
        // removes a widget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WeatherWidgetProvider3x2.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // Deletion must drop both the stored config and the place id.
        assertTrue(TestSupport.waitFor(() -> WidgetConfig.load(7) == null, 2000));
        assertNull(WeatherWidgetProvider.getWidgetPlaceId(7));
    }

    @Test
    public void everyDeclaredProviderDrawsItsWidget() {
        List<BroadcastReceiver> providers = new ArrayList<>();
        // Collects every registered receiver whose filter takes APPWIDGET_UPDATE, which are the
        // widget providers.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                providers.add(w.broadcastReceiver);
            }
        }
        // More than ten guards against the filter matching nothing and the test passing empty.
        assertTrue(providers.size() > 10);
        for (int id = 0; id < providers.size(); id++) {
            BroadcastReceiver provider = providers.get(id);
            // Ids from 100 upward stay clear of 7, and every provider gets the same 250 by 180
            // size.
            WidgetTests.bind(100 + id, provider.getClass(), 250, 180);
            WidgetTests.configure(100 + id, "paris");
            // Delivered to the provider alone, as Android delivers an explicit broadcast.
            provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(new ComponentName(app, provider.getClass()))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{100 + id}));
        }
        // The result is ignored; the assertions below name the first provider that failed to draw.
        TestSupport.waitFor(() -> {
            for (int id = 0; id < providers.size(); id++) {
                if (shadowOf(manager).getViewFor(100 + id) == null) {
                    return false;
                }
            }
            return true;
        }, 30000);
        for (int id = 0; id < providers.size(); id++) {
            // The message is the provider's simple class name, so a failure says which widget
            // stayed blank.
            assertNotNull(providers.get(id).getClass().getSimpleName(), shadowOf(manager).getViewFor(100 + id));
        }
    }

    /**
     * The launcher binds widget 7 of the 3x2 provider and opens its config screen; the user picks
     * the place, switches the refresh button off and taps Create.
     */
    private Activity placeWidget(String placeName) {
        // Only the 3x2 provider stays registered, so its updates reach no other provider.
        WidgetTests.onlyProvider(WeatherWidgetProvider3x2.class);
        WidgetTests.bind(7, WeatherWidgetProvider3x2.class, 250, 180);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Activity config = Robolectric.buildActivity(Widget3x2ConfigActivity.class, configure).setup().get();
        // Opens the place dialog that WidgetTests.pick then taps by name.
        config.findViewById(R.id.itemLocation).performClick();
        WidgetTests.pick(placeName);
        // The loading view goes away once the chosen place's data has loaded; Create must wait for
        // that.
        assertTrue(TestSupport.waitFor(() -> config.findViewById(R.id.widgetLoading).getVisibility() == View.GONE, 20000));
        ((CheckBox) config.findViewById(R.id.cbRefresh)).setChecked(false);
        config.findViewById(R.id.btnCreate).performClick();
        // Both null and empty text count as not drawn yet.
        assertTrue(TestSupport.waitFor(() -> shown(R.id.tvTemp) != null && !shown(R.id.tvTemp).isEmpty(), 20000));
        return config;
    }

    private static boolean hasAlerts(WeatherData data) {
        return data.getAlerts() != null && !data.getAlerts().isEmpty();
    }

    private View widget() {
        return shadowOf(manager).getViewFor(7);
    }

    private String shown(int viewId) {
        // Returns null until the widget is drawn, and never throws, so waitFor can poll it.
        TextView view = widget() == null ? null : widget().findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }
}
