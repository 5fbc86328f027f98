/*
 * Builds a 4x2 air-quality widget. updateWidget does nothing unless the result has both a current
 * reading and an hourly list. Otherwise it shows the current primary value with its colour, title
 * and summary, a weather icon, and a temperature-and-city line. It then fills a row of at most
 * seven forecast bars. Each bar comes from createAirItemView, which places and sizes it from one
 * reading's secondary and tertiary values. The scale is the min and max shared by all shown
 * readings, inside a height derived from the widget height. The views are pushed once at the end.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.util2.TimeFormat;
import app.util2.WeatherMath;
import widget.WidgetConfig;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2AirConfigActivity;
import mobi.meldalio.weather.view.weather.AirQualityView;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

public class WeatherWidgetProvider4x2Air extends WeatherWidgetProvider {

    /**
     * Builds one forecast column whose bar spans the tertiary to the secondary value. With
     * parentHeight 200 and textSize 20, the bar area is 160. For min 10, max 90, tertiary 30 and
     * secondary 70, paddingBottom is 20 × 160 / 80 = 40 and height is 40 × 160 / 80 = 80.
     */
    private RemoteViews createAirItemView(Context context, Location2 l, WidgetConfig widgetConfig, boolean isAirQualitySupported, AirQualityReading airQualityReading, double max, double min, float textSize, float w, double parentHeight, @ColorInt final int textColor) {
        RemoteViews viewsItem;
        if (isShadowEnabled(widgetConfig)) {
            viewsItem = new RemoteViews(context.getPackageName(), R.layout.widget_air_item_shadow);
        } else {
            viewsItem = new RemoteViews(context.getPackageName(), R.layout.widget_air_item);
        }

        // Reserves twice the text size out of parentHeight and truncates the remaining bar area to
        // whole pixels.
        double availableHeightForBar = (int) (parentHeight - 2f * textSize);
        int paddingBottom = (int) ((airQualityReading.getTertiary() - min) * availableHeightForBar / (max - min));
        int height = (int) ((airQualityReading.getSecondary() - airQualityReading.getTertiary()) * availableHeightForBar / (max - min));

        {
            // The bar colour follows this reading's secondary value, not the primary value used in
            // the header.
            int color = AirQualityView.getColorRes(isAirQualitySupported, airQualityReading.getSecondary());
            viewsItem.setImageViewBitmap(R.id.ivProgress, BitmapUtils.loadTintedBitmap(context, R.drawable.air_line_widget, Math.round(w), height, ContextCompat.getColor(context, color)));
        }

        // The bottom padding lifts the bar so its lower end sits at the tertiary value on the
        // shared scale.
        viewsItem.setViewPadding(R.id.viewAir, 0, 0, 0, paddingBottom);

        {
            // The max label shows the secondary value rounded to a whole number, and the min label
            // below does the same with the tertiary value; for example, 41.5 shows as 42.
            viewsItem.setTextViewText(R.id.tvAirMax, "" + Math.round(airQualityReading.getSecondary()));
            viewsItem.setTextColor(R.id.tvAirMax, textColor);
            viewsItem.setTextViewTextSize(R.id.tvAirMax, TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        {
            viewsItem.setTextViewText(R.id.tvAirMin, "" + Math.round(airQualityReading.getTertiary()));
            viewsItem.setTextColor(R.id.tvAirMin, textColor);
            viewsItem.setTextViewTextSize(R.id.tvAirMin, TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        {
            // The day name is formatted in the location's time zone, so a reading near midnight
            // gets the location's day rather than the device's.
            String dayOfWeek = TimeFormat.formatDayOfWeek(airQualityReading.getTimestamp(), l.resolveTimeZone(), getLocale());
            viewsItem.setTextViewText(R.id.tvDate, dayOfWeek);
            viewsItem.setTextColor(R.id.tvDate, textColor);
            viewsItem.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        return viewsItem;
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public boolean isEnabledFor(WidgetConfig config) {
        return true;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x2AirConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        if (isShadowEnabled(config)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_air_shadow);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_air);
        }
    }

    @Override
    public int getUpdateFlags() {
        // Yields 11 with rain alerts enabled and 9 otherwise; the 8 bit is set in both cases.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 3 : 1) | 8;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2Air.class;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Location2 location,
                                WeatherData weather, Reading currentReading, Reading futureReading,
                                RemoteViews views, Bitmap backgroundBitmap, AirQualityResult airQualityResult, WidgetConfig widgetConfig,
                                int widgetWidth, int widgetHeight) {

        // Returning here means this method never calls updateAppWidget for this update.
        if (airQualityResult == null || airQualityResult.getCurrent() == null || airQualityResult.getHourlyReadings() == null) {
            return;
        }


        @ColorInt final int textColor = getTextColor(context, widgetConfig);
        final ThemeMode themeMode = getThemeMode(context, getTheme(context, widgetConfig));

        float scaledSummaryTextSizeSp = 14;
        float scaledLineWidthDp = 5f;
        float scaledAqiTextSizeSp = 16;
        float scaledHeaderTextSizeDp = 40f;

        // Every base size is converted to pixels and then scaled by the config's scale level.
        // Later size calls all use COMPLEX_UNIT_PX.
        float summaryTextSize = DeviceUtils.dpToPx(context, scaledSummaryTextSizeSp);
        float lineWidth = DeviceUtils.dpToPx(context, scaledLineWidthDp);
        float aqiTextSizeSp = DeviceUtils.dpToPx(context, scaledAqiTextSizeSp);
        float headerTextSize = DeviceUtils.dpToPx(context, scaledHeaderTextSizeDp);

        BaseWidgetConfigActivity.ScaleLevel scaleLevel = getScaleLevel(widgetConfig);
        summaryTextSize = DeviceUtils.applyScale(scaleLevel, summaryTextSize);
        aqiTextSizeSp = DeviceUtils.applyScale(scaleLevel, aqiTextSizeSp);
        headerTextSize = DeviceUtils.applyScale(scaleLevel, headerTextSize);
        lineWidth = DeviceUtils.applyScale(scaleLevel, lineWidth);

        final double primary = airQualityResult.getCurrent().getPrimary();

        {
            // The current primary value drives the header colour, title and summary, each looked
            // up with the same standard flag.
            views.setTextColor(R.id.tvAirQuality, ContextCompat.getColor(context, AirQualityView.getColorRes(airQualityResult.isUsStandard(), primary)));
            views.setTextViewTextSize(R.id.tvAirQuality, TypedValue.COMPLEX_UNIT_PX, headerTextSize);
            views.setTextViewText(R.id.tvAirQuality, WeatherMath.formatRounded(primary));
        }

        {
            views.setTextViewTextSize(R.id.tvAirTitle, TypedValue.COMPLEX_UNIT_PX, aqiTextSizeSp);
            views.setTextViewTextSize(R.id.tvAirSummary, TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
            views.setTextViewText(R.id.tvAirTitle, context.getString(AirQualityView.getTitleRes(airQualityResult.isUsStandard(), primary)));
            views.setTextViewText(R.id.tvAirSummary, context.getString(AirQualityView.getSummaryRes(airQualityResult.isUsStandard(), primary)));
        }

        views.setTextColor(R.id.tvAirTitle, textColor);
        views.setTextColor(R.id.tvAirSummary, textColor);


        // The weather icon is drawn at 1.3 times the summary text size.
        Bitmap icon = getWeatherIcon(context, currentReading, widgetConfig, themeMode, summaryTextSize * 1.3f, textColor);
        views.setImageViewBitmap(R.id.ivWeatherIcon, icon);


        views.setTextViewTextSize(R.id.tvTitle, TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        views.setTextColor(R.id.tvTitle, textColor);
        String temp = WeatherFormatter.getInstance().getTemperatureWithUnit(currentReading.getTemperature());
        // The title reads the temperature with its unit, a bar, then the city name.
        views.setTextViewText(R.id.tvTitle, temp + " | " + location.getCityName());

        // Height left for the forecast bars after the header and text rows
        int textPadding = Math.round(DeviceUtils.dpToPx(context, 2f));
        // Subtracts from the widget height the header row (headerTextSize plus 6sp, rounded) and
        // four summary rows with three 2dp gaps. adjustHeight then combines the result with the
        // configured chart height. For example, widgetHeight 400, headerTextSize 100, 6sp = 15 px,
        // summaryTextSize 35 and 2dp = 5 px give 400 − 115 − (140 + 15) = 130 before adjustHeight.
        float parentHeight = Math.round(DeviceUtils.adjustHeight(widgetHeight - Math.round(headerTextSize + Math.round(DeviceUtils.spToPx(context, 6f))) - (4f * summaryTextSize + textPadding * 3), widgetConfig.getChartHeight()));

        final boolean addShadow = isShadowEnabled(widgetConfig);

        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, summaryTextSize, summaryTextSize, textColor, addShadow));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, summaryTextSize, summaryTextSize, textColor, isShadowEnabled(widgetConfig)));
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, summaryTextSize * 0.8f, summaryTextSize * 0.8f, textColor, isShadowEnabled(widgetConfig)));


        try {
            if (airQualityResult.getHourlyReadings() != null && airQualityResult.getHourlyReadings().size() > 0) {
                ArrayList<AirQualityReading> readings = airQualityResult.getHourlyReadings();
                final int maxSize = 7;
                int size = Math.min(maxSize, readings.size());
                // Clearing the container first stops repeated updates from adding new bars after
                // the old ones.
                views.removeAllViews(R.id.viewAirForecast);
                // Seeds both bounds from the first reading. The loop then raises max only from
                // secondary values and lowers min only from tertiary values. For example, readings
                // (secondary 50, tertiary 20) and (80, 10) give max 80 and min 10.
                double max = Math.max(readings.get(0).getSecondary(), readings.get(0).getTertiary());
                double min = Math.min(readings.get(0).getSecondary(), readings.get(0).getTertiary());
                for (int i = 0; i < size; i++) {
                    double m = readings.get(i).getSecondary();
                    if (max < m) {
                        max = m;
                    }

                    double m2 = readings.get(i).getTertiary();
                    if (min > m2) {
                        min = m2;
                    }
                }

                // Every bar gets the same max and min, so bar positions and heights are comparable
                // across the row.
                for (int i = 0; i < size; i++) {
                    AirQualityReading airQualityReading = readings.get(i);
                    RemoteViews viewsItem = createAirItemView(context, location, widgetConfig, airQualityResult.isUsStandard(), airQualityReading, max, min, summaryTextSize, lineWidth, parentHeight, textColor);
                    views.addView(R.id.viewAirForecast, viewsItem);
                }
            }
        } catch (Exception e) {
        }

        // Reached even if building the forecast throws, so the header and title are still pushed.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
