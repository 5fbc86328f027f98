/*
 * Row holder that passes the weather item, together with the place given at construction, to its
 * conditions view. Taps on the row do nothing.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;

import butterknife.BindView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.ConditionsView;

import weather.model.Location2;
import weather.model.WeatherData;

import base.BaseHolder2;

public class ConditionsHolder extends BaseHolder2<WeatherData> {

    /**
     * ConditionsHolder_ViewBinding assigns this from the view with id viewConditions and sets it
     * back to null in unbind, so bindData must only be called while the holder is bound.
     */
    @BindView(R.id.viewConditions)
    ConditionsView mConditionsView;

    public ConditionsHolder(Location2 place, View v) {
        super(place, v);
    }

    @Override
    public final void onItemClick(View v, int position) {

    }

    @Override
    public final void bindData(WeatherData item) {
        mConditionsView.bindData(place, item);
    }

}
