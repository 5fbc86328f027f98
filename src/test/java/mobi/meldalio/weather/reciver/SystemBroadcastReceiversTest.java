/*
 * Sends system broadcasts to the app and checks what follows. A connectivity change redraws a
 * placed widget only while background data is allowed, a locale change redraws it, and swiping one
 * of two severe-alert notifications removes only that one. A redraw is seen as AppWidgetManager's
 * shadow holding a view for widget 7, which placeUndrawnWidget leaves empty. setUp starts only the
 * servers, and tearDown resets the singletons after each test.
 */
package mobi.meldalio.weather.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.alerts.WeatherAlertNotifier;
import app.alerts.WeatherFormatter;
import mobi.meldalio.weather.TestSupport;
import weather.model.Location2;
import weather.model.WeatherData;

/** Receivers the system drives: connectivity and locale changes redraw widgets; a swiped severe alert is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastReceiversTest {

    private Application app;
    /**
     * Its shadow's getViewFor(7) is how every widget test here tells whether widget 7 has been
     * drawn.
     */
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
    public void networkChangeRedrawsWidgetsOnlyWhileBackgroundDataIsAllowed() {
        placeUndrawnWidget();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // RESTRICT_BACKGROUND_STATUS_ENABLED means background data is blocked for the app (Data
        // Saver), so a connectivity change must leave the widget undrawn.
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // assertFalse holds only if no view appears during the whole 3 seconds.
        assertFalse(TestSupport.waitFor(() -> shadowOf(manager).getViewFor(7) != null, 3000));

        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once the restriction is lifted, the same broadcast must draw the widget; 20 seconds
        // allow for the weather fetch.
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).getViewFor(7) != null, 20000));
    }

    @Test
    public void localeChangeRedrawsWidgets() {
        placeUndrawnWidget();
        // The locale change needs no other setup to trigger a redraw.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).getViewFor(7) != null, 20000));
    }

    @Test
    public void swipedSevereAlertIsCancelledAndTheOthersStay() throws Exception {
        // The stand-in's weather follows place and time: take two places under a warning right now.
        List<Location2> warned = new ArrayList<>();
        // i rises until two warned places are found; the assertion below stops the loop after 36
        // tries.
        for (int i = 0; warned.size() < 2; i++) {
            // Failing here means fewer than two of the 36 grid points are under a warning in the
            // current weather.
            assertTrue("no two places under a warning", i < 36);
            // Latitude cycles -45, -15, 15, 45 with i % 4; longitude moves 40 per group of four
            // plus 7 per latitude step. For example i=5 gives (-15, -123) and i=35 gives (45,
            // 171).
            Location2 place = TestSupport.place("Place " + i, -45 + 30 * (i % 4), -170 + 40 * (i / 4) + 7 * (i % 4), "UTC");
            WeatherData data = TestSupport.forecastOf(place);
            // A place counts only when it has a non-empty alert list that the formatter does not
            // judge to hold no warnings.
            if (data.getAlerts() != null && !data.getAlerts().isEmpty()
                    && !WeatherFormatter.getInstance().hasNoWarnings(data.getAlerts())) {
                warned.add(place);
                // Posted at once, so each warned place gets exactly one notification.
                WeatherAlertNotifier.showSevereAlert(app, place, data);
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly two: one for each warned place and nothing else.
        assertEquals(2, shown.size());

        // Sending the deleteIntent does what a swipe does on a device.
        shown.get(0).deleteIntent.send();
        assertTrue(TestSupport.waitFor(() -> shadowOf(notifications).size() == 1, 5000));
        // The notification left must be the second one, matched by its title.
        assertEquals(shown.get(1).extras.getString(Notification.EXTRA_TITLE),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * A configured 2x1 widget of a saved place, bound but not drawn yet. Robolectric hands an
     * explicit update to every provider: only the 2x1 one stays.
     */
    private void placeUndrawnWidget() {
        // Only the 2x1 provider stays registered, so updates reach only the widget under test.
        WidgetTests.onlyProvider(WeatherWidgetProvider2x1Info.class);
        TestSupport.savePlace(TestSupport.place("Paris", 48.8566, 2.3522, "Europe/Paris"));
        // Without this flag bindAppWidgetIdIfAllowed returns false and the assertion below fails.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        assertTrue(manager.bindAppWidgetIdIfAllowed(7, new ComponentName(app, WeatherWidgetProvider2x1Info.class)));
        // Writes the settings and the place directly and skips the config screen, so the widget is
        // configured but nothing has drawn it yet.
        WidgetTests.configure(7, "paris");
    }
}
