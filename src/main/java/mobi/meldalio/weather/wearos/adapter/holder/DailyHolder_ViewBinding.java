package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewFinder;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.DailyView;

public class DailyHolder_ViewBinding implements Unbinder {

    public DailyHolder_ViewBinding(DailyHolder target, View source) {
        target.mDailyView = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.viewDaily, "field 'mDailyView'"), R.id.viewDaily, "field 'mDailyView'", DailyView.class);
        target.mTvPowered = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.tvPowered, "field 'mTvPowered'"), R.id.tvPowered, "field 'mTvPowered'", TextView.class);
        target.mBtnSetting = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.btnSetting, "field 'mBtnSetting'"), R.id.btnSetting, "field 'mBtnSetting'", Button.class);
    }

}
