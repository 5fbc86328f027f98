/*
 * Renders a 4x1 pollen widget. updateWidget first sizes and tints the header icons, category
 * titles and pollen icons from the config's text colour, scale level and shadow flag, and then
 * asks PollenProvider for the location's pollen data. The level texts and the push to
 * AppWidgetManager happen only inside the load callback. The callback works on the same
 * RemoteViews the caller passed in, so everything set before the request goes out together with
 * the levels. The three static helpers derive colour variants through HSV or alpha arithmetic.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import app.airquality2.AirQualityResult;
import app.callback.LoadCallback;
import mobi.meldalio.weatherapi.pollencount.model.PollenData;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.pollen.PollenProvider;
import app.util2.Logger;
import widget.WidgetConfig;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x1PollenConfigActivity;
import mobi.meldalio.weather.view.weather.PollenCountViewNew;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

public class WeatherWidgetProvider4x1Pollen extends WeatherWidgetProvider {

    /**
     * Scales the HSV value by 0.8 and keeps hue and saturation, so a value of 0.5 becomes 0.4. The
     * result is fully opaque, because HSVToColor without an alpha argument sets alpha to 255.
     */
    static int darken(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // Reduce brightness by 20%
        return Color.HSVToColor(hsv);
    }

    /**
     * Keeps the RGB channels and multiplies only alpha by 0.4, rounding the result. An opaque
     * colour (alpha 255) gets alpha round(102.0) = 102, and a fully transparent one stays at 0.
     */
    static int translucent(@ColorInt int color) {
        return Color.argb(Math.round(Color.alpha(color) * 0.4f), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Maps the HSV value v to 0.8v + 0.2, which pulls colours toward full brightness without going
     * past it: 0 becomes 0.2, 0.5 becomes 0.6 and 1.0 stays 1.0. As in darken, the result is
     * opaque.
     */
    static int lighten(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * 0.8f + 0.2f;
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x1PollenConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The shadow flag picks the layout. updateWidget checks the same flag again when it draws
        // icons, so for a given config the icons and the layout agree.
        if (isShadowEnabled(config)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1_pollen_count_shadow);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1_pollen_count);
        }
    }

    @Override
    public int getUpdateFlags() {
        // Returns a constant -1, unlike the sibling providers, whose flags depend on the
        // rain-alert setting.
        return -1;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x1Pollen.class;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Location2 location,
                                WeatherData weather, Reading currentReading, Reading futureReading,
                                RemoteViews views, Bitmap backgroundBitmap, AirQualityResult airQualityResult, WidgetConfig widgetConfig,
                                int widgetWidth, int widgetHeight) {

        Logger.log("WeatherWidgetProvider4x1Pollen", "WeatherWidgetProvider4x1Pollen");


        // Titles and icons all share this one colour; only the three level texts later switch to
        // per-level colours.
        @ColorInt final int textColor = getTextColor(context, widgetConfig);

        float scaledHeaderTextSizeDp = 12.5f;
        float scaledSummaryTextSizeDp = 14;
        float scaledIconSizeSp = 22;

        // Base sizes are converted to pixels first and then scaled. That is why every later size
        // call uses COMPLEX_UNIT_PX rather than converting a second time.
        float headerTextSize = DeviceUtils.dpToPx(context, scaledHeaderTextSizeDp);
        float summaryTextSize = DeviceUtils.dpToPx(context, scaledSummaryTextSizeDp);
        float iconSize = DeviceUtils.spToPx(context, scaledIconSizeSp);

        BaseWidgetConfigActivity.ScaleLevel scaleLevel = getScaleLevel(widgetConfig);

        headerTextSize = DeviceUtils.applyScale(scaleLevel, headerTextSize);
        summaryTextSize = DeviceUtils.applyScale(scaleLevel, summaryTextSize);
        iconSize = DeviceUtils.applyScale(scaleLevel, iconSize);

        final boolean addShadow = isShadowEnabled(widgetConfig);

        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, headerTextSize, headerTextSize, textColor, addShadow));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, headerTextSize, headerTextSize, textColor, isShadowEnabled(widgetConfig)));
        // The alert glyph is drawn at 80% of the header size, e.g. 0.8 × 40 px = 32 px.
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, headerTextSize * 0.8f, headerTextSize * 0.8f, textColor, isShadowEnabled(widgetConfig)));

        final boolean addPollenShadow = isShadowEnabled(widgetConfig);

        views.setTextViewText(R.id.tvTitleTree, context.getString(R.string.tree));
        views.setTextColor(R.id.tvTitleTree, textColor);

        views.setTextViewText(R.id.tvTitleGrass, context.getString(R.string.grass));
        views.setTextColor(R.id.tvTitleGrass, textColor);

        views.setTextViewText(R.id.tvTitleWeed, context.getString(R.string.ragweed));
        views.setTextColor(R.id.tvTitleWeed, textColor);

        views.setImageViewBitmap(R.id.ivGrass, BitmapUtils.createMarkerIcon(context, R.drawable.ic_pollen_grass_widget, iconSize, iconSize, textColor, addPollenShadow));
        views.setImageViewBitmap(R.id.ivRagweed, BitmapUtils.createMarkerIcon(context, R.drawable.ic_pollen_ragweed_widget, iconSize, iconSize, textColor, addPollenShadow));
        views.setImageViewBitmap(R.id.ivTree, BitmapUtils.createMarkerIcon(context, R.drawable.ic_pollen_tree_widget, iconSize, iconSize, textColor, addPollenShadow));

        // Summary sizes are set here even though the summary text only arrives in the callback, so
        // the sizes are already in the views the callback pushes.
        views.setTextViewTextSize(R.id.tvSumTree, TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        views.setTextViewTextSize(R.id.tvSumGrass, TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        views.setTextViewTextSize(R.id.tvSumWeed, TypedValue.COMPLEX_UNIT_PX, summaryTextSize);
        views.setTextViewTextSize(R.id.tvTitleTree, TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        views.setTextViewTextSize(R.id.tvTitleGrass, TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        views.setTextViewTextSize(R.id.tvTitleWeed, TypedValue.COMPLEX_UNIT_PX, headerTextSize);
        // updateWidget pushes nothing itself. The widget is refreshed only when loadPollen calls
        // onResult, whenever that happens.
        PollenProvider.getInstance().loadPollen(location, new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(PollenData p) {
                // Each value goes through PollenCountViewNew for both its label and its colour
                // resource, so the text and the colour follow the same level mapping.
                try {
                    if (p != null) {
                        double grass = p.getGrassValue();
                        double tree = p.getTreeValue();
                        double ragweed = p.getRagweedValue();

                        views.setTextViewText(R.id.tvSumWeed, PollenCountViewNew.getLevelText(context, ragweed));
                        views.setTextColor(R.id.tvSumWeed, ContextCompat.getColor(context, PollenCountViewNew.getLevelColor(ragweed)));
                        views.setTextViewText(R.id.tvSumTree, PollenCountViewNew.getLevelText(context, tree));
                        views.setTextColor(R.id.tvSumTree, ContextCompat.getColor(context, PollenCountViewNew.getLevelColor(tree)));
                        views.setTextViewText(R.id.tvSumGrass, PollenCountViewNew.getLevelText(context, grass));
                        views.setTextColor(R.id.tvSumGrass, ContextCompat.getColor(context, PollenCountViewNew.getLevelColor(grass)));
                    } else {
                        // Without data, each category shows "N/A" in the ordinary text colour
                        // instead of a level colour.
                        views.setTextViewText(R.id.tvSumWeed, "N/A");
                        views.setTextColor(R.id.tvSumWeed, textColor);
                        views.setTextViewText(R.id.tvSumTree, "N/A");
                        views.setTextColor(R.id.tvSumTree, textColor);
                        views.setTextViewText(R.id.tvSumGrass, "N/A");
                        views.setTextColor(R.id.tvSumGrass, textColor);
                    }
                } catch (Exception e) {
                }

                // Sits outside the try block, so the widget is still pushed with whatever had been
                // set if building the level texts throws.
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        });
    }
}
