/*
 * A card that fetches air quality for a place and binds the current index, a short hourly forecast
 * and the source line. setAirQualityData starts the fetch, and the callback hands the result to
 * bindResult unless onDestroy has already run. The static helpers map an index to one of six
 * levels and from there to a colour, a title and advice text, and build the forecast rows. Widgets
 * and notifications use those helpers as well.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.airapi.AirApiSource;
import app.airquality.AirQualityManager;
import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;
import app.alerts.AppSettings;
import app.graphics.LocaleManager;
import app.util2.TimeFormat;

import callbacks.AirQualityCallback;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * Air quality at the place: the index with its level and advice, the next hours, and the source
 * it comes from. The boolean the statics take tells the index scale: true for the US AQI (0-500),
 * false for the European AQI (0-100+).
 */
public class AirQualityView extends BaseView {

    /** Hours of forecast shown under the index. */
    private static final int FORECAST_HOURS = 6;

    private TextView tvAqi;
    private TextView tvAqiTitle;
    private TextView tvAqiSummary;
    private LinearLayout viewAirForecast;
    private TextView tvAirDataSource;
    /**
     * Set once by onDestroy so a fetch that finishes late does not write to a card that is gone.
     */
    private boolean destroyed;

    public AirQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.air_quality_);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvAqi = findViewById(R.id.tvAqi);
        tvAqiTitle = findViewById(R.id.tvAqiTitle);
        tvAqiSummary = findViewById(R.id.tvAqiSummary);
        viewAirForecast = findViewById(R.id.viewAirForecast);
        tvAirDataSource = findViewById(R.id.tvAirDataSource);
    }

    public void setAirQualityData(final Location2 place, WeatherData data) {
        // Without coordinates nothing is fetched and the card keeps what it showed before.
        if (!place.hasCoordinates()) {
            return;
        }
        AirQualityManager.getInstance().fetch(place, new AirQualityCallback() {
            @Override
            public void onError(String error, boolean isFromCache) {
            }

            @Override
            public void onResult(AirQualityResult result, boolean isFromCache) {
                // The result may arrive from cache or network, possibly more than once, and each
                // arrival rebinds the whole card.
                if (!destroyed) {
                    bindResult(place, result);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void bindResult(Location2 place, AirQualityResult result) {
        // With no current reading the index shows N/A and getTitleRes(false, NaN) gives the
        // unknown title, since NaN maps to level -1.
        if (result == null || result.getCurrent() == null) {
            tvAqi.setText("N/A");
            tvAqiTitle.setText(getTitleRes(false, Double.NaN));
            tvAqiSummary.setText("");
            viewAirForecast.removeAllViews();
            return;
        }
        boolean usStandard = result.isUsStandard();
        // getPrimary can be NaN; the colour, title and advice then all fall to the unknown
        // entries.
        double aqi = result.getCurrent().getPrimary();
        tvAqi.setText(Double.isNaN(aqi) ? "N/A" : String.valueOf(Math.round(aqi)));
        tvAqi.setTextColor(ContextCompat.getColor(getContext(), getColorRes(usStandard, aqi)));
        tvAqiTitle.setText(getTitleRes(usStandard, aqi));
        tvAqiSummary.setText(getSummaryRes(usStandard, aqi));
        tvAirDataSource.setText(Html.fromHtml(getDataSourceHtml(getContext())));

        // Rows are cleared on every bind so a rebind does not add a second set of hours.
        viewAirForecast.removeAllViews();
        ArrayList<AirQualityReading> hours = result.getHourlyReadings();
        if (hours == null) {
            return;
        }
        // Each hour is a mark on one scale, from 0 to the highest index shown.
        int count = Math.min(FORECAST_HOURS, hours.size());
        // max starts at 0, so the scale is never below 0 and an all-NaN forecast adds no rows.
        double max = 0;
        for (int i = 0; i < count; i++) {
            double value = hours.get(i).getPrimary();
            if (!Double.isNaN(value)) {
                max = Math.max(max, value);
            }
        }
        for (int i = 0; i < count; i++) {
            AirQualityReading hour = hours.get(i);
            double value = hour.getPrimary();
            if (!Double.isNaN(value)) {
                // High and low are the same value with min 0, so each row shows a mark at the
                // hour's value. With max 80 and value 40: before 0.5, bar 0 raised to 0.02, after
                // 0.5.
                viewAirForecast.addView(createForecastItemView(getContext(), place, hour.getTimestamp(), value, value, max, 0, 0));
            }
        }
    }

    public void onDestroy() {
        // Marks the card first, then runs the base destroy hook.
        destroyed = true;
        destroy();
    }

    /**
     * A forecast row: the time (type 0 an hour, otherwise a weekday), a bar from low to high on
     * the scale from min to max, and the range as text.
     */
    public static View createForecastItemView(Context context, Location2 place, long time, double high, double low, double max, double min, int type) {
        View row = LayoutInflater.from(context).inflate(R.layout.weather_air_forecast_item, null, false);
        String zone = place.resolveTimeZone();
        String label = type == 0
                ? TimeFormat.formatTimeWithAmPm(time, zone, LocaleManager.getInstance().getLocale())
                : TimeFormat.formatDayOfWeek(time, zone, LocaleManager.getInstance().getLocale());
        ((TextView) row.findViewById(R.id.tvTime)).setText(label);
        double range = max - min;
        // When range is 0, for example every hour at 0, the whole row becomes the bar: before 0,
        // bar 1, after 0.
        float before = range > 0 ? (float) ((low - min) / range) : 0f;
        float bar = range > 0 ? (float) ((high - low) / range) : 1f;
        float after = range > 0 ? (float) ((max - high) / range) : 0f;
        setWeight(row.findViewById(R.id.viewBefore), before);
        // A bar of zero length still shows as a thin mark.
        setWeight(row.findViewById(R.id.viewBar), Math.max(bar, 0.02f));
        setWeight(row.findViewById(R.id.viewAfter), after);
        // Ends that round to the same number show one value, as "42"; otherwise the text reads "38
        // - 45".
        String text = Math.round(low) == Math.round(high)
                ? String.valueOf(Math.round(high))
                : Math.round(low) + " - " + Math.round(high);
        ((TextView) row.findViewById(R.id.tvRange)).setText(text);
        return row;
    }

    private static void setWeight(View view, float weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // A value outside min..max would give a negative weight; it is clamped to 0 so that part
        // just takes no space.
        params.weight = Math.max(0f, weight);
        view.setLayoutParams(params);
    }

    /** The line naming the air-quality source the user picked, as HTML. */
    public static String getDataSourceHtml(Context context) {
        AirApiSource source = AppSettings.getInstance().getAirDataSource();
        // Every source other than OPEN_METEO is named as aqicn.org.
        String host = source == AirApiSource.OPEN_METEO ? "open-meteo.com" : "aqicn.org";
        // The host is wrapped in <u> so it shows underlined after Html.fromHtml.
        return context.getString(R.string.air_data_source, "<u>" + host + "</u>");
    }

    /** 0 (good) to 5 (hazardous), -1 for no value. */
    private static int getLevel(boolean usStandard, double value) {
        // NaN and negative values both give -1, which every mapper sends to its unknown entry.
        if (Double.isNaN(value) || value < 0) {
            return -1;
        }
        // Each limit is the top of a level. US 120 is above 50 and 100 but within 150, so level 2;
        // European 45 is within 60, so also level 2.
        double[] limits = usStandard ? new double[]{50, 100, 150, 200, 300} : new double[]{20, 40, 60, 80, 100};
        for (int i = 0; i < limits.length; i++) {
            if (value <= limits[i]) {
                return i;
            }
        }
        // Anything above the last limit is level 5, for example US 350 or European 105.
        return limits.length;
    }

    public static int getColorRes(boolean usStandard, double value) {
        switch (getLevel(usStandard, value)) {
            case 0:
                return R.color.air_1;
            case 1:
                return R.color.air_1_1;
            case 2:
                return R.color.air_2;
            case 3:
                return R.color.air_3;
            case 4:
                return R.color.air_4;
            case 5:
                return R.color.air_5;
            default:
                return R.color.air_none;
        }
    }

    public static int getTitleRes(boolean usStandard, double value) {
        switch (getLevel(usStandard, value)) {
            case 0:
                return R.string.aq_good;
            case 1:
                return R.string.aq_moderate;
            case 2:
                return R.string.aq_sensitive;
            case 3:
                return R.string.aq_unhealthy;
            case 4:
                return R.string.aq_very_unhealthy;
            case 5:
                return R.string.aq_hazardous;
            default:
                return R.string.aq_unknown;
        }
    }

    public static int getSummaryRes(boolean usStandard, double value) {
        switch (getLevel(usStandard, value)) {
            case 0:
                return R.string.aq_good_summary;
            case 1:
                return R.string.aq_moderate_summary;
            case 2:
                return R.string.aq_sensitive_summary;
            case 3:
                return R.string.aq_unhealthy_summary;
            case 4:
                return R.string.aq_very_unhealthy_summary;
            case 5:
                return R.string.aq_hazardous_summary;
            default:
                return R.string.aq_unknown_summary;
        }
    }

    /** The name WeatherAlertNotifier uses for getColorRes. */
    public static int getAqiColorRes(boolean usStandard, double value) {
        // The aliases below forward unchanged, so any change to the mappers above reaches every
        // caller.
        return getColorRes(usStandard, value);
    }

    /** The name WeatherAlertNotifier uses for getSummaryRes. */
    public static int getAqiLabelRes(boolean usStandard, double value) {
        return getSummaryRes(usStandard, value);
    }

    /** The name Widget4x2AirConfigActivity uses for getTitleRes. */
    public static int getTitle(boolean usStandard, double value) {
        return getTitleRes(usStandard, value);
    }

    /** The name Widget4x2AirConfigActivity uses for getSummaryRes. */
    public static int getSummary(boolean usStandard, double value) {
        return getSummaryRes(usStandard, value);
    }
}
