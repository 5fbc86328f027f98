package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;

import butterknife.BindView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.PoweredView;

import model.AdapterContext;
import model.Weather;

import base.BaseHolder2;

public class PoweredHolder extends BaseHolder2<Weather> {

    @BindView(R.id.viewPowered)
    PoweredView mPoweredView;

    public PoweredHolder(AdapterContext adapterContext, View v) {
        super(adapterContext, v);
    }

    @Override
    public final void onItemClick(View v, int position) {

    }

    @Override
    public final void bindData(Weather item) {
        mPoweredView.bindData(adapterContext, item);
    }
}
