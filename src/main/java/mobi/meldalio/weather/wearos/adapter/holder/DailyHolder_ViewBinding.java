/*
 * Connects a DailyHolder to its layout. It stores the daily view, the provider text and the
 * settings button, each found by id in the source view, and detaches all three on unbind.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.DailyView;

public class DailyHolder_ViewBinding implements Unbinder {

    private DailyHolder target;

    public DailyHolder_ViewBinding(DailyHolder target, View source) {
        this.target = target;
        // A lookup fails if its id is missing or the view has another type. The fields are set in
        // this order, so a failure leaves the later ones unset.
        target.mDailyView = Utils.castView(Utils.findRequiredView(source, R.id.viewDaily, "field 'mDailyView'"), R.id.viewDaily, "field 'mDailyView'", DailyView.class);
        target.mTvPowered = Utils.castView(Utils.findRequiredView(source, R.id.tvPowered, "field 'mTvPowered'"), R.id.tvPowered, "field 'mTvPowered'", TextView.class);
        target.mBtnSetting = Utils.castView(Utils.findRequiredView(source, R.id.btnSetting, "field 'mBtnSetting'"), R.id.btnSetting, "field 'mBtnSetting'", Button.class);
    }

    @Override
    public void unbind() {
        DailyHolder target = this.target;
        // Calling unbind twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDailyView = null;
        target.mTvPowered = null;
        target.mBtnSetting = null;
    }
}
