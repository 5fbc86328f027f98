/*
 * Every test begins at startMain, which starts the servers and initialises WorkManager. It also
 * grants location with a Paris fix on both providers, registers a validated internet network,
 * completes setup, and then follows the MainActivity that this starts. Screens are reached through
 * a fixed pattern. The started-activity record is drained before a click, the click is performed,
 * and the intent read afterwards is handed to follow. follow builds the named activity and keeps
 * its controller so close can later take it through its lifecycle. Views are mostly found by the
 * text they show, by walking the view tree. settle pauses for a fixed time between steps so posted
 * work can run. Results are read back from the AppSettings, WeatherConfig and PreferenceStore
 * singletons, which tearDown resets.
 */
package mobi.meldalio.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.alerts.AppSettings;
import app.common.PackType;
import app.common.ThemeMode;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import billing.PremiumManager;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;

/**
 * The settings screens as the app opens them: the main screen's Settings, then each entry, tapped
 * as a user would. Jobs first, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by follow and keyed by the activity instance, so close works only on screens
     * that follow built.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    // ---- jobs ----

    @Test
    public void windSpeedUnitIsStoredShownAndReloadsTheAppThroughSplash() {
        Activity units = open(openSettings(startMain()), "prefUnit");
        assertEquals(UnitActivity.class, units.getClass());
        // row() finds the visible list child for prefSpeed, and showing() then finds the km/h
        // option by its exact text inside that row.
        View speed = row(units, "prefSpeed");
        tap(showing(speed, "km/h"));
        // Choosing km/h stores speed value 2, and the option is then shown as selected.
        assertEquals(2, AppSettings.getInstance().getSpeedValue());
        assertTrue(showing(speed, "km/h").isSelected());
        // No restart happens while the units screen is open; it is deferred until the screen
        // closes.
        assertNull(lastStarted());

        // Closing takes the units screen through destroy, after which Splash and then MainActivity
        // must be started, in that order.
        close(units);
        follow(started(SplashActivity.class));
        MainActivity reloaded = (MainActivity) follow(started(MainActivity.class));
        // The reloaded page's wind card gives the speed in the new unit.
        assertTrue(TestSupport.waitFor(() -> showsMatch(reloaded, "\\d+ km/h"), 30000));
        assertFalse(showsMatch(reloaded, "\\d+ mph"));
    }

    @Test
    public void freeSourceIsAppliedAndRestartsWhilePaidSourceAsksForPremium() {
        Activity sources = open(openSettings(startMain()), "prefDataSource");
        RecyclerView list = sources.findViewById(R.id.recyclerView);
        WeatherProvider before = AppSettings.getInstance().getDataSource();
        // Before any change, the stored source and the provider in WeatherConfig agree, so the
        // later checks show that both are updated, or both left alone.
        assertEquals(before, WeatherConfig.requireInstance().getProvider());

        View paid = findRow(list, app.getString(R.string.source_accuweather_dot_com));
        // A visible ivLock marks the row as paid.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.ivLock).getVisibility());
        tap(paid);
        // Tapping a paid source without premium only starts PremiumActivity and leaves both the
        // stored source and the live provider unchanged.
        started(PremiumActivity.class);
        assertFalse(PremiumManager.getInstance().isPremium());
        assertEquals(before, AppSettings.getInstance().getDataSource());
        assertEquals(before, WeatherConfig.requireInstance().getProvider());

        // A free source is written to both AppSettings and WeatherConfig, after which Splash is
        // started and the source screen finishes.
        tap(findRow(list, app.getString(R.string.source_open_meteo)));
        assertEquals(WeatherProvider.OPENMETEO, AppSettings.getInstance().getDataSource());
        assertEquals(WeatherProvider.OPENMETEO, WeatherConfig.requireInstance().getProvider());
        started(SplashActivity.class);
        assertTrue(sources.isFinishing());
    }

    @Test
    public void themeIsStoredAndRestartsTheAppThroughSplash() {
        Activity settings = openSettings(startMain());
        // Clicking the preference opens its list dialog, and pick then chooses the entry by its
        // text.
        clickPreference(settings, "prefThemeMainNew");
        pick(app.getString(R.string.theme_dark));
        assertEquals(ThemeMode.DARK, AppSettings.getInstance().getTheme());
        follow(started(SplashActivity.class));
        // The restarted main screen is dark.
        TypedValue background = new TypedValue();
        // The attribute is resolved against the restarted main activity's theme, not the settings
        // screen's.
        follow(started(MainActivity.class)).getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // Compares the resolved window background with the dark colour the test expects.
        assertEquals(0xFF121212, background.data);
    }

    @Test
    public void languageIsAppliedAndShownAndTheMainScreenRestarts() {
        Activity settings = openSettings(startMain());
        clickPreference(settings, "prefLanguage");
        pick("Deutsch");
        // The process-wide default locale is switched, and the preference summary shows the chosen
        // language's own name.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("Deutsch", summary(settings, "prefLanguage"));
        // A language change restarts MainActivity directly, without going through Splash.
        started(MainActivity.class);
    }

    @Test
    public void ongoingNotificationIsPostedWhenSwitchedOnAndCancelledWhenOff() {
        // The notification permission is granted first, unlike the permission test further down,
        // where the same click is refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity screen = open(openSettings(startMain()), "prefNotification");
        assertEquals(NotificationActivity.class, screen.getClass());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        clickPreference(screen, "prefBarNotification");
        assertTrue(AppSettings.getInstance().isBarNotification());
        // The receiver has the place's weather fetched by WorkManager, then posts the notification.
        assertTrue(TestSupport.waitFor(() -> shadowOf(manager).getNotification(101) != null, 30000));

        clickPreference(screen, "prefBarNotification");
        assertFalse(AppSettings.getInstance().isBarNotification());
        // Checked without waiting, so switching off must cancel the notification within the click
        // itself.
        assertNull(shadowOf(manager).getNotification(101));
    }

    @Test
    public void dailyNotificationTimeIsStoredShownAndScheduled() {
        Activity screen = openDailyNotification();
        Calendar inAnHour = Calendar.getInstance();
        // Using an hour ahead keeps the chosen time in the future. If that crosses midnight, the
        // expected trigger is still the same instant.
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        setDailyTime(screen, inAnHour);

        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(AppSettings.getInstance().getDailyTime());
        assertEquals(inAnHour.get(Calendar.HOUR_OF_DAY), stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(inAnHour.get(Calendar.MINUTE), stored.get(Calendar.MINUTE));
        // The summary uses the device's time format for the chosen hour and minute.
        assertEquals(DateFormat.getTimeFormat(app).format(inAnHour.getTime()), summary(screen, "prefDailyTime"));
        // The picker carries only hour and minute, so seconds are dropped. A 60000 ms tolerance
        // covers that loss.
        assertEquals((double) inAnHour.getTimeInMillis(), dailyAlarmTime(), 60000);
    }

    @Test
    public void updateFrequencyReschedulesUpdatesAndFifteenMinutesNeedPremium() throws Exception {
        Activity settings = openSettings(startMain());
        clickPreference(settings, "prefUpdateFrequency");
        // The label of the paid 15-minute entry is built from the 30-minute entry's text by
        // replacing "30" with "15" and appending the premium word in brackets.
        pick(app.getString(R.string.update_frequency_1).replace("30", "15") + " (" + app.getString(R.string.premium) + ")");
        started(PremiumActivity.class);
        // Refused without premium, so the interval stays at 30 minutes, which is 1,800,000 ms.
        assertEquals(30 * 60000, AppSettings.getInstance().getUpdateIntervalMillis());

        clickPreference(settings, "prefUpdateFrequency");
        pick(app.getString(R.string.update_frequency_2));
        assertEquals(app.getString(R.string.update_frequency_2), summary(settings, "prefUpdateFrequency"));
        assertEquals(60 * 60000, AppSettings.getInstance().getUpdateIntervalMillis());
        // The change reaches WorkManager as well: the unfinished periodic work now repeats every
        // 3,600,000 ms.
        assertEquals(60 * 60000, periodicUpdateInterval());
    }

    @Test
    public void cardOrderAndVisibilityAreSavedAndReloadTheApp() {
        Activity layout = open(openSettings(startMain()), "prefLayout");
        ViewGroup rows = layout.findViewById(R.id.dragLinearLayout);
        // The Sun row is found by its title, and tapping it switches that card off.
        tap(child(rows, app.getString(R.string.feature_sun)));
        assertFalse(AppSettings.getInstance().isSunLayout());

        // Conditions dragged by its handle above Photo.
        View conditions = rows.getChildAt(1);
        // The drag moves upward by 1.2 times the row's height, which carries it past the row
        // above.
        drag(conditions.findViewById(R.id.ivDrag), -conditions.getHeight() * 1.2f);
        assertEquals(conditions, rows.getChildAt(0));

        close(layout);
        // Only the second row moved to the top, so the first three ids that were 0, 1, 2 are saved
        // as 1, 0, 2 once the screen closes.
        assertEquals(Arrays.asList(1, 0, 2), NewFeaturesActivity.getFeatureOrder().subList(0, 3));
        // The card switched off above is expected to be id 8, and it is dropped from the enabled
        // order while staying in the full order.
        assertFalse(NewFeaturesActivity.getEnabledFeatureOrder().contains(8));
        started(SplashActivity.class);
    }

    @Test
    public void iconPackIsAppliedAndMarked() {
        Activity icons = open(openSettings(startMain()), "prefIconSet");
        RecyclerView list = icons.findViewById(R.id.recyclerView);
        // The row titled with set number 3 is expected to store PackType.PACK_2, both in
        // AppSettings and in the live WeatherConfig.
        tap(findRow(list, app.getString(R.string.icon_set_name, 3)));
        assertEquals(PackType.PACK_2, AppSettings.getInstance().getIconPack());
        assertEquals(PackType.PACK_2, WeatherConfig.requireInstance().getPackType());
        // Only the picked row's radio button is checked; the row for set 2 is checked to be off.
        assertTrue(((CompoundButton) findRow(list, app.getString(R.string.icon_set_name, 3)).findViewById(R.id.radioButton)).isChecked());
        assertFalse(((CompoundButton) findRow(list, app.getString(R.string.icon_set_name, 2)).findViewById(R.id.radioButton)).isChecked());

        // Back on the reloaded page, its icons are the new pack's (one colour for the whole pack).
        close(icons);
        follow(started(SplashActivity.class));
        MainActivity reloaded = (MainActivity) follow(started(MainActivity.class));
        // Looks for any visible ImageView whose drawable is a GradientDrawable with this solid
        // colour. The 30 s allow for the reload and the forecast fetch.
        assertTrue(TestSupport.waitFor(() -> views(reloaded.getWindow().getDecorView()).stream().anyMatch(view -> view instanceof ImageView
                && view.isShown() && ((ImageView) view).getDrawable() instanceof GradientDrawable
                && ((GradientDrawable) ((ImageView) view).getDrawable()).getColor().getDefaultColor() == 0xFF43A047), 30000));
    }

    @Test
    public void alertSettingsAreStoredForTheAlertChecks() {
        // The alert settings sit two levels down, under the Notification screen.
        Activity alerts = open(open(openSettings(startMain()), "prefNotification"), "prefAlerts");
        assertEquals(AlertSettingActivity.class, alerts.getClass());
        clickPreference(alerts, "prefSevereAlert");
        // A single click leaves severe alerts off, which shows they start enabled.
        assertFalse(AppSettings.getInstance().isSevereAlertEnabled());
        clickPreference(alerts, "prefAQIAlert");
        pick(app.getString(R.string.aqi_alert_2_level));
        assertEquals(2, AppSettings.getInstance().getAqiAlert());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheStoreListing() throws Exception {
        Activity about = open(openSettings(startMain()), "prefAbout");
        // The text must be exactly the version label, a space, and "1.0".
        assertEquals(app.getString(R.string.version) + " 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        tap(about.findViewById(R.id.viewRate));
        // lastStarted keeps ACTION_VIEW intents, which is how the store link is caught here.
        Intent store = lastStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void referralCodeIsShownAndShared() {
        MainActivity main = startMain();
        // The invite offer, as the remote config stores it.
        PreferenceStore.getInstance().putString("prefReferralConfig", "{\"enable\":true,\"referralCode\":4821}");
        Activity settings = openSettings(main);
        // The code is formatted into the invite text, so the summary, the referral screen and the
        // shared text can all be compared with this one string.
        String invite = app.getString(R.string.invite_your_friends, "4821");
        assertEquals(invite, summary(settings, "prefReferralCode"));

        Activity referral = open(settings, "prefReferralCode");
        assertEquals(invite, ((TextView) referral.findViewById(R.id.tvReferralMessage)).getText().toString());
        tap(referral.findViewById(R.id.btnShareReferral));
        // The share goes out as a chooser, and the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start is compared, so the shared text may carry more after the invite.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(invite));
    }

    @Test
    public void subScreensOpenFromTheirRows() {
        Activity settings = openSettings(startMain());
        Activity notification = open(settings, "prefNotification");
        Activity rain = open(notification, "prefNotificationRainSnow");
        // Both notification sub-screens show their own title in the BaseActivity toolbar.
        assertEquals(app.getString(R.string.notification_rain_snow), ((BaseActivity) rain).mToolbar.getTitle().toString());
        assertNotNull(preference(rain, "prefRainAlert"));
        Activity pollen = open(notification, "prefNotificationPollen");
        assertEquals(app.getString(R.string.notification_pollen), ((BaseActivity) pollen).mToolbar.getTitle().toString());

        assertNotNull(preference(open(settings, "prefDataProviders"), "prefAirDataSource"));
        assertNotNull(preference(open(settings, "prefPhotoOptions"), "prefStockPhotos"));
        Activity widget = open(settings, "prefWidget");
        assertEquals(WidgetActivity.class, widget.getClass());
        // The widget screen is itself a preference list, so its rows open further screens through
        // the same open().
        assertNotNull(preference(open(widget, "prefWidgetClick"), "prefClock"));
    }

    // ---- the rules those jobs rest on ----

    @Test
    public void withoutNotificationPermissionTheBarNotificationIsRefusedAndAskedFor() {
        Activity screen = open(openSettings(startMain()), "prefNotification");
        // Drops everything started earlier, so the loop below sees only what this click started.
        shadowOf(app).clearNextStartedActivities();
        clickPreference(screen, "prefBarNotification");
        assertFalse(AppSettings.getInstance().isBarNotification());
        // Both the stored flag and the checkbox stay off.
        assertFalse(((CheckBoxPreference) preference(screen, "prefBarNotification")).isChecked());
        boolean asked = false;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The system permission request is recognised by its permission names extra. It is
            // read here because lastStarted leaves it out.
            String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            asked |= names != null && Arrays.asList(names).contains(Manifest.permission.POST_NOTIFICATIONS);
        }
        assertTrue(asked);
    }

    @Test
    public void dailyTimeAlreadyPastGoesOffTomorrowAndSwitchingOffCancelsTheAlarm() {
        Activity screen = openDailyNotification();
        Calendar anHourAgo = Calendar.getInstance();
        anHourAgo.add(Calendar.HOUR_OF_DAY, -1);
        // A time an hour ago has already passed today, so the alarm must fire at that time
        // tomorrow: the chosen time plus 86,400,000 ms, within a minute.
        setDailyTime(screen, anHourAgo);
        assertEquals((double) (anHourAgo.getTimeInMillis() + 24 * 3600000L), dailyAlarmTime(), 60000);

        clickPreference(screen, "prefDailyNotification");
        assertFalse(AppSettings.getInstance().isDailyNotification());
        // dailyAlarmTime returns -1 when no alarm is scheduled, so switching off must remove the
        // alarm.
        assertEquals(-1, dailyAlarmTime());
    }

    @Test
    public void sourceListLeavesOutSwitchedOffSourcesAndTheSourceInUseStays() {
        MainActivity main = startMain();
        // The source switches, as the remote config stores them.
        PreferenceStore.getInstance().putString("prefWeatherSourceConfig", "{\"YRNO\":false,\"OPENMETEO\":true}");
        Activity sources = open(openSettings(main), "prefDataSource");
        RecyclerView list = sources.findViewById(R.id.recyclerView);
        // A source set to false in the config gets no row, while one set to true is listed.
        assertNull(findRow(list, app.getString(R.string.source_yr_no)));
        assertNotNull(findRow(list, app.getString(R.string.source_open_meteo)));

        // Tapping the source already in use starts nothing and keeps the screen open.
        tap(findRow(list, DataSourceActivity.getSourceSummary(app, AppSettings.getInstance().getDataSource())));
        assertNull(lastStarted());
        assertFalse(sources.isFinishing());
    }

    @Test
    public void unknownStoredSourceFallsBackToTheDefaultBlend() {
        // A source name that is not a known provider is stored before the app starts.
        PreferenceStore.getInstance().putString("valueDataSource", "RETIRED_SOURCE");
        Activity settings = openSettings(startMain());
        // The summary falls back to the default source, and the stored value is rewritten to
        // TODAY_WEATHER_FLEX.
        assertEquals(app.getString(R.string.source_todayweather), summary(settings, "prefDataSource"));
        assertEquals(WeatherProvider.TODAY_WEATHER_FLEX.name(), PreferenceStore.getInstance().getString("valueDataSource", null));
    }

    @Test
    public void unitsScreenClosedWithoutAChangeDoesNotReload() {
        Activity units = open(openSettings(startMain()), "prefUnit");
        // Taps the option that matches the stored temperature value, so nothing changes and
        // closing starts nothing.
        tap(showing(row(units, "prefTemperature"), AppSettings.temperatureUnits.get(AppSettings.getInstance().getTemperatureValue())));
        close(units);
        assertNull(lastStarted());
    }

    @Test
    public void storedCardOrderKeepsEachCardOnceAndAddsTheMissingOnes() {
        MainActivity main = startMain();
        // The stored order holds a duplicate 3, a non-numeric entry and 15. The screen must still
        // show exactly 12 rows, so each card appears once and the cards not named are filled in.
        PreferenceStore.getInstance().putString("prefFeatureOrder", "3, x,3,15,0");
        ViewGroup rows = open(openSettings(main), "prefLayout").findViewById(R.id.dragLinearLayout);
        assertEquals(12, rows.getChildCount());
        // The first four rows are checked by title, in this order.
        int[] titles = {R.string.feature_hourly, R.string.feature_photo, R.string.feature_conditions, R.string.feature_details};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(rows.getChildAt(i), child(rows, app.getString(titles[i])));
        }
    }

    @Test
    public void referralOfferThatIsUnreadableOrOffOffersNoCode() {
        MainActivity main = startMain();
        // The offer JSON is cut off and cannot be parsed, so the referral screen shows the
        // no-offer text and hides the share button.
        PreferenceStore.getInstance().putString("prefReferralConfig", "{\"enable\":");
        Activity referral = open(openSettings(main), "prefReferralCode");
        assertEquals(app.getString(R.string.no_referral_offer), ((TextView) referral.findViewById(R.id.tvReferralMessage)).getText().toString());
        assertEquals(View.GONE, referral.findViewById(R.id.btnShareReferral).getVisibility());

        PreferenceStore.getInstance().putString("prefReferralConfig", "{\"enable\":false,\"referralCode\":4821}");
        // With the offer switched off, a freshly opened settings screen has no referral row at
        // all.
        assertNull(preference(openSettings(main), "prefReferralCode"));
    }

    // ---- the way in ----

    /**
     * A set-up user on the main screen, the device online and in Paris. WorkManager is set up as
     * the manifest's startup provider does at launch on a device (Robolectric runs no providers).
     */
    private MainActivity startMain() {
        TestSupport.startServers();
        WorkManager.initialize(app, new Configuration.Builder().build());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled with the same fix, so whichever one the app asks gives Paris.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locations).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(48.8566);
            location.setLongitude(2.3522);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(location);
        }
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network is marked as having validated internet.
        shadowOf(net).setNetworkCapabilities(net.getActiveNetwork(), internet);
        // completeSetup is expected to start MainActivity, which started() checks before follow
        // builds it.
        SplashActivity.completeSetup(app);
        return (MainActivity) follow(started(MainActivity.class));
    }

    private Activity openSettings(MainActivity main) {
        // Drains the record first, so the intent read after openSettings is the one this call
        // caused.
        lastStarted();
        main.openSettings();
        return follow(started(SettingActivity.class));
    }

    /** The daily notification screen (type 0), from its row on the Notification screen. */
    private Activity openDailyNotification() {
        return open(open(openSettings(startMain()), "prefNotification"), "prefNotificationDaily");
    }

    /** Taps the preference with this key and returns the screen it opens. */
    private Activity open(Activity screen, String key) {
        // Same draining as in openSettings, so the intent read after the click is the one the
        // click caused.
        lastStarted();
        clickPreference(screen, key);
        return follow(lastStarted());
    }

    /** Builds and shows the activity the intent names, as Android would. */
    private Activity follow(Intent intent) {
        assertNotNull("nothing was started", intent);
        try {
            // The class comes from the intent's component, so only explicit intents can be
            // followed; a link or chooser intent has no component to load.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // The controller is kept so close can finish this exact instance later.
            controllers.put(controller.get(), controller);
            settle(300);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the screen with Back. */
    private void close(Activity activity) {
        activity.finish();
        // finish() is called first, then the controller takes the activity through pause, stop and
        // destroy, which runs the code on that path.
        controllers.get(activity).pause().stop().destroy();
        settle(200);
    }

    /**
     * What the app started last (its screens, a link or a chooser; the system's permission prompt
     * is left out), emptying the record; null when nothing.
     */
    private Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Permission prompt intents have no component and neither the view nor the chooser
            // action, so they are skipped. Only the last intent that passes is returned.
            if (next.getComponent() != null || Intent.ACTION_VIEW.equals(next.getAction()) || Intent.ACTION_CHOOSER.equals(next.getAction())) {
                last = next;
            }
        }
        return last;
    }

    private Intent started(Class<? extends Activity> expected) {
        Intent intent = lastStarted();
        assertNotNull("nothing was started", intent);
        // Fails unless the intent names the expected activity class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // ---- a user's taps and what the screen shows ----

    private static PreferenceFragment preferences(Activity screen) {
        settle(200);
        // The settings screens are expected to host a framework PreferenceFragment in
        // R.id.content.
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content);
    }

    private static Preference preference(Activity screen, String key) {
        return preferences(screen).findPreference(key);
    }

    private static String summary(Activity screen, String key) {
        return preference(screen, key).getSummary().toString();
    }

    private static void clickPreference(Activity screen, String key) {
        // Searches every adapter position rather than only the rows on screen, and stops at the
        // first key that matches.
        ListView list = preferences(screen).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The child index is the adapter position minus the first visible position.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                settle(300);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The row on screen of the preference with this key. */
    private static View row(Activity screen, String key) {
        ListView list = preferences(screen).getView().findViewById(android.R.id.list);
        // Only rows currently laid out are scanned, so a preference below the visible part is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Picks this entry in the list dialog on screen, and confirms it where the dialog has an OK button. */
    private static void pick(String entry) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Walks the dialog's views until it finds a ListView whose item text equals the entry.
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof ListView) {
                ListView list = (ListView) view;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (entry.equals(list.getAdapter().getItem(i).toString())) {
                        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        // The OK button is pressed only if the dialog is still showing and has a
                        // visible OK. Dialogs that close on the item click skip it.
                        if (dialog.isShowing() && ok != null && ok.getVisibility() == View.VISIBLE) {
                            ok.performClick();
                        }
                        settle(300);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** Taps the daily time and sets its picker to the given hour and minute. */
    private static void setDailyTime(Activity screen, Calendar time) {
        clickPreference(screen, "prefDailyTime");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only hour and minute are set, and the positive button is tapped to apply them.
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Drags a row by its handle: press, move in steps, release. */
    private static void drag(View handle, float dy) {
        long t = SystemClock.uptimeMillis();
        // The press is at 0,0 in the handle's coordinates. Ten moves then follow one millisecond
        // apart, each at dy×step/10: with dy = -120 they go -12, -24, … -120. The release comes at
        // dy.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int step = 1; step <= 10; step++) {
            handle.dispatchTouchEvent(MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE, 0, dy * step / 10, 0));
        }
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 0, dy, 0));
    }

    private static void tap(View view) {
        assertNotNull("nothing to tap", view);
        view.performClick();
        settle(200);
    }

    /** Scrolls the list down to the row showing this text; null when no row shows it. */
    private static View findRow(RecyclerView list, String text) {
        list.scrollToPosition(0);
        settle(100);
        View row;
        // Each pass scrolls half a page, less than a full screen, so no row is skipped. Once the
        // list can't scroll further without a match, null is returned.
        while ((row = child(list, text)) == null && list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
        }
        return row;
    }

    /** The child of the group that shows this text; null when none does. */
    private static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // The match can be anywhere under the child, and the whole row is returned rather than
            // the TextView.
            if (showing(group.getChildAt(i), text) != null) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** The view under root showing this text; null when none does. */
    private static View showing(View root, String text) {
        for (View view : views(root)) {
            // Text must match exactly. Unlike showsMatch, this also accepts views that are not
            // shown.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static boolean showsMatch(Activity activity, String regex) {
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches(regex)) {
                return true;
            }
        }
        return false;
    }

    private static List<View> views(View root) {
        // Breadth-first walk: children are appended to the same list while it is traversed. The
        // index loop rereads size() each pass, where an iterator would fail on the concurrent
        // modification.
        List<View> all = new ArrayList<>(List.of(root));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    all.add(group.getChildAt(c));
                }
            }
        }
        return all;
    }

    private static void settle(long millis) {
        // The condition is never true, so waitFor always runs the full time, which makes this a
        // fixed pause.
        TestSupport.waitFor(() -> false, millis);
    }

    /** When the daily notification alarm goes off; -1 when none is set. */
    private static long dailyAlarmTime() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = TestSupport.dailyAlarms();
        // Reads only the first alarm that TestSupport reports.
        return alarms.isEmpty() ? -1 : alarms.get(0).getTriggerAtMs();
    }

    /** The interval of the app's periodic update work (read off the main thread, as Room requires). */
    private long periodicUpdateInterval() throws Exception {
        // get() blocks until the query ends and wraps any failure in an ExecutionException, hence
        // the throws clause.
        return CompletableFuture.supplyAsync(() -> {
            WorkSpecDao specs = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao();
            // Takes the first unfinished work under the name "TodayWeather" and returns its
            // interval in milliseconds. Returns -1 when every such work is finished or there is
            // none.
            for (WorkSpec.IdAndState work : specs.getWorkSpecIdAndStatesForName("TodayWeather")) {
                if (!work.state.isFinished()) {
                    return specs.getWorkSpec(work.id).intervalDuration;
                }
            }
            return -1L;
        }).get();
    }
}
