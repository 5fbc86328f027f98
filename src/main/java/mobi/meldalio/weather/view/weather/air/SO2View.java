/*
 * Plots each day's getPrimarySo2 value under the so2 string as title; days where that value is NaN
 * are left out by the base chart.
 */
package mobi.meldalio.weather.view.weather.air;

import android.content.Context;
import android.util.AttributeSet;

import app.airquality2.AirQualityReading;
import mobi.meldalio.weather.R;

/** Sulphur dioxide by day. */
public class SO2View extends AirChartView {

    public SO2View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.so2);
    }

    @Override
    protected double getValue(AirQualityReading day) {
        return day.getPrimarySo2();
    }
}
