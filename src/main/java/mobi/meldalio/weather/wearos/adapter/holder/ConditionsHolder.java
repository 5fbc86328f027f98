package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;

import butterknife.BindView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.ConditionsView;

import model.AdapterContext;
import model.Weather;

import base.BaseHolder2;

public class ConditionsHolder extends BaseHolder2<Weather> {

    @BindView(R.id.viewConditions)
    ConditionsView mConditionsView;

    public ConditionsHolder(AdapterContext adapterContext, View v) {
        super(adapterContext, v);
    }

    @Override
    public final void onItemClick(View v, int position) {

    }

    @Override
    public final void bindData(Weather item) {
        mConditionsView.bindData(adapterContext, item);
    }

}
