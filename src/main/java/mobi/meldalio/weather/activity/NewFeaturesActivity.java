/*
 * Lets the user reorder and toggle the weather page's cards, and gives the rest of the app the
 * order to build them in. The static helpers read and write the order string in PreferenceStore
 * and map each card id to its AppSettings flag. initViews builds one draggable row per id, and a
 * tap flips that card's flag at once. onPause reads the ids back from the rows' tags to store the
 * dragged order. Either kind of change sets changed, which onDestroy turns into an app reload once
 * the screen closes.
 */
package mobi.meldalio.weather.activity;

import android.text.TextUtils;
import android.view.View;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;

import app.alerts.AppSettings;
import app.graphics.PreferenceStore;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.FeatureItemView;

/**
 * Layout screen: the cards of the weather page, to reorder by dragging and to switch on or off.
 * Card ids: 0 photo, 1 conditions, 2 details, 3 hourly, 4 daily, 5 chart, 6 air quality,
 * 7 pollen, 8 sun, 9 moon, 10 wind, 11 radar. The order is stored as a comma-separated id list;
 * each card's on/off flag is the setting AppSettings reads for it.
 */
public class NewFeaturesActivity extends BaseActivity {

    /**
     * Preference key that holds the order string, e.g. "3,0,4".
     */
    private static final String KEY_FEATURE_ORDER = "prefFeatureOrder";

    /**
     * Indexed by card id, and its length is the number of ids, so getFeatureOrder drops any stored
     * id outside 0 to length minus 1.
     */
    private static final String[] FEATURE_KEYS = {"prefStockPhotos", "prefConditions", "prefLayoutDetail",
            "prefLayoutHourly", "prefLayoutDaily", "prefLayoutChanceOfRain", "prefLayoutAirQualityIndex",
            "prefLayoutPollenCount", "prefLayoutSun", "prefLayoutMoon", "prefLayoutWind", "prefLayoutRadar"};

    /**
     * Also indexed by card id, so it must stay in step with FEATURE_KEYS.
     */
    private static final int[] FEATURE_TITLES = {R.string.feature_photo, R.string.feature_conditions,
            R.string.feature_details, R.string.feature_hourly, R.string.feature_daily, R.string.feature_chart,
            R.string.feature_air_quality, R.string.feature_pollen, R.string.feature_sun, R.string.feature_moon,
            R.string.feature_wind, R.string.feature_radar};

    private DragLinearLayout mDragLinearLayout;
    /**
     * Set by a toggle or by a new order and never cleared, so once it is true, closing the screen
     * reloads the app.
     */
    private boolean changed;

    /** Every card id once: the stored order first, then any card missing from it, by id. */
    public static ArrayList<Integer> getFeatureOrder() {
        ArrayList<Integer> result = new ArrayList<>();
        // A null or empty value means no order has been saved yet; the fill loop below then yields
        // 0 to 11 in id order.
        String saved = PreferenceStore.getInstance().getString(KEY_FEATURE_ORDER, null);
        if (!TextUtils.isEmpty(saved)) {
            for (String part : saved.split(",")) {
                try {
                    int id = Integer.parseInt(part.trim());
                    // Out-of-range and repeated ids are dropped, so "3,3,15,x,0" gives [3, 0]
                    // before the fill.
                    if (id >= 0 && id < FEATURE_KEYS.length && !result.contains(id)) {
                        result.add(id);
                    }
                } catch (NumberFormatException e) {
                    // an unreadable entry is skipped
                }
            }
        }
        // Appends every id the stored order lacks, so a card missing from the saved string shows
        // up at the end; the example above becomes [3, 0, 1, 2, 4, 5, ...].
        for (int id = 0; id < FEATURE_KEYS.length; id++) {
            if (!result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Reads each card's flag through its AppSettings getter, while a row tap writes
     * FEATURE_KEYS[id] directly. Any unknown id counts as off.
     */
    public static boolean isFeatureEnabled(int id) {
        AppSettings settings = AppSettings.getInstance();
        switch (id) {
            case 0:
                return settings.isStockPhotosEnabled();
            case 1:
                return settings.isConditionsEnabled();
            case 2:
                return settings.isDetailLayout();
            case 3:
                return settings.isHourlyLayout();
            case 4:
                return settings.isDailyLayout();
            case 5:
                return settings.isChanceOfRainLayout();
            case 6:
                return settings.isAirQualityLayout();
            case 7:
                return settings.isPollenCountLayout();
            case 8:
                return settings.isSunLayout();
            case 9:
                return settings.isMoonLayout();
            case 10:
                return settings.isWindLayout();
            case 11:
                return settings.isRadarLayout();
            default:
                return false;
        }
    }

    /** The ids of the cards that are on, in the user's order. */
    public static ArrayList<Integer> getEnabledFeatureOrder() {
        ArrayList<Integer> result = new ArrayList<>();
        for (int id : getFeatureOrder()) {
            if (isFeatureEnabled(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Stores the ids joined by commas, e.g. "2,0,1", with no check; getFeatureOrder cleans the
     * string when it reads it.
     */
    public static void saveFeatureOrder(ArrayList<Integer> order) {
        PreferenceStore.getInstance().putString(KEY_FEATURE_ORDER, TextUtils.join(",", order));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.layout;
    }

    @Override
    protected void initViews() {
        mDragLinearLayout = findViewById(R.id.dragLinearLayout);
        // Each row's tag holds its card id, so onPause can read the order back after dragging.
        for (final int id : getFeatureOrder()) {
            final FeatureItemView itemView = new FeatureItemView(this);
            itemView.setTag(id);
            itemView.setTitle(FEATURE_TITLES[id]);
            itemView.setCheckBox(isFeatureEnabled(id));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state negates the stored flag, not the check box, so the row always
                    // follows the saved value.
                    boolean enabled = !isFeatureEnabled(id);
                    PreferenceStore.getInstance().putBoolean(FEATURE_KEYS[id], enabled);
                    itemView.setCheckBox(enabled);
                    changed = true;
                }
            });
            // getViewDrag is the handle the row is dragged by.
            mDragLinearLayout.addDragView(itemView, itemView.getViewDrag());
        }
    }

    /** Saves the rows' order on every pause. */
    @Override
    protected void onPause() {
        // Only Integer tags count, so a child without a card id is ignored.
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < mDragLinearLayout.getChildCount(); i++) {
            Object tag = mDragLinearLayout.getChildAt(i).getTag();
            if (tag instanceof Integer) {
                order.add((Integer) tag);
            }
        }
        // Comparing with the stored order means an unchanged screen neither writes nor sets
        // changed. A pause that only sends the screen to the background still saves a drag.
        if (!order.equals(getFeatureOrder())) {
            saveFeatureOrder(order);
            changed = true;
        }
        super.onPause();
    }

    /** The weather pages build their cards once, so a change reloads the app when the screen closes. */
    @Override
    protected void onDestroy() {
        // isFinishing skips the reload when the activity is destroyed for a configuration change
        // rather than closed.
        if (changed && isFinishing()) {
            SplashActivity.reloadApp(this);
        }
        super.onDestroy();
    }
}
