/*
 * Binds views for the 1x1 widget customize screen, running the base binding first, then storing
 * the feature item view on the activity.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.view.View;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class Widget1x1CustomizeConfigActivity_ViewBinding extends BaseWidgetConfigActivity_ViewBinding {
    public Widget1x1CustomizeConfigActivity_ViewBinding(Widget1x1CustomizeConfigActivity target, View root) {
        super(target, root);
        // Fails with the quoted field description if the root has no view with this id.
        target.mItemWidgetFeature = Utils.findRequiredView(root, R.id.itemWidgetFeature, "field 'mItemWidgetFeature'");
    }
}
