/*
 * Base of the per-pollutant charts: a subclass gives the title and picks one value per daily
 * reading, and bind turns a result into a single line. bind keeps only days with a value, sorts
 * them by timestamp, labels each by weekday in the place's time zone and locale, and sizes the
 * value axis from the largest value. The title is read once, in the constructor, so it stays fixed
 * for the view's life.
 */
package mobi.meldalio.weather.view.weather.air;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;
import app.graphics.LocaleManager;
import app.util2.TimeFormat;
import mobi.meldalio.weather.R;
import weather.model.Location2;

/**
 * One pollutant's daily values as a line: the day's average from the result's daily readings, by
 * weekday. Hidden when fewer than two days have a value.
 */
public abstract class AirChartView extends LinearLayout {

    private final TextView tvTitle;
    private final LineChartView chart;

    public AirChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tvTitle = new TextView(context);
        tvTitle.setText(getTitle());
        addView(tvTitle);
        chart = new LineChartView(context);
        addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.air_chart_height)));
    }

    protected abstract String getTitle();

    /** The day's average of this pollutant, NaN when unset. */
    protected abstract double getValue(AirQualityReading day);

    public void bind(Location2 location, AirQualityResult result) {
        // The chart is emptied first, so a second bind replaces the line instead of adding
        // another.
        chart.reset();
        ArrayList<AirQualityReading> days = new ArrayList<>();
        if (result != null && result.getDailyReadings() != null) {
            for (AirQualityReading day : result.getDailyReadings()) {
                if (!Double.isNaN(getValue(day))) {
                    days.add(day);
                }
            }
        }
        // A single point makes no line, so one day, none, or a null result hides the chart.
        if (days.size() < 2) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Daily lists may come in any order.
        Collections.sort(days, new Comparator<AirQualityReading>() {
            @Override
            public int compare(AirQualityReading a, AirQualityReading b) {
                return Long.compare(a.getTimestamp(), b.getTimestamp());
            }
        });
        LineSet line = new LineSet();
        // Starting at 0 means max is never below 0, so the axis always starts at 0.
        double max = 0;
        for (AirQualityReading day : days) {
            String label = TimeFormat.formatDayOfWeek(day.getTimestamp(), location.resolveTimeZone(),
                    LocaleManager.getInstance().getLocale());
            line.addPoint(label, (float) getValue(day));
            max = Math.max(max, getValue(day));
        }
        line.setColor(ContextCompat.getColor(getContext(), R.color.air_chart_line)).setThickness(4f);
        chart.addData(line);
        // The axis runs from 0 to a multiple of its step, which it requires.
        int step = max > 200 ? 100 : max > 50 ? 25 : 10;
        int top = (int) Math.ceil((max + 1) / step) * step;
        chart.setAxisBorderValues(0, top, step);
        chart.show();
    }
}
