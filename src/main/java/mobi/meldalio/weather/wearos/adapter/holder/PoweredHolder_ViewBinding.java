/*
 * Connects a PoweredHolder to the view with id viewPowered in its layout and detaches that view on
 * unbind.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.PoweredView;

public class PoweredHolder_ViewBinding implements Unbinder {

    private PoweredHolder target;

    public PoweredHolder_ViewBinding(PoweredHolder target, View source) {
        this.target = target;
        // Binding fails at once if the id is missing or the view is not a PoweredView.
        target.mPoweredView = Utils.castView(Utils.findRequiredView(source, R.id.viewPowered, "field 'mPoweredView'"), R.id.viewPowered, "field 'mPoweredView'", PoweredView.class);
    }

    @Override
    public void unbind() {
        PoweredHolder target = this.target;
        // A second unbind throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPoweredView = null;
    }
}
