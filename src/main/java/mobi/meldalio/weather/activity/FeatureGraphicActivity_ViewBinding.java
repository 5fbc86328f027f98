/*
 * Wires the activity's title and container fields to views in the inflated layout, after the base
 * binding handles any inherited fields.
 */
package mobi.meldalio.weather.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class FeatureGraphicActivity_ViewBinding<T extends FeatureGraphicActivity> extends BaseActivity_ViewBinding<T> {

    public FeatureGraphicActivity_ViewBinding(T target, View source) {
        super(target, source);

        // Each lookup fails, naming the quoted field, if the id is absent or its view is of
        // another type.
        target.mTvAppName = Utils.findRequiredViewAsType(source, R.id.tvAppName, "field 'mTvAppName'", TextView.class);
        target.mViewFeatureGraphic = Utils.findRequiredViewAsType(source, R.id.viewFeatureGraphic, "field 'mViewFeatureGraphic'", LinearLayout.class);
    }
}
