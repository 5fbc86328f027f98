/*
 * Toggles one MapLayer in the activity's shared visibleLayers collection and saves the whole
 * collection right away, so each tap is persisted without a separate save step. The listener holds
 * the row view so it can update that row's check box.
 */
package mobi.meldalio.weather.activity;

import android.view.View;

import app.weather.tiles.MapLayer;
import mobi.meldalio.weather.view.FeatureItemView;

/**
 * A tap on a layer row of MapLayerOrderActivity: shows or hides that layer and saves the visible
 * set. The last argument picks the action; 0, the only one, is this toggle.
 */
public class LayerClickListener implements View.OnClickListener {

    private final MapLayerOrderActivity activity;
    private final FeatureItemView itemView;
    private final MapLayer layer;

    public LayerClickListener(MapLayerOrderActivity activity, FeatureItemView itemView, MapLayer layer, int action) {
        this.activity = activity;
        this.itemView = itemView;
        this.layer = layer;
    }

    @Override
    public void onClick(View v) {
        // The new state is the opposite of membership at tap time, so the check box and the
        // collection stay in step across repeated taps.
        boolean visible = !activity.visibleLayers.contains(layer);
        itemView.setCheckBox(visible);
        if (visible) {
            activity.visibleLayers.add(layer);
        } else {
            activity.visibleLayers.remove(layer);
        }
        MapLayerOrderActivity.saveVisibleLayers(activity.visibleLayers);
    }
}
