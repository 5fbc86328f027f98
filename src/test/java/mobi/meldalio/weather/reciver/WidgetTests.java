/*
 * Static helpers the widget tests use. onlyProvider comes first, so later updates reach only the
 * provider under test. bind makes the system link an id to a provider with a launcher's size. Then
 * either the config screen with pick, or configure, which writes the settings and the place
 * directly. Each reads the current application from RuntimeEnvironment, so it works on the running
 * test's state.
 */
package mobi.meldalio.weather.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import mobi.meldalio.weather.WeatherPage;
import widget.WidgetConfig;

/** What the widget tests share: a launcher binding a widget, its config screen's list dialogs, its settings. */
final class WidgetTests {

    private WidgetTests() {
    }

    /**
     * Robolectric 4.18.1 hands an explicit broadcast also to every receiver whose filter takes its
     * action, where a device hands it to the named one; all the providers take APPWIDGET_UPDATE, so
     * those not under test are unregistered.
     */
    static void onlyProvider(Class<?> provider) {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // The check is for the exact class, so even subclasses of the provider under test are
            // unregistered.
            if (w.intentFilter.hasAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE) && w.broadcastReceiver.getClass() != provider) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    /** As a launcher binds a widget, with the size it gives it. */
    static void bind(int appWidgetId, Class<?> provider, int minWidth, int maxHeight) {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        Bundle options = new Bundle();
        // These are the size options providers read from AppWidgetManager, given in dp.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        // Without this flag bindAppWidgetIdIfAllowed returns false and the assertion fails.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        assertTrue(manager.bindAppWidgetIdIfAllowed(appWidgetId, new ComponentName(app, provider), options));
    }

    /** Taps the item of the list in the latest dialog (one a config screen's row opened). */
    static void pick(String item) {
        // The ListView is found in the latest dialog's view tree, so a row's dialog must be open
        // before this is called.
        tap(WeatherPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), item);
    }

    /** Taps the item of the latest list dialog, which has the title. */
    static void pick(String title, String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title check makes sure the latest dialog is the expected one before any item is
        // tapped.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        tap((ListView) shadowOf(dialog).getView(), item);
    }

    private static void tap(ListView list, String item) {
        for (int i = 0; i < list.getCount(); i++) {
            // The comparison uses each item's toString. Every equal item is tapped, and an
            // unmatched name taps nothing without failing.
            if (item.equals(list.getItemAtPosition(i).toString())) {
                // A null view, with the position doubling as the id, is enough for the list's
                // click listener.
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Saves the widget's settings (white text on a faint dark background) and its place, without its config screen. */
    static void configure(int appWidgetId, String placeId) {
        WidgetConfig config = new WidgetConfig();
        // ARGB strings: FF is opaque white, and 40 is an alpha of 64 out of 255, about a quarter,
        // on black.
        config.setTextColor("#FFFFFFFF");
        config.setBackgroundColor("#40000000");
        config.save(appWidgetId);
        WeatherWidgetProvider.setWidgetPlaceId(appWidgetId, placeId);
    }
}
