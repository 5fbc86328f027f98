/*
 * Plots each day's getPrimaryPm10 value under the pm10 string as title; days where that value is
 * NaN are left out by the base chart.
 */
package mobi.meldalio.weather.view.weather.air;

import android.content.Context;
import android.util.AttributeSet;

import app.airquality2.AirQualityReading;
import mobi.meldalio.weather.R;

/** Coarse particles (PM10) by day. */
public class PM10View extends AirChartView {

    public PM10View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.pm10);
    }

    @Override
    protected double getValue(AirQualityReading day) {
        return day.getPrimaryPm10();
    }
}
