/*
 * Shows the place's current air-quality index as a round badge. Its negative getUpdateFlags sends
 * refreshWidget straight to loadAirQuality with no forecast, isEnabledFor always asks for air
 * quality and isCustomizable turns the photo off, so draw reaches updateWidget with null readings.
 * updateWidget recolours the refresh and settings icons, draws the badge bitmap with
 * createAqiBitmap and pushes the views. Since it has a config screen, nothing is drawn until that
 * screen has saved settings.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.airquality2.AirQualityResult;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget1x1AQIConfigActivity;
import mobi.meldalio.weather.view.weather.AirQualityView;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;
import widget.WidgetConfig;

/**
 * 1x1 widget showing the place's air quality index as a badge: the title over the value, in a ring
 * of the value's air-quality colour. It loads no forecast, only the air quality the 4x2 air widget
 * shows.
 */
public class WeatherWidgetProvider1x1AQI extends WeatherWidgetProvider {

    /**
     * The badge, at most height pixels square: title (titleSize px) over aqi (valueSize px) in
     * textColor, inside a ring of the air-quality colour of aqi (usStandard picks the scale) filled
     * with backgroundColor. A negative aqi, for no reading, shows a dash in the grey of no data.
     */
    public static Bitmap createAqiBitmap(Context context, String title, int height, int titleSize, int valueSize,
                                         int textColor, int backgroundColor, boolean shadow, boolean usStandard, int aqi) {
        // The badge fits the title and 2.5 value heights, capped by the widget height: title 42 px
        // and value 84 px give 252, and a 200 px widget caps it at 200.
        int size = Math.min(height, Math.round(valueSize * 2.5f + titleSize));
        // A widget of unknown size (height 0) gets no bitmap.
        if (size <= 0) {
            return null;
        }
        float center = size / 2f;
        // For title 42 the ring is 8.4 px; with size 200 the fill reaches radius 91.6 and the
        // stroke, centred at 95.8, covers 91.6 to 100, meeting the fill and the bitmap edge.
        float ring = Math.max(1f, titleSize / 5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(backgroundColor);
        canvas.drawCircle(center, center, center - ring, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        // A negative aqi takes the no-data grey; otherwise AirQualityView picks the colour for the
        // value on the chosen scale.
        paint.setColor(ContextCompat.getColor(context, aqi < 0 ? R.color.air_none : AirQualityView.getColorRes(usStandard, aqi)));
        canvas.drawCircle(center, center, center - ring / 2f, paint);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(textColor);
        text.setTextAlign(Paint.Align.CENTER);
        if (shadow) {
            // The shadow grows with the title: a 42 px title gets a blur of 7, offset 1 px down.
            text.setShadowLayer(Math.max(1f, titleSize / 6f), 0, 1, 0x99000000);
        }
        text.setTextSize(titleSize);
        // The title's baseline sits half a value height above the centre, so it rests over the
        // value.
        canvas.drawText(title, center, center - valueSize / 2f, text);
        text.setTextSize(valueSize);
        Paint.FontMetrics metrics = text.getFontMetrics();
        // ascent is negative, so subtracting (ascent + descent) / 2 centres the value's glyphs on
        // a point half a title height below the centre.
        canvas.drawText(aqi < 0 ? "-" : String.valueOf(aqi), center,
                center + titleSize / 2f - (metrics.ascent + metrics.descent) / 2f, text);
        return bitmap;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Location2 location,
                             WeatherData weather, Reading currentReading, Reading dailyReading,
                             RemoteViews views, Bitmap photo, AirQualityResult airQualityResult, WidgetConfig widgetConfig,
                             int widgetWidth, int widgetHeight) {
        int textColor = getTextColor(context, widgetConfig);
        boolean shadow = isShadowEnabled(widgetConfig);
        BaseWidgetConfigActivity.ScaleLevel textLevel = getTextStyle(widgetConfig);
        // 14 sp for the title and 28 sp for the value, both scaled by the text size level.
        float titleSize = DeviceUtils.scale(textLevel, DeviceUtils.spToPx(context, 14));
        float valueSize = DeviceUtils.scale(textLevel, DeviceUtils.spToPx(context, 28));

        // Both buttons are drawn at the title size in the text colour, so they match the badge.
        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, titleSize, titleSize, textColor, shadow));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, titleSize, titleSize, textColor, shadow));
        // As the config screen previews it: without a current reading, the badge of no value.
        boolean hasReading = airQualityResult != null && airQualityResult.getCurrent() != null;
        // The sizes are cut to whole pixels and the reading is rounded: 42.7 becomes 43.
        views.setImageViewBitmap(R.id.ivAQI, createAqiBitmap(context, "AQI", widgetHeight, (int) titleSize, (int) valueSize,
                textColor, getBackgroundColor(context, widgetConfig), shadow, hasReading && airQualityResult.isUsStandard(),
                hasReading ? (int) Math.round(airQualityResult.getCurrent().getPrimary()) : -1));
        // The base never pushes views, so this call is what puts the badge on the home screen.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public boolean isCustomizable() {
        // No stock photo is ever loaded for this widget.
        return false;
    }

    @Override
    public boolean isEnabledFor(WidgetConfig config) {
        // Air quality is fetched for every widget, whatever its settings.
        return true;
    }

    @Override
    public Class<?> getConfigActivity() {
        // Having a config screen makes refreshWidget skip this widget until its settings are
        // saved.
        return Widget1x1AQIConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The same layout for every setting; only the bitmaps in updateWidget change.
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_1x1_aqi);
    }

    @Override
    public int getUpdateFlags() {
        // Air quality only: no forecast is loaded.
        return -1;
    }

    @Override
    public Class<?> getProviderClass() {
        // The refresh tap is addressed to this class.
        return WeatherWidgetProvider1x1AQI.class;
    }
}
