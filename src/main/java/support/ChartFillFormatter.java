/*
 * Turns each point's value into temperature text through the shared WeatherFormatter, so the
 * labels follow the unit the formatter uses.
 */
package support;

import java.util.ArrayList;

import app.alerts.WeatherFormatter;
import unnamed.ValueFormatter;

/**
 * The text above each point of the watch's hourly chart: its temperature (the points hold °F) in
 * the chosen unit.
 */
public class ChartFillFormatter extends ValueFormatter {

    public ChartFillFormatter(ArrayList<b3.f_2> entries) {
    }

    @Override
    public String getFormattedValue(float value) {
        return WeatherFormatter.getInstance().getTemperatureValueText(value);
    }
}
