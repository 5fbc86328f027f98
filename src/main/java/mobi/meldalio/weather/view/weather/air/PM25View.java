/*
 * Plots each day's getPrimaryOther value under the pm25 string as title; days where that value is
 * NaN are left out by the base chart.
 */
package mobi.meldalio.weather.view.weather.air;

import android.content.Context;
import android.util.AttributeSet;

import app.airquality2.AirQualityReading;
import mobi.meldalio.weather.R;

/** Fine particles (PM2.5) by day. */
public class PM25View extends AirChartView {

    public PM25View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.pm25);
    }

    @Override
    protected double getValue(AirQualityReading day) {
        return day.getPrimaryOther();
    }
}
