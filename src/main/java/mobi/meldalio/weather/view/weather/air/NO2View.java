/*
 * Plots each day's getPrimaryNo2 value under the no2 string as title; days where that value is NaN
 * are left out by the base chart.
 */
package mobi.meldalio.weather.view.weather.air;

import android.content.Context;
import android.util.AttributeSet;

import app.airquality2.AirQualityReading;
import mobi.meldalio.weather.R;

/** Nitrogen dioxide by day. */
public class NO2View extends AirChartView {

    public NO2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.no2);
    }

    @Override
    protected double getValue(AirQualityReading day) {
        return day.getPrimaryNo2();
    }
}
