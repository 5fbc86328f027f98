/*
 * Binds PoweredView's attribution TextView from the inflated layout by id, after the base binding
 * has run.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class PoweredView_ViewBinding extends BaseView_ViewBinding {
    public PoweredView_ViewBinding(PoweredView view, View source) {
        super(view, source);
        view.mTvPowered = Utils.castView(Utils.findRequiredView(source, R.id.tvPowered, "field 'mTvPowered'"), R.id.tvPowered, "field 'mTvPowered'", TextView.class);
    }
}
