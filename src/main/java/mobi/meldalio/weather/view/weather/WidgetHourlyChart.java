/*
 * Draws a temperature line chart for a widget. setData copies up to twelve readings and works out
 * colours, text size and whether the precipitation row shows from the widget config, then requests
 * a redraw. onDraw scales each temperature between the lowest and highest, joins the points into a
 * path, and writes the value above each point, the time below the chart and, when labels are not
 * hidden, the precipitation percentage under the time.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.alerts.WeatherFormatter;
import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;
import app.util2.TimeFormat;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;
import widget.WidgetConfig;

/**
 * The hourly chart of the 4x2 hourly-detail widget, drawn off screen into a bitmap: the next hours'
 * temperatures as a line with their values, the hours below and, unless the labels are hidden,
 * the chance of precipitation under them.
 */
public class WidgetHourlyChart extends View {

    /**
     * Limits how many readings are drawn, so each column gets at least a twelfth of the width.
     */
    private static final int MAX_HOURS = 12;
    /**
     * Base size before the widget's scale level is applied.
     */
    private static final float LABEL_TEXT_DP = 12;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Reading> hours = new ArrayList<>();
    private String timeZone;
    private boolean labelHidden;
    private float textSize;

    public WidgetHourlyChart(Context context) {
        super(context);
    }

    public WidgetHourlyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The height of the precipitation label row under the chart. */
    public static int getLabelHeight(Context context, WidgetConfig config) {
        // Uses the same 1.5 times text size as the row height in onDraw, so the label row fits.
        return Math.round(labelTextSize(context, config) * 1.5f);
    }

    private static float labelTextSize(Context context, WidgetConfig config) {
        // A null config uses the normal scale.
        BaseWidgetConfigActivity.ScaleLevel level = config == null ? BaseWidgetConfigActivity.ScaleLevel.NORMAL
                : BaseWidgetConfigActivity.getWidgetSize(config.getTextSize());
        return DeviceUtils.scale(level, DeviceUtils.spToPx(context, LABEL_TEXT_DP));
    }

    public void setData(Location2 location, WeatherData data, WidgetConfig config) {
        hours.clear();
        // The first readings of the section are taken as they are, with no check against the
        // current time.
        if (data != null && data.getSection() != null && data.getSection().getReadings() != null) {
            ArrayList<Reading> readings = data.getSection().getReadings();
            hours.addAll(readings.subList(0, Math.min(MAX_HOURS, readings.size())));
        }
        timeZone = location.resolveTimeZone();
        // A null config also hides the precipitation row.
        labelHidden = config == null || config.isLabelHidden();
        textSize = labelTextSize(getContext(), config);
        int color = Color.WHITE;
        // A missing or unparsable colour keeps white.
        if (config != null && config.getTextColor() != null) {
            try {
                color = Color.parseColor(config.getTextColor());
            } catch (IllegalArgumentException ignored) {
            }
        }
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 2));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = hours.size();
        // Nothing is drawn until setData has supplied readings.
        if (count == 0) {
            return;
        }
        float rowHeight = textSize * 1.5f;
        // One row is kept for the times, plus one for precipitation when it shows.
        float bottomRows = rowHeight * (labelHidden ? 1 : 2);
        float top = rowHeight;
        // The line sits between one row from the top, kept for the values, and half a row above
        // the bottom rows: with text size 30 and height 300 and labels shown, top is 45 and bottom
        // is 300 - 90 - 22.5 = 187.5.
        float bottom = getHeight() - bottomRows - rowHeight / 2;
        // A view too short for the rows still gets a one-pixel band, so the scaling stays finite.
        if (bottom <= top) {
            bottom = top + 1;
        }
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (Reading hour : hours) {
            max = Math.max(max, hour.getTemperature());
            min = Math.min(min, hour.getTemperature());
        }
        // When every temperature is equal the range is set to 1, which avoids dividing by zero and
        // puts all points on the bottom line.
        double range = max - min == 0 ? 1 : max - min;
        float step = getWidth() / (float) count;
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            Reading hour = hours.get(i);
            // Each point is centred in its column: with width 600 and 12 readings, step is 50 and
            // the first x is 25.
            float x = step * i + step / 2;
            // Higher temperatures sit higher: with min 10 and max 20, a 15 lands halfway between
            // bottom and top.
            float y = (float) (bottom - (hour.getTemperature() - min) / range * (bottom - top));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            // The value is drawn half a text height above its point.
            canvas.drawText(WeatherFormatter.getInstance().getTemperatureValueText(hour.getTemperature()), x, y - textSize / 2, textPaint);
            // The time baseline is one text size below the start of the bottom rows.
            float timeY = getHeight() - bottomRows + textSize;
            canvas.drawText(TimeFormat.formatHourMinuteAmPm(hour.getTimestamp(), timeZone, LocaleManager.getInstance().getLocale()), x, timeY, textPaint);
            if (!labelHidden) {
                // The precipitation row is drawn one row height under the time.
                canvas.drawText(hour.getRainfallRounded() + "%", x, timeY + rowHeight, textPaint);
            }
        }
        // The line is drawn after the text, so it lies on top where they meet.
        canvas.drawPath(path, linePaint);
    }
}
