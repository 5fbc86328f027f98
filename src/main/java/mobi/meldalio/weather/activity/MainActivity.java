/*
 * Builds the main screen from a WeatherPagerAdapter of per-place pages in a ViewPager, plus a
 * SlideFragment drawer, and sends the drawer's actions (search, settings, photos) to other
 * screens. A launch or new intent may carry a place id, which selects that place's page, and a
 * flag that then opens the radar map for it. Pager indexes are taken from PlaceManager's place
 * list, so page order and list order must agree. The static helpers read values saved in
 * PreferenceStore or start other screens, and need none of this activity's views.
 */
package mobi.meldalio.weather.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.alerts.PlaceManager;
import app.graphics.PreferenceStore;
import app.weather.ui.WeatherPagerAdapter;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.fragment.SlideFragment;
import weather.model.Location2;

/**
 * The main screen: one weather page per saved place in a pager (the current place first), the
 * drawer with the place list, and a toolbar showing the page's place name and local time.
 */
public class MainActivity extends BaseActivity {

    /**
     * Request codes for the place search and the notification permission. onActivityResult acts
     * only on the search result.
     */
    private static final int REQUEST_SEARCH_PLACE = 100;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 120;

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TextView titleView;
    private TextClock timeView;
    private WeatherPagerAdapter pagerAdapter;
    /**
     * Assigned in loadData; of the methods that use it, only updateSlideFragment checks for null.
     */
    private SlideFragment slideFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        viewPager = findViewById(R.id.viewPager);
        titleView = findViewById(R.id.tvTitle);
        timeView = findViewById(R.id.tvTime);
        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(findViewById(R.id.slideContainer));
            }
        });
    }

    @Override
    protected void loadData() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed;
        // the neighbouring pages stay merely started.
        pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);
        slideFragment = new SlideFragment();
        // commitNow attaches the drawer fragment at once, so it is in place before onPostCreate
        // reloads its list.
        getSupportFragmentManager().beginTransaction().replace(R.id.slideContainer, slideFragment).commitNow();
        // The page is selected first, because openRadar opens the map only for a place that
        // openPlace actually found.
        openRadar(getIntent(), openPlace(getIntent().getStringExtra(SplashActivity.EXTRA_PLACE_ID)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer's list exists once its fragment has its view, after onStart.
        slideFragment.reloadList(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes a place id that arrives while the activity is running, in the same way as at
        // launch.
        openRadar(intent, openPlace(intent.getStringExtra(SplashActivity.EXTRA_PLACE_ID)));
    }

    /** Shows the page of the place with the id; the place, or null when there is none. */
    private Location2 openPlace(String placeId) {
        // An intent without a place id leaves the pager on its current page.
        if (placeId == null) {
            return null;
        }
        ArrayList<Location2> places = PlaceManager.getInstance().getPlaces();
        // The index in PlaceManager's list is used as the pager index: a match at index 2 shows
        // page 2. The jump is made without animation.
        for (int i = 0; i < places.size(); i++) {
            if (placeId.equals(places.get(i).getPlaceId())) {
                viewPager.setCurrentItem(i, false);
                return places.get(i);
            }
        }
        // An id that matches no saved place returns null, so no radar map opens.
        return null;
    }

    /** The radar widget's map was tapped: the map screen for its place, as the page's radar card opens it. */
    private void openRadar(Intent intent, Location2 place) {
        // The flag defaults to false, so an ordinary launch never opens the map.
        if (place != null && intent.getBooleanExtra("extra_open_radar", false)) {
            MapActivity.startForPlace(this, place);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search that returns an intent triggers a reload; a cancelled search
        // leaves the pages unchanged.
        if (requestCode == REQUEST_SEARCH_PLACE && resultCode == RESULT_OK && data != null) {
            Location2 place = data.getParcelableExtra("extra_placeinfo");
            // The pages are rebuilt first so that a newly added place already has a page when
            // openPlace looks up its index.
            reloadCurrentPlace();
            if (place != null) {
                openPlace(place.getPlaceId());
            }
        }
    }

    /** Rebuilds the pages and the drawer from the saved places, keeping the page shown. */
    public void reloadCurrentPlace() {
        // The old index is clamped to the new page count. With 5 pages and page 4 showing, a reset
        // that leaves 3 pages moves to page 2. With 0 pages, max(0, -1) gives 0.
        int current = viewPager.getCurrentItem();
        pagerAdapter.reset();
        viewPager.setCurrentItem(Math.min(current, Math.max(0, pagerAdapter.getCount() - 1)), false);
        slideFragment.reloadList(false);
        slideFragment.refreshAdapter();
    }

    public void refreshPlaces() {
        // Keeps the adapter's current data and only makes the pager and drawer redraw, unlike the
        // full rebuild in reloadCurrentPlace.
        pagerAdapter.notifyDataSetChanged();
        slideFragment.refreshAdapter();
    }

    public void openPlaceFromDrawer(int position) {
        // The drawer closes while the pager animates to the page. The drawer's position is used
        // directly as the page index.
        drawerLayout.closeDrawers();
        viewPager.setCurrentItem(position, true);
    }

    public void updateSlideFragment() {
        if (slideFragment != null) {
            slideFragment.refreshAdapter();
        }
    }

    /** Asks once for the notification permission, which alerts and the ongoing notification need. */
    public void showPromptIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // prompt entirely.
        if (Build.VERSION.SDK_INT < 33 || PreferenceStore.getInstance().getBoolean("isNotificationPromptShown", false)) {
            return;
        }
        // The flag is stored before the permission check, so the single prompt is used up even
        // when the permission is already granted.
        PreferenceStore.getInstance().putBoolean("isNotificationPromptShown", true);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextClock getTimeView() {
        return timeView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void openSearchPlace() {
        drawerLayout.closeDrawers();
        SearchPlaceActivity.startForResult(this, SearchPlaceActivity.class, REQUEST_SEARCH_PLACE, false);
    }

    public void openSettings() {
        drawerLayout.closeDrawers();
        launchActivity(this, SettingActivity.class);
    }

    public void openPhotoUser() {
        drawerLayout.closeDrawers();
        launchActivity(this, PhotoUserActivity.class);
    }

    /** Opens the main screen again from the top, as after the current place was turned on. */
    public static void restart(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP drops any screens stacked above an existing MainActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** The referral offer's settings as JSON ("enable", "referralCode"), empty when there is none. */
    public static String getReferralConfig() {
        // Returns the stored string without parsing it; a missing key gives the empty string, not
        // an empty JSON object.
        return PreferenceStore.getInstance().getString("prefReferralConfig", "");
    }

    /** Which weather sources are on (source name to flag); a source not listed is on. */
    public static Map<String, Boolean> getWeatherSourceMap() {
        Map<String, Boolean> map = new HashMap<>();
        try {
            // Example: a stored {"a":true,"b":false} gives a→true and b→false; a missing setting
            // parses as {} and gives an empty map.
            JSONObject json = new JSONObject(PreferenceStore.getInstance().getString("prefWeatherSourceConfig", "{}"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String name = it.next();
                map.put(name, json.getBoolean(name));
            }
        } catch (Exception e) {
            // Any parse error, including a value that is not a boolean, drops all entries, so a
            // malformed setting reads the same as an empty one.
            map.clear();
        }
        return map;
    }

    public static void openStoreListing(Context context) {
        String pkg = context.getPackageName();
        try {
            // The store app's link is tried first, and the web page is opened when no app handles
            // it. NEW_TASK is set because context need not be an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
