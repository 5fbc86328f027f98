/*
 * Renders the chartless 4x1 widget into RemoteViews and pushes it with a single updateAppWidget
 * call. Text and icon sizes come from the widget's text-size option, or are derived from the
 * widget width when no fixed option matches. The views filled are the temperature and place title,
 * daily max/min, feels-like, precipitation, weather icon, alert badge, background colour and
 * refresh icon. A null widgetContext selects the unstyled icon and a black background.
 */
package mobi.meldalio.weather.reciver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import lib.weather.data.IconSet;
import lib.weather.data.WeatherIcons;
import lib.weather.data.live.entity.LiveWeather;
import lib.weather.data.model.Alert;
import lib.weather.data.model.DataPoint;
import lib.weather.data.model.Place;
import lib.weather.data.model.WeatherInfo;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.AlertActivity;
import app.alerts.WeatherFormatter;
import mobi.meldalio.weather.manager.WidgetSettings;
import mobi.meldalio.weather.model.WidgetContext;
import mobi.meldalio.weather.utils.ImageUtils;

public class WeatherWidgetProvider4x1 extends WeatherWidgetProvider {
    @Override
    public boolean showsChart() {
        return false;
    }

    /**
     * Dereferences weatherEntity, now and currentPlace, so those must be non-null. day may be
     * null: then the max/min line is left as the layout had it, and day is still passed to
     * getPrecipitationText.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Place currentPlace, WeatherInfo weatherEntity, DataPoint now, DataPoint day, RemoteViews remoteViews, Bitmap chart, LiveWeather liveEntity, WidgetContext widgetContext) {
        // textColor, from getIconColor, tints only the weather and refresh icons, and 0 means no
        // tint. baseTextColor colours every text view.
        int textColor = getIconColor(context, widgetContext);
        int baseTextColor = getTextColor(context, widgetContext);
        IconSet iconSet = getIconSet(context);

        Resources resources = context.getResources();
        int temperatureTextSize, summaryTextSize, weatherIconSize ;

        WidgetSettings.TextSizeOption textSize = getTextSize(widgetContext);
        if(textSize == WidgetSettings.TextSizeOption.WidgetTextSizeSmall){
            temperatureTextSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_title_small);
            summaryTextSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_sum_small);
            weatherIconSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_icon_small);
        } else if(textSize == WidgetSettings.TextSizeOption.WidgetTextSizeMedium){
            temperatureTextSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_title_medium);
            summaryTextSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_sum_medium);
            weatherIconSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_icon_medium);
        } else if(textSize == WidgetSettings.TextSizeOption.WidgetTextSizeLarge){
            temperatureTextSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_title_large);
            summaryTextSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_sum_large);
            weatherIconSize = resources.getDimensionPixelSize(R.dimen.WeatherWidgetProvider4x1_icon_large);
        } else {
            temperatureTextSize = Math.round(getWidgetWidth() / 5f * context.getResources().getDisplayMetrics().density);
            summaryTextSize = Math.round(temperatureTextSize * 3f / 3.75f);
            weatherIconSize = Math.round(temperatureTextSize * 4.5f/ 3f);
        }

        remoteViews.setTextViewTextSize(R.id.ivTitle, TypedValue.COMPLEX_UNIT_PX, temperatureTextSize);
        if (day != null) {
            remoteViews.setTextViewText(R.id.ivTempMaxMin, WeatherFormatter.getInstance().getTemperatureWithUnit(day.getTemperatureMax()) + " / " + WeatherFormatter.getInstance().getTemperatureWithUnit(day.getTemperatureMin()));
            remoteViews.setTextColor(R.id.ivTempMaxMin, baseTextColor);
            remoteViews.setTextViewTextSize(R.id.ivTempMaxMin, TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        }
        // The alert badge opens the alert list. The widget id is the request code, so each widget
        // keeps its own pending intent, and FLAG_UPDATE_CURRENT refreshes only that widget's extras.
        ArrayList<Alert> alertEntities = weatherEntity.getAlerts();
        // A null or empty alert list hides the badge, so no stale click intent stays reachable.
        if (alertEntities != null && alertEntities.size() > 0) {

            remoteViews.setViewVisibility(R.id.tvAlert, View.VISIBLE);
            Intent intent = new Intent(context, AlertActivity.class);
            intent.putExtra("extra_alerts", alertEntities);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tvAlert,pendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.tvAlert, View.GONE);
        }
        // Feels-like text is formatted for the forecast's data source and the current point.
        remoteViews.setTextViewText(R.id.ivSummary, WeatherFormatter.getInstance().getFeelsLikeSafe(context, weatherEntity.getDataSource(), now));
        remoteViews.setTextColor(R.id.ivSummary, baseTextColor);
        remoteViews.setTextViewTextSize(R.id.ivSummary, TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        // Title reads as the current temperature with unit, then " - ", then the place name.
        remoteViews.setTextViewText(R.id.ivTitle, WeatherFormatter.getInstance().getTemperatureWithUnit(now.getTemperature())   + " - " + currentPlace.getName());
        remoteViews.setTextColor(R.id.ivTitle, baseTextColor);
        remoteViews.setTextViewText(R.id.ivPop, WeatherFormatter.getInstance().getPrecipitationText(day));
        remoteViews.setTextColor(R.id.ivPop, baseTextColor);
        remoteViews.setTextViewTextSize(R.id.ivPop, TypedValue.COMPLEX_UNIT_PX, summaryTextSize);

        // The icon resource is styled with the widget's icon style only when widgetContext exists.
        // It is then rendered as a square bitmap weatherIconSize pixels wide.
        remoteViews.setImageViewBitmap(R.id.ivWeatherIcon, ImageUtils.getBitmap(context, widgetContext != null ? WeatherIcons.getStyledIcon(now.getIcon(), getIconStyle(widgetContext), iconSet): WeatherIcons.getIcon(now.getIcon(), iconSet), weatherIconSize, weatherIconSize));
        if(textColor != 0){
            remoteViews.setInt(R.id.ivWeatherIcon, "setColorFilter", textColor);
        }
        // A gravity of -1 leaves the layout's own gravity in place.
        int gravity = getGravity(widgetContext);
        if(gravity!= -1){
            remoteViews.setInt(R.id.weatherView, "setGravity", gravity);

        }
        int backgroundColor = getWidgetBackgroundColor(context, widgetContext);
        remoteViews.setInt(R.id.widgetView,"setBackgroundColor", backgroundColor);
        // The refresh icon is a square whose side equals the summary text size, so it scales with
        // the chosen text size.
        int refreshIconSize = Math.round(summaryTextSize);
        remoteViews.setImageViewBitmap(R.id.ivRefresh, ImageUtils.getBitmap(context, R.drawable.ic_refresh_widget, refreshIconSize, refreshIconSize));
        if(textColor != 0){
            remoteViews.setInt(R.id.ivRefresh, "setColorFilter", textColor);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public int getWidgetBackgroundColor(Context context, WidgetContext widgetContext) {
        // Without a widget context there are no user settings to read, so the widget falls back to
        // the black colour resource.
        return widgetContext !=null ? super.getWidgetBackgroundColor(context, widgetContext) : ContextCompat.getColor(context, R.color.colorBlack);
    }

    @Override
    public RemoteViews createRemoteViews(Context context, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1);
    }

    @Override
    public int getTempTextSize(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_4x1_temp);
    }

    @Override
    public int getUpdateFlags() {
        boolean isMaterialUi = WidgetSettings.getInstance().isMaterialUi();

        // The material UI setting chooses 7 or 5, and OR-ing with 8 yields 15 or 13. The two
        // values differ only in the bit worth 2.
        return (isMaterialUi ? 7 : 5) | 8;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x1.class;
    }
}
