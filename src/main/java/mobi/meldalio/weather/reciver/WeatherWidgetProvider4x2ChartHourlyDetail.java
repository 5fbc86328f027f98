/*
 * Renders a 4x2 widget combining several parts: a large clock, the location's date and city,
 * current conditions (temperature, feels-like, daily max/min, icon), four detail cells for UV,
 * humidity, air quality and wind, and an hourly chart drawn off screen into a bitmap. updateWidget
 * fills every part into the passed RemoteViews and pushes it once. When the current reading has no
 * UV value, it then asks WeatherDotComProvider for one; the callback edits tvUV on the same
 * RemoteViews and pushes it again. getChartHeight derives the chart bitmap height from sizeLevel
 * and the config's label setting.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;

import widget.WidgetConfig;

import app.common.ThemeMode;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2ChartHourlyDetailConfigActivity;
import mobi.meldalio.weather.view.weather.WidgetHourlyChart;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.TimeFormat;

import uvindex.UvIndexProvider;
import uvindex.WeatherDotComProvider;

import app.airquality2.AirQualityResult;

public class WeatherWidgetProvider4x2ChartHourlyDetail extends WeatherWidgetProvider {
    @Override
    public int getUpdateFlags() {
        // A fixed 15, the same value the forecast widget returns with rain alerts on; here it does
        // not depend on that setting.
        return 15;
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x2ChartHourlyDetailConfigActivity.class;
    }

    @Override
    public void updateWidget(final Context context, final int appWidgetId, final AppWidgetManager appWidgetManager, final Location2 location, WeatherData data, final Reading current, Reading daily, final RemoteViews views, Bitmap locationIcon,  AirQualityResult aqi, WidgetConfig config, int widgetSize, int sizeLevel) {
        final int textColor = getTextColor(context, config);
        // valueTextSize serves both the detail values and, further down, the refresh, settings and
        // alert icons.
        float valueTextSize = DeviceUtils.dpToPx(context, 14);
        float iconSize = DeviceUtils.dpToPx(context, 22);
        ThemeMode mode = WeatherWidgetProvider.getThemeMode(context, getThemeId(context, config));

        float currentTime = DeviceUtils.spToPx(context, 53.5F);
        float minuteOfTime = DeviceUtils.spToPx(context, 36.5F);
        float ampm = DeviceUtils.spToPx(context, 22f);
        float currentDay = DeviceUtils.dpToPx(context, 14);

        final Reading hour = current;
        views.setViewVisibility(R.id.viewUv, View.VISIBLE);

        // Set UV index
        double uv = hour.getPrecipChance();

        // The UV figure is read from getPrecipChance. When it is NaN, tvUV is not set here, and
        // the fetch at the end of the method fills it once a result arrives.
        if (!Double.isNaN(uv)) {
            views.setTextViewText(R.id.tvUV, WeatherFormatter.getInstance().getUvIndexText(context, uv));
        }

        views.setTextColor(R.id.tvUV, textColor);
        views.setTextViewTextSize(R.id.tvUV, TypedValue.COMPLEX_UNIT_PX, valueTextSize);

        Bitmap bitmapTemp = BitmapUtils.createIcon(context, R.drawable.ic_uv_new, iconSize, iconSize, textColor, hasShadow(config));
        // Each detail icon is drawn at iconSize in the text color, then trimmed of its empty
        // border before it is placed.
        Bitmap uvBitmap = BitmapUtils.trimBitmap(bitmapTemp);
        views.setImageViewBitmap(R.id.ivUv, uvBitmap);

        // Set humidity
        String humidityText = WeatherFormatter.getInstance().getHumidityText(hour);

            views.setViewVisibility(R.id.viewHumidity, View.VISIBLE);

            views.setTextViewText(R.id.tvHumidity, humidityText);
            views.setTextColor(R.id.tvHumidity, textColor);
            views.setTextViewTextSize(R.id.tvHumidity, TypedValue.COMPLEX_UNIT_PX, valueTextSize);

            bitmapTemp = BitmapUtils.createIcon(context, R.drawable.ic_humidity_new, iconSize, iconSize, textColor, hasShadow(config));
            bitmapTemp = BitmapUtils.trimBitmap(bitmapTemp);

            views.setImageViewBitmap(R.id.ivHumidity, bitmapTemp);

        // Shows the current primary value rounded to a whole number, or "N/A" when there is no
        // result or no current entry.
        if (aqi != null && aqi.getCurrent() != null) {
            views.setTextViewText(R.id.tvAir, "" + Math.round(aqi.getCurrent().getPrimary()));
        } else {
            views.setTextViewText(R.id.tvAir, "N/A");
        }

        // Set AQI
        views.setTextColor(R.id.tvAir, textColor);
        views.setTextViewTextSize(R.id.tvAir, TypedValue.COMPLEX_UNIT_PX, valueTextSize);

        bitmapTemp = BitmapUtils.createIcon(context, R.drawable.ic_aqi_new, iconSize, iconSize, textColor, hasShadow(config));
        bitmapTemp = BitmapUtils.trimBitmap(bitmapTemp);

        views.setImageViewBitmap(R.id.ivAir, bitmapTemp);

        // Set wind

        String windSpeedText = WeatherFormatter.getInstance().getWindSpeedText(hour.getHumidity());
        views.setTextViewText(R.id.tvWind, windSpeedText);

        views.setTextColor(R.id.tvWind, textColor);
        views.setTextViewTextSize(R.id.tvWind, TypedValue.COMPLEX_UNIT_PX, valueTextSize);

        Bitmap windBitmap = BitmapUtils.createIcon(context, R.drawable.ic_navigation_scale, iconSize, iconSize, textColor, hasShadow(config));

        // The arrow direction is read from getVisibility and falls back to cardinalToDegrees when
        // that is NaN. If both are NaN, the arrow is left unrotated.
        double deg = hour.getVisibility();
        if(Double.isNaN(deg)) {
            deg = WeatherFormatter.cardinalToDegrees(hour);
        }

        if (!Double.isNaN(deg)) {
            windBitmap = BitmapUtils.rotate(windBitmap, Math.round(deg));
        }

        // Trimming happens after rotation, so the crop fits the final rotated arrow.
        windBitmap = BitmapUtils.trimBitmap(windBitmap);

        views.setImageViewBitmap(R.id.ivWind, windBitmap);

        final BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(config);
        // Only the clock and date use these style-scaled sizes. The detail cells above keep the
        // unscaled valueTextSize and iconSize.
        currentTime = DeviceUtils.applyTextStyle(textStyle, currentTime);

        minuteOfTime = DeviceUtils.applyTextStyle(textStyle, minuteOfTime);
        ampm = DeviceUtils.applyTextStyle(textStyle, ampm);
        currentDay = DeviceUtils.applyTextStyle(textStyle, currentDay);

        setupTextClock(context, views, R.id.tvTextClock);
        setupTextClock(context, views, R.id.tvTextClock2);
        setupDateView(context, views, R.id.tvDate);

        // All three clocks get the location's time zone, so they show the place's local time
        // rather than the device's.
        views.setString(R.id.tvTextClock, "setTimeZone", location.resolveTimeZone());
        views.setString(R.id.tvTextClock2, "setTimeZone", location.resolveTimeZone());
        views.setString(R.id.tvTextClock3, "setTimeZone", location.resolveTimeZone());

        // A setting of 0 gives the hour clock "HH" (24-hour hours) and a blank tvTextClock3. Any
        // other value gives "h" (12-hour hours) with " aa", the AM/PM marker, in tvTextClock3. In
        // both branches the unused format of each clock is cleared to null.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", "HH");
            views.setCharSequence(R.id.tvTextClock3, "setFormat24Hour", " ");

            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", null);
            views.setCharSequence(R.id.tvTextClock3, "setFormat12Hour", null);
        } else {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", null);
            views.setCharSequence(R.id.tvTextClock3, "setFormat24Hour", null);

            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", "h");
            views.setCharSequence(R.id.tvTextClock3, "setFormat12Hour", " aa");
        }

        views.setTextColor(R.id.tvTextClock, textColor);
        views.setTextColor(R.id.tvTextClock2, textColor);
        views.setTextColor(R.id.tvTextClock3, textColor);


        views.setTextViewTextSize(R.id.tvTextClock, TypedValue.COMPLEX_UNIT_PX, currentTime);
        views.setTextViewTextSize(R.id.tvTextClock2, TypedValue.COMPLEX_UNIT_PX, minuteOfTime);
        views.setTextViewTextSize(R.id.tvTextClock3, TypedValue.COMPLEX_UNIT_PX, ampm);

        views.setViewVisibility(R.id.tvTextClock, View.VISIBLE);
        views.setViewVisibility(R.id.tvTextClock2, View.VISIBLE);
        views.setViewVisibility(R.id.tvTextClock3, View.VISIBLE);

        // The date is taken from the device clock at update time, in the location's zone, joined
        // with the city and upper-cased. Being plain text, it changes only on the next update,
        // unlike the TextClocks.
        final String currentDateStr = (TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), location.resolveTimeZone(), getFormatOption())+ " | " + location.getCityName()).toUpperCase();
        views.setTextViewText(R.id.tvDate, currentDateStr);
        views.setTextColor(R.id.tvDate, textColor);
        views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, currentDay);


        int iconOption = getIconOption(context, config);
        float tvTemp = DeviceUtils.spToPx(context, 23);
        float ivIconSize = DeviceUtils.dpToPx(context, 28);
        float tvDescriptionSize = DeviceUtils.dpToPx(context, 14);

        tvTemp = DeviceUtils.applyTextStyle(textStyle, tvTemp);
        // tvFeelsLike is the style-scaled 14dp description size. It is shared by the max/min line
        // and the feels-like line.
        float tvFeelsLike = DeviceUtils.applyTextStyle(textStyle, tvDescriptionSize);

        ivIconSize = DeviceUtils.applyTextStyle(getIconStyle(config), ivIconSize);

        // Without a daily reading, tvTempMaxMin is not set here.
        if (daily != null) {
            // Set temperature min/max
            String tempText = WeatherFormatter.getInstance().getTemperatureValueText(daily.getTemperatureMax());
            tempText += "/";
            tempText += WeatherFormatter.getInstance().getTemperatureValueText(daily.getTemperatureMin());

            views.setTextViewText(R.id.tvTempMaxMin, tempText);
            views.setTextColor(R.id.tvTempMaxMin, textColor);
            views.setTextViewTextSize(R.id.tvTempMaxMin, TypedValue.COMPLEX_UNIT_PX, tvFeelsLike);
        }

        views.setTextViewText(R.id.tvTempFeelslike, WeatherFormatter.getInstance().getFeelsLikeSafe(context, data.getProvider(), hour));

        views.setTextColor(R.id.tvTempFeelslike, textColor);
        views.setTextViewTextSize(R.id.tvTempFeelslike, TypedValue.COMPLEX_UNIT_PX, tvFeelsLike);

        // Set weather icon
        views.setImageViewBitmap(R.id.ivWeatherIcon, getWeatherIcon(context, hour, config, mode, ivIconSize, iconOption));

        views.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureWithUnit(hour.getTemperature()));

        views.setTextColor(R.id.tvTemp, textColor);
        views.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, tvTemp);

        // The chart is inflated without a parent and never attached to a window. It therefore gets
        // explicit bounds of widgetSize by height before setData, and is drawn into a bitmap of
        // the same size. If no bitmap comes back, ivChart is not set here.
        WidgetHourlyChart rainChartView = (WidgetHourlyChart) LayoutInflater.from(context).inflate(R.layout.widget_layout_4x1_chart_hourly_view, null);
        final int height = getChartHeight(context, config, sizeLevel);
        rainChartView.layout(0, 0, widgetSize, height);
        rainChartView.setData(location, data, config);
        final Bitmap chart = BitmapUtils.viewToBitmap(rainChartView, widgetSize, height);
        if (chart != null) {
            views.setImageViewBitmap(R.id.ivChart, chart);
        }

        // Set Refresh icon
        boolean isShadow = hasShadow(config);

        Bitmap refreshBitmap = BitmapUtils.createIcon(context, R.drawable.ic_refresh_new, valueTextSize, valueTextSize, textColor, isShadow);
        views.setImageViewBitmap(R.id.ivRefresh, refreshBitmap);
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createIcon(context, R.drawable.ic_setting_new, valueTextSize, valueTextSize, textColor, hasShadow(config)));

        // Set Alert icon
        float alertIconSize = valueTextSize * 0.8f;
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createIcon(context, R.drawable.ic_priority_high_20dp, alertIconSize, alertIconSize, textColor, hasShadow(config)));

        // Update widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // This runs after the first push, so the widget is shown at once and tvUV is filled in
        // later by a second push.
        if (Double.isNaN(hour.getPrecipChance())) {
            // The listener captures views, appWidgetManager and appWidgetId, and changes the same
            // RemoteViews that was already sent.
            WeatherDotComProvider.getInstance().fetch(location, new UvIndexProvider.UvIndexListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(double result, String msg) {
                    if (!Double.isNaN(result)) {
                        views.setTextViewText(R.id.tvUV, WeatherFormatter.getInstance().getUvIndexText(context, result));
                    } else {
                        views.setTextViewText(R.id.tvUV, "N/A");
                    }
                    // The whole RemoteViews is sent again, so this second update repeats every
                    // field set earlier along with the new UV text.
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            });
        }
    }

    @Override
    public boolean isEnabledFor(WidgetConfig config) {
        return true;
    }

    /**
     * The height is 45% of sizeLevel (integer math) minus the label height unless labels are
     * hidden. For example, sizeLevel 400 with a 30 px label gives 45*400/100 - 30 = 150.
     */
    public int getChartHeight(Context context, WidgetConfig config, int sizeLevel) {
        return 45 * sizeLevel / 100 - (config.isLabelHidden() ? 0 : WidgetHourlyChart.getLabelHeight(context, config));
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The shadow or plain layout is chosen from the config's shadow setting.
        return hasShadow(config) ? new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_chart_hourly_detail_shadow) : new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_chart_hourly_detail);
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2ChartHourlyDetail.class;
    }
}
