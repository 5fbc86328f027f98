package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.DailyView;

public class DailyHolder_ViewBinding implements Unbinder {

    public DailyHolder_ViewBinding(DailyHolder target, View source) {
        target.mDailyView = Utils.castView(Utils.findRequiredView(source, R.id.viewDaily, "field 'mDailyView'"), R.id.viewDaily, "field 'mDailyView'", DailyView.class);
        target.mTvPowered = Utils.castView(Utils.findRequiredView(source, R.id.tvPowered, "field 'mTvPowered'"), R.id.tvPowered, "field 'mTvPowered'", TextView.class);
        target.mBtnSetting = Utils.castView(Utils.findRequiredView(source, R.id.btnSetting, "field 'mBtnSetting'"), R.id.btnSetting, "field 'mBtnSetting'", Button.class);
    }

}
