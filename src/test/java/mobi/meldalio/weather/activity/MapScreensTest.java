/*
 * Exercises the choice of radar source and the maps it leads to. pickRadar drives the settings'
 * radar dialog and checks that it lists MapActivity's radar names with the current source checked.
 * The picks change AppSettings' radar source and the one-time try flag in PreferenceStore, which
 * MapActivity reads when built. The layer tests go from MapActivity's layers menu to
 * MapLayerOrderActivity, whose saved order and visibility the paused map picks up on resume; the
 * static readers of those saved lists are also checked against malformed input. The last test
 * covers WindyActivity's premium prompt; because PremiumManager's test flag is static, it is reset
 * after each test.
 */
package mobi.meldalio.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.alerts.AppSettings;
import app.graphics.PreferenceStore;
import app.weather.tiles.MapLayer;
import app.weather.tiles.RadarSource;
import billing.PremiumManager;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.WeatherPage;
import mobi.meldalio.weather.view.FeatureItemView;
import mobi.meldalio.weather.view.weather.RadarView;
import weather.model.Location2;

/** The radar map as the settings and the page's radar card open it, its layer screen, and the Windy map. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @After
    public void tearDown() {
        // Clears the premium flag that windyMapAsksFreeUsersToGoPremium turns on, together with
        // singleton state, so no later test starts with a premium user.
        PremiumManager.setPremiumForTest(false);
        TestSupport.resetSingletons();
    }

    /** Taps the settings' radar entry and picks a row of the radar list. */
    private static void pickRadar(SettingActivity settings, int row) {
        // If several PreferenceFragments are attached, the last one's lookup is the one kept.
        Preference radar = null;
        for (android.app.Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                radar = ((PreferenceFragment) fragment).findPreference("prefSettingRadar");
            }
        }
        // Calls the click listener directly; that is what opens the picker dialog read next.
        radar.getOnPreferenceClickListener().onPreferenceClick(radar);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = WeatherPage.find(picker.getWindow().getDecorView(), ListView.class);
        // The picker must list getRadarNames in order; items 0 to 3 are read, so four names are
        // expected.
        assertEquals(Arrays.asList(MapActivity.getRadarNames(settings)), Arrays.asList(
                list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2), list.getAdapter().getItem(3)));
        // The checked row reflects the saved source through getRadarIndex, so each call also
        // checks the state left by earlier picks.
        assertEquals(MapActivity.getRadarIndex(AppSettings.getInstance().getRadarSource()), list.getCheckedItemPosition());
        // A null view is passed, and only the position selects the source.
        list.performItemClick(null, row, row);
    }

    /** The layer bar's buttons, left to right. */
    private static List<String> layerBar(MapActivity map) {
        // Each child of viewLayers is read as a TextView, so the list of titles follows the map's
        // layer order.
        ViewGroup bar = map.findViewById(R.id.viewLayers);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void radarPickerOffersTheFreeTryThatOpensTheTwcRadar() {
        // Started first because the settings and the map make network calls.
        TestSupport.startServers();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // A free source is taken at once.
        pickRadar(settings, 1);
        assertEquals(RadarSource.RAIN_VIEWER, AppSettings.getInstance().getRadarSource());
        // The Weather Company's radar is offered as a free try to a new free user.
        pickRadar(settings, 0);
        assertEquals(RadarSource.RAIN_VIEWER, AppSettings.getInstance().getRadarSource());
        AlertDialog tryIt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.try_new_radar), shadowOf(tryIt).getTitle().toString());
        // Accepting the try starts MapActivity with extra_try_it set to true.
        tryIt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("extra_try_it", false));

        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // One look: the source stays, and the offer is used up.
        assertEquals(RadarSource.RAIN_VIEWER, AppSettings.getInstance().getRadarSource());
        // The flag is read with a default of true, so false here means opening the map in try mode
        // wrote it and spent the offer.
        assertFalse(PreferenceStore.getInstance().getBoolean("isNewUserForNewRadar", true));
        // Every visible layer with tiles, the radar first. The TWC radar is a forecast run every
        // quarter hour: the map starts on its first frame, in the coming quarter hour.
        assertEquals(Arrays.asList("Radar", "Precipitation", "Temperature", "Wind", "Clouds", "Humidity", "UV index", "Air quality"),
                layerBar(map));
        TextView time = map.findViewById(R.id.tvTime);
        // The frame time is filled in later, so it is polled for up to five seconds.
        assertTrue(TestSupport.waitFor(() -> time.getText().length() > 0, 5000));
        SimpleDateFormat format = new SimpleDateFormat("EEE h:mm a", Locale.US);
        List<String> nextQuarter = new ArrayList<>();
        // Accepted labels run from one minute ago to fifteen minutes ahead, 17 values. At 10:07
        // that covers 10:06 to 10:22, which includes the 10:15 frame. Both sides are lower-cased
        // so the AM/PM case cannot differ.
        for (int minutes = -1; minutes <= 15; minutes++) {
            nextQuarter.add(format.format(System.currentTimeMillis() + minutes * 60000L).toLowerCase(Locale.US));
        }
        assertTrue(time.getText().toString(), nextQuarter.contains(time.getText().toString().toLowerCase(Locale.US)));

        // The try is over: the radar is now picked without the offer, and the map of a free user
        // sends them to the premium screen instead.
        pickRadar(settings, 0);
        // Nothing is started and the source is saved: with the offer spent, row 0 is taken like
        // any other source.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(RadarSource.TWC_RADAR, AppSettings.getInstance().getRadarSource());
        // Built without an intent, so there is no try extra: a free user on the TWC source is sent
        // to PremiumActivity and the map finishes.
        MapActivity free = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals(PremiumActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
        assertTrue(free.isFinishing());
    }

    @Test
    public void radarCardOpensTheMapOfThePagesPlaceWithTheTwcRadarBehindItsTry() {
        MainActivity main = WeatherPage.open(WeatherPage.place("Berlin", 52.52, 13.405, "Europe/Berlin", "DE"));
        // A free radar source: the map of the page's place at once.
        shadowOf(main).clearNextStartedActivities();
        Intent intent = WeatherPage.tap(main, RadarView.class);
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Berlin", ((Location2) intent.getParcelableExtra("extra_placeinfo")).getCityName());
        // With a free source there is no try extra, and the map opens plainly.
        assertFalse(intent.hasExtra("extra_try_it"));
        // The Weather Company's radar: a new free user is offered its try first.
        AppSettings.getInstance().setRadarSource(RadarSource.TWC_RADAR);
        // Cleared before each tap so that the next started activity, if any, is the tap's own.
        shadowOf(main).clearNextStartedActivities();
        // tap returns null when nothing is started; here the try dialog is shown first.
        assertNull(WeatherPage.tap(main, RadarView.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        // Accepting the dialog starts the map with the try flag and still with the page's place.
        assertTrue(intent.getBooleanExtra("extra_try_it", false));
        assertEquals("Berlin", ((Location2) intent.getParcelableExtra("extra_placeinfo")).getCityName());
    }

    private static void drag(View handle, float dy) {
        // All three events share one timestamp; the move and up at dy make a drag of dy pixels
        // down from the handle's origin.
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, dy, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, dy, 0));
    }

    @Test
    public void layerScreenSavesTheOrderAndVisibilityTheMapFollows() {
        TestSupport.startServers();
        // Kept as a controller so the map can be paused while the layer screen is in front and
        // resumed afterwards.
        ActivityController<MapActivity> mapController = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = mapController.get();
        map.mToolbar.getMenu().performIdentifierAction(R.id.action_layers, 0);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(MapLayerOrderActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing matches the map leaving the screen; the later resume is where the saved changes
        // must show.
        mapController.pause();

        ActivityController<MapLayerOrderActivity> controller = Robolectric.buildActivity(MapLayerOrderActivity.class, intent).setup();
        ViewGroup rows = controller.get().findViewById(R.id.dragLinearLayout);
        // One row per entry of ALL_LAYERS, including hidden layers.
        assertEquals(MapLayerOrderActivity.ALL_LAYERS.size(), rows.getChildCount());
        // Hide the temperature, and drag the radar below the precipitation.
        rows.getChildAt(2).performClick();
        FeatureItemView radar = (FeatureItemView) rows.getChildAt(0);
        // Dragging 1.2 row heights down moves row 0 past the next row, which puts PRECIPITATION
        // first.
        drag(radar.getViewDrag(), radar.getHeight() * 1.2f);
        assertEquals(MapLayer.PRECIPITATION, rows.getChildAt(0).getTag());
        // The saved lists are read only after the layer screen has gone through pause, stop and
        // destroy.
        controller.pause().stop().destroy();

        assertFalse(MapLayerOrderActivity.getVisibleLayers().contains(MapLayer.TEMPERATURE));
        // The radar layer is REFLECTIVITY; TEMPERATURE is now hidden and is absent from the active
        // list, so WIND comes third.
        assertEquals(Arrays.asList(MapLayer.PRECIPITATION, MapLayer.REFLECTIVITY, MapLayer.WIND),
                MapLayerOrderActivity.getActiveLayers().subList(0, 3));
        mapController.resume();
        // After resume, the map's bar follows the new order, with REFLECTIVITY titled Radar.
        assertEquals(Arrays.asList("Precipitation", "Radar", "Wind"), layerBar(map).subList(0, 3));
    }

    @Test
    public void layerOrderAndVisibilityRules() {
        // A saved order missing layers: unknown names end the reading, humidity goes after the
        // clouds, the rest follow in the default order.
        PreferenceStore.getInstance().putString("pref_map_layer_order", "[\"WIND\",\"CLOUDS\",\"TEMPERATURE\",\"NOPE\",\"UV_INDEX\"]");
        assertEquals(Arrays.asList(MapLayer.WIND, MapLayer.CLOUDS, MapLayer.HUMIDITY, MapLayer.TEMPERATURE,
                MapLayer.REFLECTIVITY, MapLayer.PRECIPITATION, MapLayer.PRESSURE, MapLayer.UV_INDEX, MapLayer.AIR_QUALITY),
                MapLayerOrderActivity.getOrderedLayers());
        // An older saved set gets the humidity once; hidden again, it stays hidden.
        PreferenceStore.getInstance().putString("pref_map_layer_visibility", "[\"WIND\"]");
        // Only WIND was saved, so getVisibleLayers adds HUMIDITY to it.
        assertEquals(new java.util.HashSet<>(Arrays.asList(MapLayer.WIND, MapLayer.HUMIDITY)), MapLayerOrderActivity.getVisibleLayers());
        MapLayerOrderActivity.saveVisibleLayers(new java.util.HashSet<>(Arrays.asList(MapLayer.PRESSURE)));
        // After an explicit save, the returned set is exactly what was saved and HUMIDITY is not
        // added again.
        assertEquals(new java.util.HashSet<>(Arrays.asList(MapLayer.PRESSURE)), MapLayerOrderActivity.getVisibleLayers());
        // Nothing readable saved: every layer is on.
        PreferenceStore.getInstance().putString("pref_map_layer_visibility", "not json");
        assertEquals(MapLayerOrderActivity.ALL_LAYERS.size(), MapLayerOrderActivity.getVisibleLayers().size());
    }

    @Test
    public void windyMapAsksFreeUsersToGoPremium() {
        TestSupport.startServers();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WindyActivity.class)
                .putExtra("extra_placeinfo", WeatherPage.place("Paris", 48.8566, 2.3522, "Europe/Paris", "FR"));
        WindyActivity windy = Robolectric.buildActivity(WindyActivity.class, intent).setup().get();
        // The web view is loaded with the place's latitude and longitude in the query, even for a
        // free user.
        assertEquals("https://www.windy.com/?48.8566,2.3522,5", shadowOf((WebView) windy.findViewById(R.id.webView)).getLastLoadedUrl());
        // For a free user, a go-premium dialog is shown over the loaded map.
        AlertDialog premium = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(windy.getString(R.string.go_premium), shadowOf(premium).getTitle().toString());
        premium.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(windy).getNextStartedActivity().getComponent().getClassName());
        // Sent away without upgrading, the user leaves the map.
        ShadowDialog.reset();
        WindyActivity again = Robolectric.buildActivity(WindyActivity.class, intent).setup().get();
        // Cancelling instead of accepting makes the map finish within a second.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(TestSupport.waitFor(again::isFinishing, 1000));

        PremiumManager.setPremiumForTest(true);
        ShadowDialog.reset();
        Robolectric.buildActivity(WindyActivity.class, intent).setup();
        // For a premium user no dialog is recorded at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
