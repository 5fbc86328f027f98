/*
 * Formats the x-axis labels. It maps the axis value back to a reading and asks the ConditionsView
 * to format that reading's time in the place's zone and the app locale.
 */
package support;

import java.util.ArrayList;

import app.graphics.LocaleManager;
import mobi.meldalio.weather.wearos.view.ConditionsView;
import unnamed.ValueFormatter;
import weather.model.Location2;
import weather.model.Reading;

/**
 * The hour under each point of the watch's hourly chart, in the place's zone: point i is the
 * i-th hourly reading.
 */
public class HourValueFormatter extends ValueFormatter {

    private final ConditionsView view;
    private final ArrayList<Reading> forecasts;
    private final Location2 place;

    public HourValueFormatter(ConditionsView view, ArrayList<b3.f_2> entries, ArrayList<Reading> forecasts, Location2 place) {
        this.view = view;
        this.forecasts = forecasts;
        this.place = place;
    }

    @Override
    public String getFormattedValue(float value) {
        // The value is rounded to an index, so 2.0 reads forecasts[2]. An index outside the list
        // throws IndexOutOfBoundsException.
        long time = forecasts.get(Math.round(value)).getTimestamp();
        return view.formatHour(time, place.resolveTimeZone(), LocaleManager.getInstance().getLocale());
    }
}
