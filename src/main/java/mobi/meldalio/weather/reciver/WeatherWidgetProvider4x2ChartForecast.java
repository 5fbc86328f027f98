/*
 * Renders a 4x2 widget whose lower part is a row of up to seven forecast-day columns. Each column
 * holds a vertical bar placed by its upper and lower figures on a scale shared by all columns.
 * updateWidget sizes text and icons from the widget config and fills the header. It then scans the
 * first seven forecast items for the overall max and min, and builds each column with
 * createDailyView, which turns those bounds plus chartSize into a bar length and a bottom offset.
 * The header and the columns go into the one RemoteViews passed in, which is pushed with a single
 * updateAppWidget call at the end.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;

import java.util.ArrayList;
import java.util.List;

import widget.WidgetConfig;

import app.common.ThemeMode;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2ChartForecastConfigActivity;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import units.UnitSymbols;

import app.util2.TimeFormat;
import app.util2.WeatherMath;

import app.airquality2.AirQualityResult;

public class WeatherWidgetProvider4x2ChartForecast extends WeatherWidgetProvider {

    @Override
    public int getUpdateFlags() {
        // Yields 15 when rain alerts are on and 13 when they are off, since 7|8 is 15 and 5|8 is
        // 13; bit 8 is set in both cases.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 7 : 5) | 8;
    }

    @Override
    public void updateWidget(final Context context,
                                  final int appWidgetId,
                                  final AppWidgetManager appWidgetManager,
                                  final Location2 location, WeatherData data, Reading current, Reading daily, final RemoteViews views,
                                  final Bitmap locationIcon, AirQualityResult aqiData, WidgetConfig config, int size, int sizeLevel) {

        final int textColor = getTextColor(context, config);
        float tempMaxMinSize = DeviceUtils.spToPx(context, 14F);
        float tempSize = DeviceUtils.dpToPx(context, 22);
        BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(config);
        ThemeMode mode = WeatherWidgetProvider.getThemeMode(context, getThemeId(context, config));

        // The large icon size follows the icon style while every text size follows the text style,
        // so the two config settings scale independently.
        final float tempSizeByStyle = DeviceUtils.applyTextStyle(getIconStyle(config), tempSize);
        final float tempMaxMinSizeByStyle = DeviceUtils.applyTextStyle(textStyle, tempMaxMinSize);
        final float descriptionSize = DeviceUtils.applyTextStyle(textStyle, DeviceUtils.spToPx(context, 12F));
        // Despite its name, this value is only used by createDailyView, where its rounded value is
        // the bar bitmap's other dimension next to the bar length.
        final float dayOfWeekSize = DeviceUtils.applyTextStyle(textStyle, DeviceUtils.spToPx(context, 5F));
        final int spacing = Math.round(DeviceUtils.spToPx(context, 2F));
        final int padding = Math.round(DeviceUtils.dpToPx(context, 6F));
        // The chart height below takes sizeLevel and subtracts the text rows (5 rows with spacing
        // when precipitation is shown, 4.5 otherwise), one large icon height and eight paddings,
        // then hands the rest to adjustSize with the configured chart height. For example, spacing
        // 4, text 28, icon 44, padding 12 and sizeLevel 400 give 400 - round(32*5+44) - 96 = 100
        // before adjusting.
        boolean showPop = isShowPop(config);
        // Height left for the temperature bars
        final float chartSize = Math.round(DeviceUtils.adjustSize(sizeLevel
                - (showPop ? Math.round((spacing + tempMaxMinSizeByStyle) * 5F + tempSizeByStyle)
                        : Math.round((spacing + tempMaxMinSizeByStyle) * 4.5F + tempSizeByStyle))
                - padding * 8, config.getChartHeight()));
        int iconOption = getIconOption(context, config);

        // Set Refresh icon
        boolean isShadow = hasShadow(config);
        // The refresh and settings icons are square and drawn at the header text size in the text
        // color.
        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createIcon(context, R.drawable.ic_refresh_new, tempMaxMinSizeByStyle, tempMaxMinSizeByStyle, textColor, isShadow));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createIcon(context, R.drawable.ic_setting_new, tempMaxMinSizeByStyle, tempMaxMinSizeByStyle, textColor, hasShadow(config)));

        // Set Alert icon
        float alertIconSize = tempMaxMinSizeByStyle * 0.8f;
        // The alert icon is drawn at 80% of the header text size.
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createIcon(context, R.drawable.ic_priority_high_20dp, alertIconSize, alertIconSize, textColor, hasShadow(config)));

        // Set weather icon
        views.setImageViewBitmap(R.id.ivWeatherIcon, getWeatherIcon(context, current, config, mode, tempMaxMinSizeByStyle * 1.75F, iconOption));

        // Set temperature
        views.setTextViewTextSize(R.id.tvTitle, TypedValue.COMPLEX_UNIT_PX, tempMaxMinSizeByStyle);
        views.setTextColor(R.id.tvTitle, textColor);
        // The title reads as the current temperature with its unit, then " | ", then the city
        // name.
        views.setTextViewText(R.id.tvTitle, WeatherFormatter.getInstance().getTemperatureWithUnit(current.getTemperature()) + " | " + location.getCityName());

        // Temperature range chart
        views.removeAllViews(R.id.viewDaily);
        // removeAllViews has already run at this point. With no forecast items, the old columns
        // are cleared from views and the method returns before updateAppWidget.
        if (data.getForecast() == null|| data.getForecast().getItems() == null || data.getForecast().getItems().size() == 0) {
            return;
        }
        int maxTemp;
        int minTemp;

        List<Reading> dailyData = new ArrayList<>();
        dailyData.addAll(data.getForecast().getItems());
        // The range is seeded from the second item, or from the only item when there is just one.
        Reading firstFrame = dailyData.get(Math.min(1, dailyData.size() - 1));

        // The value rounded from getCloudCover is used as the day's upper figure and getDewPoint
        // as the lower one, matching tvTempMax and tvTempMin in createDailyView.
        int temp = WeatherFormatter.getInstance().getRoundedTemperature(firstFrame.getCloudCover());
        int temp2 = WeatherFormatter.getInstance().getRoundedTemperature(firstFrame.getDewPoint());
        maxTemp = Math.max(temp, temp2);
        minTemp = Math.min(temp, temp2);

        // A NaN field leaves temp or temp2 at its previous value, so a missing figure repeats the
        // last good one rather than entering the range. For example, uppers 20, 25, 18 and lowers
        // 10, 12, 8 end with maxTemp 25 and minTemp 8.
        for (int i = 0; i < Math.min(7, dailyData.size()); i++) {
            Reading frame = dailyData.get(i);
            if (!Double.isNaN(frame.getCloudCover())) {
                temp = WeatherFormatter.getInstance().getRoundedTemperature(frame.getCloudCover());
            }
            if (!Double.isNaN(frame.getDewPoint())) {
                temp2 = WeatherFormatter.getInstance().getRoundedTemperature(frame.getDewPoint());
            }
            maxTemp = Math.max(Math.max(temp, temp2), maxTemp);
            minTemp = Math.min(Math.min(temp, temp2), minTemp);
        }
        // This uses the same seven-item cap as the scan above, so every drawn column's figures lie
        // within minTemp..maxTemp.
        int count = Math.min(7, dailyData.size());
        // A transparent bitmap 1 px wide and as tall as the day icon is built once. It is shared
        // by every column as the ivWeatherIconTmp image.
        final Bitmap defaultLiveBitmap = BitmapUtils.createBitmap(1, Math.round(tempSizeByStyle), Color.TRANSPARENT);
        for (int i = 0; i < count; i++) {
            Reading frame = dailyData.get(i);
            // A day missing either figure gets no column at all, so fewer than count columns may
            // be added.
            if (Double.isNaN(frame.getDewPoint())) continue;
            if (Double.isNaN(frame.getCloudCover())) continue;
            RemoteViews remoteViews = createDailyView(context, location, frame, config, mode, tempSizeByStyle, tempMaxMinSizeByStyle, descriptionSize, dayOfWeekSize, chartSize, iconOption, textColor, maxTemp, minTemp, defaultLiveBitmap, showPop);
            if (remoteViews == null) continue;
            views.addView(R.id.viewDaily, remoteViews);
        }
        // Update widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x2ChartForecastConfigActivity.class;
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The shadow layout is chosen when the config asks for shadow. createDailyView makes the
        // same choice for each column, so the header and the items match.
        return hasShadow(config) ? new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_chart_forecast_shadow) : new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_chart_forecast);
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2ChartForecast.class;
    }

    /**
     * Builds one day column from its parts: the weekday label, the spacer image, the day's icon,
     * and the upper and lower figures with a degree sign. It also adds an optional precipitation
     * line and a bar whose length and lift come from the day's figures on the shared
     * minTemp..maxTemp scale spread over chartSize pixels.
     */
    private RemoteViews createDailyView(Context context, Location2 location, Reading frame, WidgetConfig config, ThemeMode mode, float weatherIconSize, float tempMaxMinSize, float descriptionSize, float dayOfWeekSize, float chartSize, int iconOption, int textColor, int maxTemp, int minTemp, Bitmap mask, boolean showPop) {
        RemoteViews views;
        if (hasShadow(config)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_item_daily_shadow);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_item_daily);
        }

        // The weekday is formatted in the location's time zone, so columns follow the place shown
        // rather than the device's zone.
        String dayOfWeekStr = TimeFormat.formatDayOfWeek(frame.getTimestamp(), location.resolveTimeZone(), getFormatOption());
        int mainTemp = WeatherFormatter.getInstance().getRoundedTemperature(frame.getCloudCover());
        int minTemp2 = WeatherFormatter.getInstance().getRoundedTemperature(frame.getDewPoint());

        views.setTextViewText(R.id.tvDate, dayOfWeekStr);

        views.setImageViewBitmap(R.id.ivWeatherIconTmp, mask);
        views.setImageViewBitmap(R.id.ivWeatherIcon, getWeatherIcon(context, frame, config, mode, weatherIconSize, iconOption));

        String value = UnitSymbols.DEGREE;
        views.setTextViewText(R.id.tvTempMax, mainTemp + value);
        views.setTextViewText(R.id.tvTempMin, minTemp2 + value);

        views.setTextColor(R.id.tvTempMax, textColor);
        views.setTextColor(R.id.tvTempMin, textColor);
        views.setTextColor(R.id.tvDate, textColor);
        views.setTextColor(R.id.tvPop, textColor);

        views.setTextViewTextSize(R.id.tvTempMax, TypedValue.COMPLEX_UNIT_PX, tempMaxMinSize);
        views.setTextViewTextSize(R.id.tvTempMin, TypedValue.COMPLEX_UNIT_PX, tempMaxMinSize);
        views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, tempMaxMinSize);
        views.setTextViewTextSize(R.id.tvPop, TypedValue.COMPLEX_UNIT_PX, descriptionSize);

        // INVISIBLE keeps the row's space, so columns with and without precipitation stay aligned.
        // GONE drops the row entirely when the option is off, matching the smaller 4.5-row
        // reservation in chartSize.
        if (showPop) {
            if (WeatherMath.hasPrecipitationChance(frame) || WeatherMath.hasPrecipAmount(frame)) {
                views.setTextViewText(R.id.tvPop, WeatherFormatter.getInstance().getPrecipitationText(frame));
                views.setViewVisibility(R.id.tvPop, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.tvPop, View.INVISIBLE);
            }
        } else {
            views.setViewVisibility(R.id.tvPop, View.GONE);
        }

        // ln is the distance from the chart floor to the day's lower figure, and ln2 is the bar
        // length from lower to upper figure. For example, range 8..25 (diff 17) with chartSize 170
        // gives 10 px per degree, so a 10/20 day gets ln = 20 and ln2 = 100.
        final float diff = (maxTemp - minTemp);
        final int ln = Math.round((minTemp2 - minTemp) * chartSize / diff);
        final int ln2 = Math.round((mainTemp - minTemp2) * chartSize / diff);

        views.setImageViewBitmap(R.id.ivProgress, BitmapUtils.createDrawableBitmap(context, hasShadow(config) ? R.drawable.daily_line_temp_shadow : R.drawable.daily_line_temp, Math.round(dayOfWeekSize), ln2));

        // Bottom padding on viewTemp lifts the bar by ln, which puts the bars of all days on one
        // common temperature axis.
        views.setViewPadding(R.id.viewTemp, 0, 0, 0, ln);
        return views;
    }
}
