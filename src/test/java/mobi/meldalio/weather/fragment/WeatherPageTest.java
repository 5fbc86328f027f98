package mobi.meldalio.weather.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.alerts.PlaceDatabase;
import app.alerts.PlaceManager;
import app.weather.ui.WeatherPagerAdapter;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.WeatherPage;
import mobi.meldalio.weather.activity.DataSourceActivity;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.NewFeaturesActivity;
import mobi.meldalio.weather.activity.SearchPlaceActivity;
import mobi.meldalio.weather.activity.SplashActivity;
import mobi.meldalio.weather.activity.UnitActivity;
import mobi.meldalio.weather.view.weather.AirQualityView;
import mobi.meldalio.weather.view.weather.ChartView;
import mobi.meldalio.weather.view.weather.ConditionsView;
import mobi.meldalio.weather.view.weather.DailyView;
import mobi.meldalio.weather.view.weather.DetailView;
import mobi.meldalio.weather.view.weather.HourlyView;
import mobi.meldalio.weather.view.weather.MoonView;
import mobi.meldalio.weather.view.weather.PhotoView;
import mobi.meldalio.weather.view.weather.PollenCountViewNew;
import mobi.meldalio.weather.view.weather.RadarView;
import mobi.meldalio.weather.view.weather.SunView;
import mobi.meldalio.weather.view.weather.WindView;
import standin.StandInServer;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;

/**
 * The weather page on the main screen: a saved place's forecast in the chosen unit, the
 * current place following the device, a place opened from the drawer, the offline forecast; then
 * the error states, the card order, the screenshot share and the drawer's rename and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {

    /**
     * Latitude and longitude pairs; index 0 is latitude, index 1 is longitude.
     */
    private static final double[] PARIS = {48.8566, 2.3522};
    private static final double[] BERLIN = {52.5200, 13.4050};
    private static final String WEATHER_HOST = "api.weather.com";
    /** The page's cards by feature id, as NewFeaturesActivity numbers them. */
    private static final List<Class<?>> CARDS = Arrays.asList(PhotoView.class, ConditionsView.class, DetailView.class,
            HourlyView.class, DailyView.class, ChartView.class, AirQualityView.class, PollenCountViewNew.class,
            SunView.class, MoonView.class, WindView.class, RadarView.class);

    /**
     * Robolectric's application; tests use it for system services, for starting activities and for
     * the shadow's queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServers();
    }

    @After
    public void tearDown() {
        StandInServer.fail(WEATHER_HOST, false);
        TestSupport.resetSingletons();
    }

    @Test
    public void startWithSavedPlaceShowsItsForecastInTheChosenUnit() throws Exception {
        // A user who declined location and added Paris.
        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
        addPlace("paris", "Paris", PARIS, "Europe/Paris");
        ActivityController<MainActivity> first = openMain();
        JSONObject metric = forecast(PARIS, "m");
        awaitTemperature(first.get(), 0, PARIS, "m");
        View page = page(first.get(), 0);
        assertEquals("Paris", text(page, R.id.tvPlace));
        // The default source gives no cloud cover.
        assertEquals("N/A", text(WeatherPage.find(page, DetailView.class), R.id.tvCloudCover));

        JSONObject hourly = metric.getJSONObject("vt1hourlyforecast");
        View hours = WeatherPage.find(page, HourlyView.class);
        // Parses the first hourly processTime (offset form such as +0000), moves it to Paris time
        // and formats it as lowercase "h a". For example, 13:00 +0000 in winter becomes "2 pm",
        // which must match the first hour row.
        String firstHour = OffsetDateTime.parse(hourly.getJSONArray("processTime").getString(0), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"))
                .atZoneSameInstant(ZoneId.of("Europe/Paris")).format(DateTimeFormatter.ofPattern("h a", Locale.US)).toLowerCase(Locale.US);
        assertEquals(firstHour, texts(hours, R.id.tvHour).get(0));
        assertEquals(hourly.getJSONArray("temperature").getInt(0) + "°", texts(hours, R.id.tvTemp).get(0));

        JSONObject daily = metric.getJSONObject("vt1dailyForecast");
        View days = WeatherPage.find(page, DailyView.class);
        // Index 1 of the daily arrays is tomorrow. The row is located by the first three letters
        // of that day's name, and its max and min are then compared with the day and night
        // temperatures.
        int tomorrow = texts(days, R.id.tvDay).indexOf(daily.getJSONArray("dayOfWeek").getString(1).substring(0, 3));
        assertEquals(daily.getJSONObject("day").getJSONArray("temperature").getInt(1) + "°", texts(days, R.id.tvMax).get(tomorrow));
        assertEquals(daily.getJSONObject("night").getJSONArray("temperature").getInt(1) + "°", texts(days, R.id.tvMin).get(tomorrow));

        // °F on the Units screen; leaving it reloads the app, which then shows Fahrenheit.
        first.pause().stop();
        ActivityController<UnitActivity> units = Robolectric.buildActivity(UnitActivity.class).setup();
        await("°F toggle", () -> findText(units.get().getWindow().getDecorView(), "\u00b0F") != null);
        findText(units.get().getWindow().getDecorView(), "\u00b0F").performClick();
        // Clears the queue so the next started activity is the one launched when the Units screen
        // is left.
        shadowOf(app).clearNextStartedActivities();
        units.pause().stop().destroy();
        first.destroy();
        Intent reload = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), reload.getComponent().getClassName());
        // WorkManager is initialised again before the relaunched splash runs, just as at app
        // start.
        TestSupport.initWorkManager();
        Robolectric.buildActivity(SplashActivity.class, reload).setup();
        // The splash hands off to MainActivity through the intent it started, and that intent is
        // used to build the new main screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        awaitTemperature(again, 0, PARIS, "e");
    }

    @Test
    public void currentPlacePageFollowsTheDevicePosition() throws Exception {
        // Grants location and gives both providers a fix at Paris before the main screen opens, so
        // the current-place page has a position from the start.
        moveDevice(PARIS);
        MainActivity main = openMain().get();
        await("current place at Paris", () -> "Paris".equals(text(page(main, 0), R.id.tvPlace)));
        awaitTemperature(main, 0, PARIS, "m");
        // Page 0 must be the current-place fragment type, since the current place is not turned
        // off here.
        assertTrue(((WeatherPagerAdapter) main.getViewPager().getAdapter()).getExistingFragment(0) instanceof ExtendedWeatherFragment);

        moveDevice(BERLIN);
        await("current place moved to Berlin", () -> "Berlin".equals(text(page(main, 0), R.id.tvPlace)));
        awaitTemperature(main, 0, BERLIN, "m");
        // The stored current place follows the move too, to within 1e-6 degrees.
        assertEquals(BERLIN[0], PlaceManager.getInstance().getCurrentPlace().getLatitude(), 1e-6);
    }

    @Test
    public void placeOpenedFromTheDrawer() throws Exception {
        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
        addPlace("paris", "Paris", PARIS, "Europe/Paris");
        addPlace("berlin", "Berlin", BERLIN, "Europe/Berlin");
        MainActivity main = openMain().get();
        RecyclerView drawer = main.findViewById(R.id.recycleView);
        // Two rows only, because the current place is turned off and the drawer lists just the
        // saved places.
        await("two drawer rows", () -> drawer.getChildCount() == 2);
        assertEquals("Berlin", text(drawer.getChildAt(1), R.id.tvPlace));

        drawer.getChildAt(1).findViewById(R.id.itemView).performClick();
        assertEquals(1, main.getViewPager().getCurrentItem());
        String shown = awaitTemperature(main, 1, BERLIN, "m");
        assertEquals("Berlin", text(page(main, 1), R.id.tvPlace));
        // The drawer row carries the same temperature, with its unit.
        assertEquals(shown + "C", text(drawer.getChildAt(1), R.id.tvCurrentTemp));
    }

    @Test
    public void serverDownShowsTheCachedForecastOffline() throws Exception {
        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
        // The returned place is kept so its forecast can be refreshed later in the test.
        Location2 paris = addPlace("paris", "Paris", PARIS, "Europe/Paris");
        ActivityController<MainActivity> first = openMain();
        String shown = awaitTemperature(first.get(), 0, PARIS, "m");
        first.pause().stop().destroy();
        // Opened again while the forecast is fresh: read from the cache, and not offline.
        ActivityController<MainActivity> main = openMain();
        // A new main screen must show the same temperature as before, read from the stored
        // forecast.
        await("cached forecast", () -> shown.equals(text(page(main.get(), 0), R.id.tvCurrentTemp)));
        assertFalse("a fresh forecast is not offline", offlineBanner(main.get()).isShown());

        // Back to the app once the forecast is old, with the server down: the old one, marked offline.
        StandInServer.fail(WEATHER_HOST, true);
        // With the weather host failing, the refresh is asked for and the screen is paused and
        // resumed so the page reloads. The old forecast stays on screen and the banner appears.
        ForecastDispatcher.getInstance().refreshForecast(paris);
        main.pause().resume();
        await("offline banner", () -> offlineBanner(main.get()).isShown());
        // The summary is compared by prefix, using the format string with an empty argument,
        // because the filled-in part varies.
        assertTrue(text(offlineBanner(main.get()), R.id.tvOfflineSummary).startsWith(main.get().getString(R.string.offline_mode_summary, "")));
        assertEquals(shown, text(page(main.get(), 0), R.id.tvCurrentTemp));

        // Its refresh button loads the forecast again once the server is back.
        StandInServer.fail(WEATHER_HOST, false);
        // requests still out against the failing server (the drawer's) end first
        TestSupport.awaitBackgroundWork();
        offlineBanner(main.get()).findViewById(R.id.ivRefresh).performClick();
        await("online again", () -> !offlineBanner(main.get()).isShown());
    }

    @Test
    public void errorStatesOfferTheirWayOut() throws Exception {
        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
        addPlace("paris", "Paris", PARIS, "Europe/Paris");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later; setting it to null makes
        // the device appear offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        StandInServer.fail(WEATHER_HOST, true);
        MainActivity main = openMain().get();

        // No network: retry does nothing until the device is online again.
        await("no internet", () -> emptyView(main).isShown());
        assertEquals(main.getString(R.string.no_internet), text(emptyView(main), R.id.tvTitle));
        // A retry with no network leaves the no-internet state on screen.
        emptyView(main).findViewById(R.id.btn).performClick();
        assertTrue(emptyView(main).isShown());

        // Online, the server failing: "something went wrong", with a way to another data source.
        shadowOf(network).setActiveNetworkInfo(online);
        emptyView(main).findViewById(R.id.btn).performClick();
        await("server failure", () -> main.getString(R.string.oops).equals(text(emptyView(main), R.id.tvTitle)) && emptyView(main).isShown());
        // The link below the error opens the data source screen.
        assertEquals(DataSourceActivity.class.getName(), opens(emptyView(main).findViewById(R.id.tvLink)).getComponent().getClassName());

        // The server back: retry shows the forecast.
        StandInServer.fail(WEATHER_HOST, false);
        emptyView(main).findViewById(R.id.btn).performClick();
        awaitTemperature(main, 0, PARIS, "m");
        assertFalse(emptyView(main).isShown());
    }

    @Test
    public void currentPlaceWithoutAFixOffersPlaceSearchAfterTheTimeout() {
        // Permissions are granted and providers enabled, but no fix is given, so the current place
        // never resolves.
        moveDevice(null);
        MainActivity main = openMain().get();
        // The condition is never true, so this is just a real-time pause of about 500 ms; no empty
        // state may appear yet.
        TestSupport.waitFor(() -> false, 500);
        assertFalse("not before the timeout", emptyView(main).isShown());
        // Moves the main looper's clock forward 21 seconds so any delayed timeout posted there
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(emptyView(main).isShown());
        assertEquals(main.getString(R.string.failed_to_detect_location), text(emptyView(main), R.id.tvSummary));
        assertEquals(SearchPlaceActivity.class.getName(), opens(emptyView(main).findViewById(R.id.btn)).getComponent().getClassName());
    }

    @Test
    public void cardsFollowTheUsersOrderInOneOrTwoColumns() {
        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
        addPlace("paris", "Paris", PARIS, "Europe/Paris");
        // Daily first, then conditions and hourly; the radar turned off on the Layout screen.
        NewFeaturesActivity.saveFeatureOrder(new ArrayList<>(Arrays.asList(4, 1, 3)));
        ActivityController<NewFeaturesActivity> features = Robolectric.buildActivity(NewFeaturesActivity.class).setup();
        ViewGroup rows = features.get().findViewById(R.id.dragLinearLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The row tagged 11 is the radar card, index 11 in CARDS; clicking it turns the radar
            // off.
            if (Integer.valueOf(11).equals(rows.getChildAt(i).getTag())) {
                rows.getChildAt(i).performClick();
            }
        }
        features.pause().stop().destroy();
        List<Class<?>> expected = new ArrayList<>();
        // The expected order is whatever the Layout screen saved, mapped from feature ids to card
        // classes.
        for (int id : NewFeaturesActivity.getEnabledFeatureOrder()) {
            expected.add(CARDS.get(id));
        }
        assertEquals(Arrays.asList(DailyView.class, ConditionsView.class, HourlyView.class), expected.subList(0, 3));
        assertFalse(expected.contains(RadarView.class));

        MainActivity main = openMain().get();
        // Portrait shows a single column whose card classes must match the enabled order exactly.
        assertEquals(expected, cards(page(main, 0).findViewById(R.id.contentView)));

        // Landscape: the first half (rounded up, plus one) on the left, the rest on the right.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity wide = openMain().get();
        // Integer division plus one: 11 cards put 6 in the left column and 5 in the right; 10
        // cards also put 6 on the left.
        int left = expected.size() / 2 + 1;
        assertEquals(expected.subList(0, left), cards(page(wide, 0).findViewById(R.id.contentView)));
        assertEquals(expected.subList(left, expected.size()), cards(page(wide, 0).findViewById(R.id.contentView2)));
    }

    @Test
    public void screenshotIsSharedThroughTheFileProvider() throws Exception {
        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
        addPlace("paris", "Paris", PARIS, "Europe/Paris");
        MainActivity main = openMain().get();
        awaitTemperature(main, 0, PARIS, "m");
        // Clears earlier launches so the first started activity after the tap is the share
        // chooser.
        shadowOf(app).clearNextStartedActivities();

        page(main, 0).findViewById(R.id.ivCamera).performClick();
        await("share chooser", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app may only read the image if the send intent grants read permission on
        // the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".share.provider", image.getAuthority());
        assertEquals("image/png", send.getType());
        // share_paths.xml: "share" stands for the cache directory.
        assertTrue(image.getPath().startsWith("/share/"));
        // Maps the URI path back to a file: whatever follows "/share/" is resolved under the app's
        // cache directory.
        File shared = new File(app.getCacheDir(), image.getPath().substring("/share/".length()));
        // Arrays.copyOf pads with zeros if the file has fewer than 4 bytes, so an empty file fails
        // the signature check below rather than throwing.
        byte[] head = Arrays.copyOf(Files.readAllBytes(shared.toPath()), 4);
        // The first four bytes must be the PNG file signature, read one byte per character in
        // ISO-8859-1.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
        assertEquals(View.VISIBLE, page(main, 0).findViewById(R.id.ivCamera).getVisibility());
    }

    @Test
    public void drawerMenuRenamesAndDeletesPlaces() {
        addPlace("paris", "Paris", PARIS, "Europe/Paris");
        MainActivity main = openMain().get();
        RecyclerView drawer = main.findViewById(R.id.recycleView);
        // The current place is not turned off here, so the drawer holds its row and Paris's row.
        await("current place and Paris in the drawer", () -> drawer.getChildCount() == 2);

        // Rename Paris: stored, and shown in the drawer.
        chooseFromRowMenu(drawer, "Paris", main.getString(R.string.action_rename));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WeatherPage.find(dialog.getWindow().getDecorView(), EditText.class).setText("Home");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this is a 300 ms pause for the rename to be stored and the
        // drawer to redraw.
        TestSupport.waitFor(() -> false, 300);
        assertEquals("Home", PlaceDatabase.getInstance().getPlace("paris").getCityName());
        assertNotNull(row(drawer, "Home"));

        // Deleting the current place (no name yet) turns it off rather than deleting it.
        chooseFromRowMenu(drawer, "", main.getString(R.string.action_delete));
        TestSupport.waitFor(() -> false, 300);
        assertTrue(ExtendedWeatherFragment.isCurrentPlaceTurnedOff());
        assertEquals(1, main.getViewPager().getAdapter().getCount());
        assertEquals("Home", text(page(main, 0), R.id.tvPlace));

        // The last place stays.
        chooseFromRowMenu(drawer, "Home", main.getString(R.string.action_delete));
        // Deleting the only remaining place is refused: a toast appears, the place stays in the
        // database and the pager keeps one page.
        assertEquals(main.getString(R.string.toast_delete_location), ShadowToast.getTextOfLatestToast());
        assertNotNull(PlaceDatabase.getInstance().getPlace("paris"));
        assertEquals(1, main.getViewPager().getAdapter().getCount());
    }

    // --- the app as a user drives it ---

    /** A place saved earlier (the app reads its places from the database at start). */
    private static Location2 addPlace(String id, String name, double[] point, String zone) {
        // Builds the place with the fields the page needs and stores it; a place saved with the
        // same id is expected to be stored again under that id.
        Location2 place = new Location2();
        place.setPlaceId(id);
        place.setCityName(name);
        place.setLatitude(point[0]);
        place.setLongitude(point[1]);
        place.setTimeZone(zone);
        PlaceDatabase.getInstance().savePlace(place);
        return place;
    }

    /** The set-up user opens the app: the main screen. */
    private ActivityController<MainActivity> openMain() {
        // Marks setup done so MainActivity is opened directly, without the welcome flow.
        SplashActivity.completeSetup(app);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Location on and allowed; the device at the point (no fix yet when null). */
    private void moveDevice(double[] point) {
        // Grants both location permissions and enables the GPS and network providers. When a point
        // is given, each provider gets a 10 m accurate fix stamped with the current wall-clock and
        // elapsed-realtime times.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            if (point != null) {
                Location fix = new Location(provider);
                fix.setLatitude(point[0]);
                fix.setLongitude(point[1]);
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(manager).simulateLocation(fix);
            }
        }
    }

    /**
     * Returns the first drawer row whose tvPlace text equals the name, or null when no attached
     * row has it.
     */
    private static View row(RecyclerView drawer, String place) {
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (place.equals(text(drawer.getChildAt(i), R.id.tvPlace))) {
                return drawer.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the place's "more" button in the drawer and the named item of its popup menu. */
    private static void chooseFromRowMenu(RecyclerView drawer, String place, String item) {
        // Needs the row to exist; a name with no row makes row() return null and the lookup fails.
        row(drawer, place).findViewById(R.id.ivMore).performClick();
        // Runs pending main-looper work so the popup window is attached before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the views held by Android's WindowManagerGlobal through reflection. The last one
        // is taken as the newest window, the popup, and its AdapterView holds the menu items.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(WeatherPageTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        AdapterView<?> menu = WeatherPage.find(windows.get(windows.size() - 1), AdapterView.class);
        // Clicks every menu child whose view tree contains the item text, passing its position and
        // id as a real tap would.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (findText(menu.getChildAt(i), item) != null) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        // Runs the click's posted work so the rename dialog or the deletion has happened when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // --- what the stand-in server answers, and what the screen shows ---

    /** The weather stand-in's answer for the point now, in metric (m) or imperial (e) units. */
    private static JSONObject forecast(double[] point, String units) throws Exception {
        URL url = new URL(System.getProperty(StandInServer.PROPERTY) + "/" + WEATHER_HOST
                + "/v2/turbo/vt1hourlyforecast;vt1dailyForecast;vt1observation?format=json&language=en&units=" + units
                + "&geocode=" + point[0] + "," + point[1]);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The "\A" delimiter matches only the start of input, so next() returns the whole
            // response body.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Waits until the page shows the stand-in's current temperature for the point, as it answers
     * now or answered when the wait began (its observation moves on every ten minutes).
     */
    private static String awaitTemperature(MainActivity main, int position, double[] point, String units) throws Exception {
        String before = temperature(point, units);
        await("temperature " + before, () -> {
            String shown = text(page(main, position), R.id.tvCurrentTemp);
            return shown.equals(before) || shown.equals(temperature(point, units));
        });
        return text(page(main, position), R.id.tvCurrentTemp);
    }

    private static String temperature(double[] point, String units) {
        try {
            return forecast(point, units).getJSONObject("vt1observation").getInt("temperature") + "°";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(String what, BooleanSupplier condition) {
        // Fails with the given description if the condition is still false after 20000 ms.
        assertTrue(what, TestSupport.waitFor(condition, 20000));
    }

    /** Taps the view and returns the screen it opens. */
    private Intent opens(View view) {
        // Clears the queue first so the intent returned is the one this click started, or null if
        // the click started nothing.
        shadowOf(app).clearNextStartedActivities();
        view.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The view of the pager's page at the position (null until it exists). */
    private static View page(MainActivity main, int position) {
        // Reads the fragment only if the adapter already has one, so no page is created by the
        // lookup.
        WeatherFragment fragment = ((WeatherPagerAdapter) main.getViewPager().getAdapter()).getExistingFragment(position);
        return fragment == null ? null : fragment.getView();
    }

    private static View emptyView(MainActivity main) {
        // The empty view of page 0, which shows the error, no-internet and no-location states
        // checked by the tests.
        return page(main, 0).findViewById(R.id.emptyView);
    }

    /** The page's offline banner: the header photo's, or its own above the cards. */
    private static View offlineBanner(MainActivity main) {
        // Reads the offlineView field of page 0's fragment directly.
        return ((WeatherPagerAdapter) main.getViewPager().getAdapter()).getExistingFragment(0).offlineView;
    }

    /**
     * Keeps only children whose exact class is one of the card classes, in column order; dividers
     * and other views are skipped.
     */
    private static List<Class<?>> cards(LinearLayout column) {
        List<Class<?>> found = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            if (CARDS.contains(column.getChildAt(i).getClass())) {
                found.add(column.getChildAt(i).getClass());
            }
        }
        return found;
    }

    private static String text(View root, int id) {
        // Returns "" instead of throwing when the page or the view does not exist yet, so polling
        // conditions can run before the page loads.
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The texts of every view with the id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        for (View view : all(root, v -> v.getId() == id && v instanceof TextView)) {
            found.add(((TextView) view).getText().toString());
        }
        return found;
    }

    private static View findText(View root, String text) {
        // Returns the first view, in the depth-first order of all(), whose whole text equals the
        // given string, or null when there is none.
        List<View> found = all(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Depth-first and pre-order: the root is tested before its children, and children in index
     * order. The result follows layout order and includes the root itself.
     */
    private static List<View> all(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }
}
