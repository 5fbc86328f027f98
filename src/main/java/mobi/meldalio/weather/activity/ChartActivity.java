/*
 * startWithInfo puts the place and the weather data into the intent as parcelables under fixed
 * keys, and loadData reads them back under the same keys. loadData keeps the hourly readings from
 * one hour ago onward that have a temperature, up to 24 of them. It draws a temperature line on an
 * axis rounded to its step and a precipitation line on a fixed 0–100 axis. When fewer than two
 * points remain, it shows a no-data message instead.
 */
package mobi.meldalio.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;

import java.util.ArrayList;

import app.alerts.WeatherFormatter;
import app.graphics.LocaleManager;
import app.util2.TimeFormat;
import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * Charts of a place's coming hours: the temperature in the user's unit and the chance of
 * precipitation, over the next 24 hours.
 */
public class ChartActivity extends BaseActivity {

    /**
     * The cap on plotted points; with hourly readings this covers one day.
     */
    private static final int HOURS = 24;

    public static void startWithInfo(Activity activity, Location2 place, WeatherData data) {
        Intent intent = new Intent(activity, ChartActivity.class);
        intent.putExtra("extra_placeinfo", place);
        intent.putExtra("extra_weather", data);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chart_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.charts;
    }

    @Override
    protected void loadData() {
        WeatherData data = getIntent().getParcelableExtra("extra_weather");
        Location2 place = getIntent().getParcelableExtra("extra_placeinfo");
        // Both extras are required; the screen closes without drawing when either is missing.
        if (data == null || place == null) {
            finish();
            return;
        }
        mToolbar.setSubtitle(place.getCityName());
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        String zone = place.resolveTimeZone();
        // A missing section or reading list counts as empty, which leads to the no-data view
        // below.
        ArrayList<Reading> hours = data.getSection() != null && data.getSection().getReadings() != null
                ? data.getSection().getReadings() : new ArrayList<Reading>();
        LineSet temperatures = new LineSet();
        LineSet chances = new LineSet();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // Readings stamped up to an hour ago still count, so the current hour stays in; older ones
        // are skipped.
        long from = System.currentTimeMillis() - 60 * 60 * 1000;
        for (Reading hour : hours) {
            // Readings with a NaN temperature are skipped without using one of the 24 places.
            if (hour.getTimestamp() < from || Double.isNaN(hour.getTemperature())) {
                continue;
            }
            // The cap is checked after the filters, so only kept points count toward it.
            if (temperatures.size() >= HOURS) {
                break;
            }
            String label = TimeFormat.formatTimeWithAmPm(hour.getTimestamp(), zone, LocaleManager.getInstance().getLocale());
            // The temperature is kept in feelsLike; the chance of precipitation as a rounded
            // percent.
            int temperature = formatter.getRoundedTemperature(hour.getTemperature());
            temperatures.addPoint(label, temperature);
            // The value is clamped to 0..100 so the point stays on the fixed precipitation axis.
            chances.addPoint(label, Math.max(0, Math.min(100, hour.getRainfallRounded())));
            min = Math.min(min, temperature);
            max = Math.max(max, temperature);
        }
        LineChartView temperatureChart = findViewById(R.id.temperatureChart);
        LineChartView precipitationChart = findViewById(R.id.precipitationChart);
        // A line needs at least two points; with fewer, both charts are hidden and the message is
        // shown.
        if (temperatures.size() < 2) {
            findViewById(R.id.viewCharts).setVisibility(View.GONE);
            findViewById(R.id.tvNoData).setVisibility(View.VISIBLE);
            return;
        }
        temperatures.setColor(ContextCompat.getColor(this, R.color.chart_temperature)).setThickness(4f);
        temperatureChart.addData(temperatures);
        // The axis runs between multiples of its step, which it requires.
        int step = (max - min) > 40 ? 10 : 5;
        // The ±1 keeps the extremes off the edges. For example, min 3 and max 27 span 24, which
        // gives step 5, bottom floor(2/5)·5 = 0 and top ceil(28/5)·5 = 30. A min of -7 gives
        // floor(-8/5)·5 = -10.
        int bottom = (int) Math.floor((min - 1) / (double) step) * step;
        int top = (int) Math.ceil((max + 1) / (double) step) * step;
        temperatureChart.setAxisBorderValues(bottom, top, step);
        temperatureChart.show();

        chances.setColor(ContextCompat.getColor(this, R.color.chart_precipitation)).setThickness(4f);
        precipitationChart.addData(chances);
        precipitationChart.setAxisBorderValues(0, 100, 25);
        precipitationChart.show();
    }
}
