/*
 * Plots each day's getPrimaryO3 value under the o3 string as title; days where that value is NaN
 * are left out by the base chart.
 */
package mobi.meldalio.weather.view.weather.air;

import android.content.Context;
import android.util.AttributeSet;

import app.airquality2.AirQualityReading;
import mobi.meldalio.weather.R;

/** Ozone by day. */
public class O3View extends AirChartView {

    public O3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.o3);
    }

    @Override
    protected double getValue(AirQualityReading day) {
        return day.getPrimaryO3();
    }
}
