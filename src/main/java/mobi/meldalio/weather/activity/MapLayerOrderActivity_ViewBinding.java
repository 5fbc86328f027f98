/*
 * Binds MapLayerOrderActivity's drag layout field to the dragLinearLayout view after the base
 * binding runs; Butter Knife's findRequiredViewAsType fails if the view is missing or of another
 * type.
 */
package mobi.meldalio.weather.activity;

import android.view.View;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import mobi.meldalio.weather.R;

import butterknife.internal.Utils;

public class MapLayerOrderActivity_ViewBinding extends BaseActivity_ViewBinding {
    public MapLayerOrderActivity_ViewBinding(MapLayerOrderActivity target, View source) {
        super(target, source);

        target.mDragLinearLayout = (DragLinearLayout) Utils.findRequiredViewAsType(source, R.id.dragLinearLayout, "field 'mDragLinearLayout'", DragLinearLayout.class);
    }
}
