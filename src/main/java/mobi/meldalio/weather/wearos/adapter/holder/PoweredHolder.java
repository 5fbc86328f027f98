/*
 * Row holder that passes the place and the bound weather item to its powered view for display.
 * Taps on the row do nothing.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;

import butterknife.BindView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.PoweredView;

import weather.model.Location2;
import weather.model.WeatherData;

import base.BaseHolder2;

public class PoweredHolder extends BaseHolder2<WeatherData> {

    /**
     * PoweredHolder_ViewBinding sets this field and its unbind clears it, so bindData must only be
     * called while the holder is bound.
     */
    @BindView(R.id.viewPowered)
    PoweredView mPoweredView;

    public PoweredHolder(Location2 place, View v) {
        super(place, v);
    }

    @Override
    public final void onItemClick(View v, int position) {

    }

    @Override
    public final void bindData(WeatherData item) {
        mPoweredView.updatePowered(place, item);
    }
}
