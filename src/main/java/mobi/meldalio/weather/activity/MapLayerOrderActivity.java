/*
 * Stores and edits which weather map layers are shown and in what order, each kept as a JSON array
 * of enum names in PreferenceStore. getOrderedLayers and getVisibleLayers read the two
 * preferences, repair missing, partial or unknown data, and add the humidity layer once for saved
 * data that lacks it. getActiveLayers joins them into the ordered list of shown layers. The screen
 * builds one draggable checkbox row per ordered layer, and onPause writes the row order back from
 * the views' tags.
 */
package mobi.meldalio.weather.activity;

import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.FeatureItemView;

import org.json.JSONArray;

import app.graphics.PreferenceStore;
import app.weather.tiles.MapLayer;

public class MapLayerOrderActivity extends BaseActivity {

    private static final String KEY_MAP_LAYER_ORDER = "pref_map_layer_order";
    private static final String KEY_MAP_LAYER_VISIBILITY = "pref_map_layer_visibility";
    private static final String KEY_MAP_LAYER_HUMIDITY_VISIBILITY_MIGRATED =
            "pref_map_layer_humidity_visibility_migrated_v2";

    /**
     * The known layers and their default order; saved names outside this list are dropped, and
     * saveVisibleLayers writes in this order.
     */
    public static final List<MapLayer> ALL_LAYERS = Arrays.asList(MapLayer.REFLECTIVITY,
            MapLayer.PRECIPITATION, MapLayer.TEMPERATURE, MapLayer.WIND, MapLayer.CLOUDS,
            MapLayer.HUMIDITY, MapLayer.PRESSURE, MapLayer.UV_INDEX, MapLayer.AIR_QUALITY);

    /**
     * The result holds each layer of ALL_LAYERS exactly once: the saved order comes first, and any
     * layer it lacks is appended in default order.
     */
    public static ArrayList<MapLayer> getOrderedLayers() {
        List<MapLayer> lefts = ALL_LAYERS;
        ArrayList<MapLayer> result = new ArrayList<>();
        // Any parse failure, including a name valueOf does not know (IllegalArgumentException),
        // stops reading, but entries already added are kept.
        try {
            String savedResult = PreferenceStore.getInstance().getString(KEY_MAP_LAYER_ORDER, null);
            if (!TextUtils.isEmpty(savedResult)) {
                JSONArray jsonArray = new JSONArray(savedResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String layerId = jsonArray.getString(i);
                    MapLayer item = MapLayer.valueOf(layerId);
                    if (lefts.contains(item) && !result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        // A non-empty saved order without humidity gets it after clouds, else just before
        // pressure, else at the end; e.g. saved [CLOUDS, WIND, PRESSURE] becomes [CLOUDS,
        // HUMIDITY, WIND, PRESSURE]. An empty result instead gets humidity from the append loop
        // below, in default position.
        if (!result.isEmpty() && !result.contains(MapLayer.HUMIDITY)) {
            int cloudsIndex = result.indexOf(MapLayer.CLOUDS);
            int pressureIndex = result.indexOf(MapLayer.PRESSURE);
            int insertIndex;
            if (cloudsIndex >= 0) {
                insertIndex = cloudsIndex + 1;
            } else if (pressureIndex >= 0) {
                insertIndex = pressureIndex;
            } else {
                insertIndex = result.size();
            }
            result.add(insertIndex, MapLayer.HUMIDITY);
        }

        for (MapLayer layer : lefts) {
            if (!result.contains(layer)) {
                result.add(layer);
            }
        }
        return result;
    }

    /**
     * A missing or empty preference means every layer is visible; that default is saved and the
     * humidity flag is set, so the one-time humidity step below never runs later.
     */
    public static HashSet<MapLayer> getVisibleLayers() {
        HashSet<MapLayer> result = new HashSet<>();
        String savedResult = PreferenceStore.getInstance().getString(KEY_MAP_LAYER_VISIBILITY, null);
        if (TextUtils.isEmpty(savedResult)) {
            result.addAll(ALL_LAYERS);
            saveVisibleLayers(result);
            PreferenceStore.getInstance().putBoolean(KEY_MAP_LAYER_HUMIDITY_VISIBILITY_MIGRATED, true);
            return result;
        }

        try {
            JSONArray jsonArray = new JSONArray(savedResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                String layerId = jsonArray.getString(i);
                MapLayer item = MapLayer.valueOf(layerId);
                if (ALL_LAYERS.contains(item)) {
                    result.add(item);
                }
            }
        } catch (Exception e) {
            // discard partially parsed layers, defaults are restored below
            result.clear();
        }

        // Reached when the JSON parses to nothing usable, e.g. "[]" passes the emptiness check but
        // yields no layers, so at least one layer is always visible.
        if (result.isEmpty()) {
            result.addAll(ALL_LAYERS);
            saveVisibleLayers(result);
            PreferenceStore.getInstance().putBoolean(KEY_MAP_LAYER_HUMIDITY_VISIBILITY_MIGRATED, true);
            return result;
        }

        boolean humidityVisibilityMigrated 
                = PreferenceStore.getInstance().getBoolean(KEY_MAP_LAYER_HUMIDITY_VISIBILITY_MIGRATED, false);
        // Humidity is added once and the flag is then set, so if the user hides humidity
        // afterwards it stays hidden.
        if (!humidityVisibilityMigrated) {
            result.add(MapLayer.HUMIDITY);
            saveVisibleLayers(result);
            PreferenceStore.getInstance().putBoolean(KEY_MAP_LAYER_HUMIDITY_VISIBILITY_MIGRATED, true);
        }
        return result;
    }

    /**
     * Keeps the getOrderedLayers order, filtered by getVisibleLayers; the result is never empty,
     * falling back to reflectivity alone.
     */
    public static ArrayList<MapLayer> getActiveLayers() {
        HashSet<MapLayer> visibleLayers = getVisibleLayers();
        ArrayList<MapLayer> result = new ArrayList<>();
        for (MapLayer layer : getOrderedLayers()) {
            if (visibleLayers.contains(layer)) {
                result.add(layer);
            }
        }
        if (result.isEmpty()) {
            result.add(MapLayer.REFLECTIVITY);
        }
        return result;
    }

    /**
     * Writes names in ALL_LAYERS order rather than the set's iteration order, so the same set
     * always produces the same stored string.
     */
    public static void saveVisibleLayers(HashSet<MapLayer> visibleLayers) {
        JSONArray jsonArray = new JSONArray();
        for (MapLayer layer : ALL_LAYERS) {
            if (visibleLayers.contains(layer)) {
                jsonArray.put(layer.name());
            }
        }
        PreferenceStore.getInstance().putString(KEY_MAP_LAYER_VISIBILITY, jsonArray.toString());
    }

    @BindView(R.id.dragLinearLayout)
    DragLinearLayout mDragLinearLayout;

    /**
     * Loaded in setupLayerItems; each row's starting checkbox state comes from it.
     */
    public HashSet<MapLayer> visibleLayers;

    @Override
    public final int getLayoutId() {
        return R.layout.feature_activity;
    }

    @Override
    public final void initViews() {
        setupLayerItems();
    }

    @Override
    public final void setupLayerItems() {
        mToolbar.setTitle(R.string.manage_map_layers);
        visibleLayers = getVisibleLayers();

        for (MapLayer type : getOrderedLayers()) {
            FeatureItemView itemView = new FeatureItemView(mContext);
            // The MapLayer tag is how onPause recovers each row's layer after the user has dragged
            // rows around.
            itemView.setTag(type);
            itemView.setTitle(getLayerTitle(type));
            itemView.setCheckBox(visibleLayers.contains(type));
            itemView.setOnClickListener(new LayerClickListener(this, itemView, type, 0));
            // Registers the row with its own drag handle view, so dragging reorders the layout's
            // children.
            mDragLinearLayout.addDragView(itemView, itemView.getViewDrag());
        }
    }

    /**
     * REFLECTIVITY and any layer not listed here fall through to the radar title.
     */
    static int getLayerTitle(MapLayer type) {
        switch (type) {
            case PRECIPITATION:
                return R.string.precipitation_;
            case TEMPERATURE:
                return R.string.temperature;
            case WIND:
                return R.string.wind;
            case CLOUDS:
                return R.string.clouds;
            case HUMIDITY:
                return R.string.humidity;
            case PRESSURE:
                return R.string.pressure;
            case UV_INDEX:
                return R.string.uv_index;
            case AIR_QUALITY:
                return R.string.air_quality;
            case REFLECTIVITY:
            default:
                return R.string.radar;
        }
    }

    @Override
    public final void onPause() {
        JSONArray jsonArray = new JSONArray();
        // The order is read from the current child views, so it reflects the user's drags;
        // children without a MapLayer tag are skipped.
        for (int i = 0; i < mDragLinearLayout.getChildCount(); i++) {
            View view = mDragLinearLayout.getChildAt(i);
            Object tag = view.getTag();
            if (tag instanceof MapLayer) {
                jsonArray.put(((MapLayer) tag).name());
            }
        }
        // Saved before super.onPause, so the new order is stored as the screen leaves the
        // foreground.
        PreferenceStore.getInstance().putString(KEY_MAP_LAYER_ORDER, jsonArray.toString());
        super.onPause();
    }
}
