/*
 * Drives the alert list screen through its two ways in: the main page's alert sign and the
 * notification posted by WeatherAlertNotifier. Every test first calls placeUnderWarning, which
 * scans a grid of points until one's loaded forecast carries a warning and leaves that forecast in
 * the static field found. Tests must therefore read found only after that call. The list's row
 * count, row labels, detail dialog and toolbar title are checked against that forecast's alerts,
 * and back navigation is checked separately for each way in.
 */
package mobi.meldalio.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import app.alerts.WeatherAlertNotifier;
import app.alerts.WeatherFormatter;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.WeatherPage;
import weather.model.Alert;
import weather.model.Location2;
import weather.model.WeatherData;

/** The alerts of a place: from the drawer's alert sign, and from the severe-alert notification. */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    @After
    public void tearDown() {
        // Runs after every test so that singleton state set up by one test does not carry into the
        // next, which matters because found and the place scan are repeated per test.
        TestSupport.resetSingletons();
    }

    /** The forecast of the place found below. */
    private static WeatherData found;

    /**
     * The stand-ins' weather follows place and time, so a place under a warning is looked for:
     * points around the world in turn, each with its forecast as the app loads it.
     */
    private static Location2 placeUnderWarning() {
        // Latitudes -35 to 55 in steps of 10 (10 values) crossed with longitudes -120 to 150 in
        // steps of 30 (10 values), so at most 100 forecasts are loaded and the first match wins.
        for (int lat = -35; lat <= 55; lat += 10) {
            for (int lon = -120; lon <= 150; lon += 30) {
                Location2 place = WeatherPage.place("Point " + lat + "," + lon, lat, lon, "UTC", "");
                // Assigned on every try, so when the method returns normally found holds the
                // returned place's forecast; when it throws, found holds the last point's
                // forecast.
                found = WeatherPage.forecast(place);
                // A null forecast or a null alert list counts as no warning and moves on, rather
                // than failing the scan.
                ArrayList<Alert> alerts = found == null ? null : found.getAlerts();
                // A non-empty list is not enough: hasNoWarnings may still judge the alerts to hold
                // no warning, so both conditions must pass.
                if (alerts != null && !alerts.isEmpty() && !WeatherFormatter.getInstance().hasNoWarnings(alerts)) {
                    return place;
                }
            }
        }
        // Fails the calling test instead of returning null, so callers use the place and found
        // without null checks.
        throw new AssertionError("no place under a warning");
    }

    @Test
    public void drawerAlertSignListsTheAlertsAndATapShowsOne() {
        Location2 place = placeUnderWarning();
        ArrayList<Alert> alerts = found.getAlerts();
        MainActivity main = WeatherPage.open(place);
        View sign = main.findViewById(R.id.ivAlert);
        // The sign may become visible only after the page has finished loading, so the check polls
        // for up to five seconds before clicking.
        assertTrue(TestSupport.waitFor(() -> sign.getVisibility() == View.VISIBLE, 5000));
        sign.performClick();
        // The click only records the intent MainActivity starts; the alert screen is then built by
        // hand from that recorded intent.
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ListView list = screen.findViewById(R.id.listAlert);
        assertEquals(alerts.size(), list.getAdapter().getCount());
        // Row 0 is built straight from the adapter instead of from laid-out children, so no
        // measure or layout pass is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(alerts.get(0).getAlertId(), ((TextView) row.findViewById(R.id.tvAlert)).getText().toString());
        assertEquals(screen.getString(R.string.severe_alerts_for, place.getCityName()), screen.mToolbar.getTitle().toString());

        // Clicking row 0 opens a dialog whose title is that alert's id and whose message is its
        // area.
        list.performItemClick(row, 0, 0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(alerts.get(0).getAlertId(), dialog.getTitle().toString());
        assertEquals(alerts.get(0).getArea(), dialog.getMessage().toString());

        // Opened in the app, back just closes the list.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void severeAlertNotificationOpensTheAlertsAndBackGoesToThePlace() throws Exception {
        Location2 place = placeUnderWarning();
        Context context = RuntimeEnvironment.getApplication();
        // As the periodic refresh does with a place's new forecast.
        WeatherAlertNotifier.showSevereAlert(context, place, found);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; the count check at the end confirms there is
        // exactly one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The pending intent's saved intent is what a tap on the notification would start, so
        // building the screen from it reproduces that tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        assertEquals(found.getAlerts().size(), ((ListView) screen.findViewById(R.id.listAlert)).getAdapter().getCount());

        screen.onBackPressed();
        // From a notification, back starts MainActivity for the place, passing its id under
        // SplashActivity.EXTRA_PLACE_ID, unlike the in-app path where back only finishes the
        // screen.
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(place.getPlaceId(), main.getStringExtra(SplashActivity.EXTRA_PLACE_ID));
        // The same alert is not posted again before its time.
        WeatherAlertNotifier.showSevereAlert(context, place, found);
        // Still one notification: the repeated call for the same place and forecast posts nothing
        // new.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void twoPlacesSevereAlertNotificationsEachOpenTheirOwnAlerts() {
        Location2 first = placeUnderWarning();
        // Same coordinates and therefore the same forecast, but a different name, so the two
        // notifications differ only by place.
        Location2 second = WeatherPage.place("Elsewhere", first.getLatitude(), first.getLongitude(), "UTC", "");
        Context context = RuntimeEnvironment.getApplication();
        WeatherAlertNotifier.showSevereAlert(context, first, found);
        WeatherAlertNotifier.showSevereAlert(context, second, found);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications: the second place's post does not replace the first.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            AlertActivity screen = Robolectric.buildActivity(AlertActivity.class,
                    shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
            // Each screen's toolbar title, upper-cased, must equal its own notification's title,
            // which shows each notification's intent leads to its own place's alerts.
            assertEquals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)),
                    screen.mToolbar.getTitle().toString().toUpperCase());
        }
    }
}
