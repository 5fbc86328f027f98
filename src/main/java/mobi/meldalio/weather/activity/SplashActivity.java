/*
 * Launch screen that first registers the background jobs through AlarmScheduler, then either
 * forwards to MainActivity when the setup flag is set or shows the welcome pager. The setup flag
 * in PreferenceStore is the only state it keeps; completeSetup sets it, and the static starters
 * reopen either MainActivity or this screen in a cleared task, optionally with a place id.
 */
package mobi.meldalio.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.alerts.AlarmScheduler;
import app.alerts.AppSettings;
import app.graphics.DeviceUtils;
import app.graphics.PreferenceStore;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.fragment.ExtendedWeatherFragment;
import mobi.meldalio.weather.fragment.WelcomeFragmentPage1;
import mobi.meldalio.weather.fragment.WelcomeFragmentPage2;
import mobi.meldalio.weather.fragment.WelcomeFragmentPage3;
import mobi.meldalio.weather.fragment.WelcomeLocationPermissionFragment;

/**
 * The launcher. A set-up user goes straight to the main screen; a new user pages through the
 * welcome pages (with the location step on devices that support location) until one of them
 * completes the setup.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Preference key of the setup flag; renaming it would send existing users back through the
     * welcome pages.
     */
    private static final String PREF_SETUP_COMPLETED = "prefSetupCompleted";
    public static final String EXTRA_PLACE_ID = "extra_placeId";

    @Override
    protected int getLayoutId() {
        return R.layout.splash_activity;
    }

    /**
     * Jobs are scheduled before the setup check, so every launch registers them, including
     * launches that go straight on to the main screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The background work, as the saved settings say; scheduling again replaces each job.
        AlarmScheduler.getInstance(this).schedulePeriodicUpdate();
        if (AppSettings.getInstance().isDailyNotification()) {
            AlarmScheduler.getInstance(this).scheduleDailyNotification();
        }
        if (ExtendedWeatherFragment.isCurrentLocationEnabled()) {
            AlarmScheduler.getInstance(this).scheduleLocationUpdate();
        }
        // super.onCreate runs on both paths because an activity must call it, even one that
        // finishes at once.
        if (isSetupCompleted()) {
            super.onCreate(savedInstanceState);
            startMain(this);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // No pager is built for an activity that is already handing over to the main screen.
        if (isSetupCompleted()) {
            return;
        }
        final ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new WelcomeFragmentPage1());
        pages.add(new WelcomeFragmentPage2());
        // Without location support the location page is left out, giving three pages instead of
        // four.
        if (DeviceUtils.isLocationSupported()) {
            pages.add(new WelcomeLocationPermissionFragment());
        }
        pages.add(new WelcomeFragmentPage3());
        ViewPager viewPager = findViewById(R.id.viewPager);
        // Pages are created once and returned by position; with this behaviour only the page on
        // screen is resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
    }

    public static boolean isSetupCompleted() {
        // Defaults to false, so a fresh install or cleared data shows the welcome pages.
        return PreferenceStore.getInstance().getBoolean(PREF_SETUP_COMPLETED, false);
    }

    /** Marks the setup done and opens the main screen in place of the onboarding. */
    public static void completeSetup(Context context) {
        PreferenceStore.getInstance().putBoolean(PREF_SETUP_COMPLETED, true);
        startMain(context);
    }

    public static void startMain(Context context) {
        startMainWithPlaceId(context, null);
    }

    public static void startMainWithPlaceId(Context context, String placeId) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK drops the splash and
        // onboarding screens, so Back does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A null id leaves the extra out rather than storing null.
        if (placeId != null) {
            intent.putExtra(EXTRA_PLACE_ID, placeId);
        }
        context.startActivity(intent);
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }

    /** Starts the app again from the launcher, as after a change that every screen must pick up. */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as restartApp.
     */
    public static void reloadApp(Context context) {
        restartApp(context);
    }

    public static void restartSplash(Activity activity) {
        restartApp(activity);
        activity.finish();
    }
}
