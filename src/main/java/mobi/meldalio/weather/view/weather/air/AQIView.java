/*
 * Air-quality chart whose points are each day's getPrimary value; its title is the fixed text AQI,
 * the same in every locale.
 */
package mobi.meldalio.weather.view.weather.air;

import android.content.Context;
import android.util.AttributeSet;

import app.airquality2.AirQualityReading;
import mobi.meldalio.weather.R;

/** The air-quality index by day. */
public class AQIView extends AirChartView {

    public AQIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return "AQI";
    }

    @Override
    protected double getValue(AirQualityReading day) {
        return day.getPrimary();
    }
}
