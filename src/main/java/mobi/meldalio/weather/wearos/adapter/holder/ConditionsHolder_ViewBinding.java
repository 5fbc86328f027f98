/*
 * Connects a ConditionsHolder to its layout. The constructor finds the view with id viewConditions
 * in the source view and stores it in the holder, and unbind detaches it again.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.ConditionsView;

public class ConditionsHolder_ViewBinding implements Unbinder {

    private ConditionsHolder target;

    public ConditionsHolder_ViewBinding(ConditionsHolder target, View source) {
        this.target = target;
        // findRequiredView fails when the id is absent, and castView fails when the view is not a
        // ConditionsView, so a layout mismatch shows up as soon as binding runs.
        target.mConditionsView = Utils.castView(Utils.findRequiredView(source, R.id.viewConditions, "field 'mConditionsView'"), R.id.viewConditions, "field 'mConditionsView'", ConditionsView.class);
    }

    @Override
    public void unbind() {
        ConditionsHolder target = this.target;
        // A second unbind throws instead of doing nothing, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mConditionsView = null;
    }
}
