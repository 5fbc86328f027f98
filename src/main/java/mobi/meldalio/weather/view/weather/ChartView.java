/*
 * Draws up to ten days as two lines from each day's getCloudCover and getDewPoint values, rounded
 * by WeatherFormatter into the chosen unit. Points are collected first, the chart is reset, and
 * the card hides itself when fewer than two days can be drawn. The axis limits are then padded and
 * snapped to a step before show().
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;

import app.alerts.WeatherFormatter;
import app.graphics.LocaleManager;
import app.util2.TimeFormat;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * The daily highs and lows as two lines, in the user's temperature unit.
 */
public class ChartView extends BaseView {

    /**
     * Counts points actually added, so skipped days do not use up the limit.
     */
    private static final int MAX_DAYS = 10;

    private LineChartView lineChart;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.chart);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        lineChart = findViewById(R.id.lineChart);
    }

    public void setChartData(Location2 place, WeatherData data) {
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        String zone = place.resolveTimeZone();
        LineSet highs = new LineSet();
        LineSet lows = new LineSet();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        ArrayList<Reading> days = getDailyReadings(data);
        for (int i = 0; i < days.size() && highs.size() < MAX_DAYS; i++) {
            Reading day = days.get(i);
            // A day without both values would break the lines.
            if (Double.isNaN(day.getCloudCover()) || Double.isNaN(day.getDewPoint())) {
                continue;
            }
            String label = TimeFormat.formatDayOfWeek(day.getTimestamp(), zone, LocaleManager.getInstance().getLocale());
            // The first value feeds the upper line and the second the lower; both go through the
            // same rounding.
            int high = formatter.getRoundedTemperature(day.getCloudCover());
            int low = formatter.getRoundedTemperature(day.getDewPoint());
            highs.addPoint(label, high);
            lows.addPoint(label, low);
            max = Math.max(max, Math.max(high, low));
            min = Math.min(min, Math.min(high, low));
        }
        // Reset before the visibility check so old lines are never left behind when the card
        // hides.
        lineChart.reset();
        // A line needs at least two points, so zero or one usable day hides the card.
        if (highs.size() < 2) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        highs.setColor(ContextCompat.getColor(getContext(), R.color.chart_high)).setThickness(4f);
        lows.setColor(ContextCompat.getColor(getContext(), R.color.chart_low)).setThickness(4f);
        lineChart.addData(highs);
        lineChart.addData(lows);
        // The axis runs between multiples of its step, which it requires.
        int step = (max - min) > 40 ? 10 : 5;
        int bottom = (int) Math.floor((min - 1) / (double) step) * step;
        int top = (int) Math.ceil((max + 1) / (double) step) * step;
        lineChart.setAxisBorderValues(bottom, top, step);
        lineChart.show();
    }
}
