/*
 * Fills the tile layout's text views from a place and its weather. The layout must already hold
 * tvPlace, tvTemp, tvCondition and tvMaxMin, because every view is looked up by id.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * What the watch tile shows, drawn to an image by MainTileService: the place, the temperature
 * now, the sky and today's high and low.
 */
public class TileConditionsView extends LinearLayout {

    public TileConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each part is filled only when its data exists. A missing slot or forecast leaves that view's
     * earlier text in place.
     */
    public void bindWeather(Location2 location, WeatherData weather) {
        ((TextView) findViewById(R.id.tvPlace)).setText(location.getCityName());
        // The current reading is the slot's detail: its temperature is formatted in the chosen
        // unit, and its day summary is the sky text.
        if (weather.getSlot() != null && weather.getSlot().getDetail() != null) {
            Reading current = weather.getSlot().getDetail();
            ((TextView) findViewById(R.id.tvTemp)).setText(
                    WeatherFormatter.getInstance().getTemperatureValueText(current.getTemperature()));
            ((TextView) findViewById(R.id.tvCondition)).setText(current.getSummaryDay());
        }
        // Today's range is the forecast's first reading, shown as high then low.
        if (weather.getForecast() != null && !weather.getForecast().getReadings().isEmpty()) {
            Reading today = weather.getForecast().getReadings().get(0);
            WeatherFormatter formatter = WeatherFormatter.getInstance();
            ((TextView) findViewById(R.id.tvMaxMin)).setText(formatter.getTemperatureValueText(today.getTemperatureMax())
                    + " / " + formatter.getTemperatureValueText(today.getTemperatureMin()));
        }
    }
}
