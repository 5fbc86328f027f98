/*
 * Renders the 4x2 horizontal widget entirely in this class, without calling a parent updateWidget.
 * It builds a two-part clock, a weekday, a date, a city name and a feels-like line drawn as text
 * bitmaps, the current temperature, the action icons, and a backdrop split into a solid left panel
 * and a cropped photo on the right. updateWidget takes text sizes from the config's scale level
 * and colors from the config, sets every view, then pushes once with updateAppWidget.
 * createRemoteViews picks the shadow or plain layout, prepareWidget is an empty override, and
 * getUpdateFlags returns a mask that depends on the rain-alert setting.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.airquality2.AirQualityResult;
import app.alerts.FontManager;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.util2.BitmapColor;
import widget.WidgetConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2HorizontalConfigActivity;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

public class WeatherWidgetProvider4x2Horizontal extends WeatherWidgetProvider {
    /**
     * Full weekday name in the device's default locale and time zone, upper-cased. Unlike the
     * clocks, it does not follow the location's time zone.
     */
    public static String getWeekdayName() {
        SimpleDateFormat dateFormater = new SimpleDateFormat("EEEE", Locale.getDefault());
        return dateFormater.format(System.currentTimeMillis()).toUpperCase();
    }

    /**
     * A two-digit day and the full month name, upper-cased, in the device's default locale and
     * time zone.
     */
    public static String getDateText() {
        SimpleDateFormat dateFormater = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        return dateFormater.format(System.currentTimeMillis()).toUpperCase();
    }

    @Override
    public void updateWidget(Context context, int widgetId, AppWidgetManager appWidgetManager, Location2 location, WeatherData weatherData, Reading readingCurrently, Reading readingDaily, RemoteViews views, Bitmap bitmap, AirQualityResult airQualityResult, WidgetConfig config, int widgetWidthPx, int widgetHeightPx) {
        // Here the time is split over two TextClocks: the first shows hours and minutes and the
        // second a blank or the AM/PM suffix.
        applyClockStyle(context, views, R.id.tvTextClock);
        applyClockStyle(context, views, R.id.tvTextClock2);
        applyDateStyle(context, views, R.id.tvDate);

        String timeZone = location.resolveTimeZone();
        views.setString(R.id.tvTextClock, "setTimeZone", timeZone);
        views.setString(R.id.tvTextClock2, "setTimeZone", timeZone);

        // 0 selects HH:mm with a blank suffix; otherwise h:mm with " a" for the AM/PM marker.
        // Nulling the other pattern makes TextClock fall back to this one whatever the system's
        // 24-hour setting is.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", "HH:mm");
            views.setCharSequence(R.id.tvTextClock2, "setFormat24Hour", " ");
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", null);
            views.setCharSequence(R.id.tvTextClock2, "setFormat12Hour", null);
        } else {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", null);
            views.setCharSequence(R.id.tvTextClock2, "setFormat24Hour", null);
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", "h:mm");
            views.setCharSequence(R.id.tvTextClock2, "setFormat12Hour", " a");
        }

        // The weekday bitmap below is drawn in this color taken from the photo, while the other
        // text bitmaps use the configured text color.
        int backgroundColor = BitmapColor.extractColor(bitmap);
        int textColor = getTextColor(context, config);

        float txtHeading = DeviceUtils.dpToPx(context, 25);
        float txtHeading1 = DeviceUtils.dpToPx(context, 13);
        float txtSubHeading = DeviceUtils.dpToPx(context, 16);
        float txtSubContentLarge = DeviceUtils.dpToPx(context, 14);
        float textClockSize = DeviceUtils.dpToPx(context, 35);
        float textClockSize2 = DeviceUtils.dpToPx(context, 14);
        float tempSize = DeviceUtils.dpToPx(context, 60);

        // Only the heading, sub-heading, sub-content and clock sizes pass through the scale level;
        // txtHeading1 and tempSize keep their fixed dp sizes.
        BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(config);

        txtHeading = DeviceUtils.scaledSize(textStyle, txtHeading);
        txtSubHeading = DeviceUtils.scaledSize(textStyle, txtSubHeading);
        txtSubContentLarge = DeviceUtils.scaledSize(textStyle, txtSubContentLarge);
        textClockSize = DeviceUtils.scaledSize(textStyle, textClockSize);
        textClockSize2 = DeviceUtils.scaledSize(textStyle, textClockSize2);

        // RemoteViews has no setter for a custom typeface, so these strings are rendered into
        // bitmaps with FontManager fonts and shown as images.
        Bitmap bitmapTxtDate1 = BitmapUtils.createTextBitmap(context, getWeekdayName(), FontManager.getInstance().getTypeface("light"), txtHeading, backgroundColor);
        views.setImageViewBitmap(R.id.ivDate1, bitmapTxtDate1);
        Bitmap bitmapTxtDate2 = BitmapUtils.createTextBitmap(context, getDateText(), FontManager.getInstance().getTypeface("regular"), txtHeading1, textColor);
        views.setImageViewBitmap(R.id.ivDate2, bitmapTxtDate2);
        applyDateStyle(context, views, R.id.ivDate1);
        applyDateStyle(context, views, R.id.ivDate2);

        Bitmap bitmapTxtPlaceName = BitmapUtils.createTextBitmap(context, location.getCityName(), FontManager.getInstance().getTypeface("medium"), txtSubHeading, textColor);
        views.setImageViewBitmap(R.id.ivPlaceName, bitmapTxtPlaceName);

        String feelslike = WeatherFormatter.getInstance().getFeelsLikeSafe(context, weatherData.getProvider(), readingCurrently);
        Bitmap bitmapTxtContent = BitmapUtils.createTextBitmap(context, feelslike, FontManager.getInstance().getTypeface("regular"), txtSubContentLarge, textColor);
        views.setImageViewBitmap(R.id.ivSummary, bitmapTxtContent);

        // The temperature stays a TextView, shown with its unit at a fixed unscaled size.
        views.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureWithUnit(readingCurrently.getTemperature()));
        views.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, tempSize);
        views.setTextColor(R.id.tvTemp, textColor);

        views.setTextViewTextSize(R.id.tvTextClock, TypedValue.COMPLEX_UNIT_PX, textClockSize);
        views.setTextViewTextSize(R.id.tvTextClock2, TypedValue.COMPLEX_UNIT_PX, textClockSize2);

        // Refresh and settings icons are tinted white whatever the configured text color, while
        // the alert marker uses the text color at 80% of the sub-heading size.
        int tintColor = ContextCompat.getColor(context, R.color.colorWhite);

        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, txtSubHeading, txtSubHeading, tintColor, isShadowEnabled(config)));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, txtSubHeading, txtSubHeading, tintColor, isShadowEnabled(config)));
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, txtSubHeading * 0.8f, txtSubHeading * 0.8f, textColor, isShadowEnabled(config)));

        int color = getBackgroundColor(context, config);
        // The root's background resource is cleared, so the backdrop comes only from the image
        // views set below.
        views.setInt(R.id.widgetView, "setBackgroundResource", 0);
        // With no bitmap, the stock, gradient and background views are not touched by this update.
        if (bitmap != null) {
            // Known widget dimensions allow a pixel-exact split; 0 for either one leads to the
            // simpler branch below.
            if (widgetWidthPx > 0 && widgetHeightPx > 0) {
                float splitRatio = 0.42f;
                // For a 500 px wide widget the left panel is round(210.0) = 210 px and the photo
                // area 290 px. Deriving the right part by subtraction keeps the sum equal to the
                // full width.
                int leftWidthPx = Math.round(widgetWidthPx * splitRatio);
                int rightWidthPx = widgetWidthPx - leftWidthPx;

                int radius = getCornerRadius(context, config);

                Bitmap stockCropped = BitmapUtils.scaleToThumbnail(bitmap, rightWidthPx, widgetHeightPx);
                // The photo and gradient take the radius in the two middle corner arguments, and
                // the left panel takes it in the first and last, so each half rounds a different
                // pair of corners.
                Bitmap rounded = BitmapUtils.roundCornersPerCorner(stockCropped, 0, radius, radius, 0);
                views.setImageViewBitmap(R.id.ivStock, rounded);
                // The gradient is loaded at the photo's exact size so it overlays it; if loading
                // returns null, the gradient view is left unchanged.
                Bitmap gradient = BitmapUtils.loadDrawableBitmap(context, R.drawable.gradient_bottom, rightWidthPx, widgetHeightPx);

                if (gradient != null) {
                    views.setImageViewBitmap(R.id.ivStockGradient, BitmapUtils.roundCornersPerCorner(gradient, 0, radius, radius, 0));
                    views.setViewVisibility(R.id.ivStockGradient, View.VISIBLE);
                }
                Bitmap stockCropped1 = BitmapUtils.createRoundedRectBitmap(leftWidthPx, widgetHeightPx, color, radius, 0, 0, radius);
                if (stockCropped1 != null) {
                    views.setImageViewBitmap(R.id.ivBackground, stockCropped1);
                    // The view's own background color is zeroed so only the rounded bitmap, filled
                    // with the configured background color, paints the left panel.
                    views.setInt(R.id.ivBackground, "setBackgroundColor", 0);
                }
            } else {
                // Without sizes the photo is shown uncropped, the gradient drawable is set
                // directly, and ivBackground gets a plain background color instead of a rounded
                // bitmap.
                views.setImageViewBitmap(R.id.ivStock, bitmap);
                views.setImageViewResource(R.id.ivStockGradient, R.drawable.gradient_bottom);
                views.setImageViewResource(R.id.ivBackground, 0);
                views.setInt(R.id.ivBackground, "setBackgroundColor", color);
            }
        }
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x2HorizontalConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The shadow setting chooses between the shadowed and plain horizontal 4x2 layouts.
        if (isShadowEnabled(config)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_horizontal_shadow);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_horizontal);
        }
    }

    @Override
    public void prepareWidget(Context context, RemoteViews views, WidgetConfig config, Bitmap bitmap, int widgetWidth, int widgetHeight) {

    }

    @Override
    public int getUpdateFlags() {
        boolean notifyAlert = AppSettings.getInstance().isRainAlertEnabled();

        // The base mask is 7 with rain alerts on and 1 with them off, and 8 is then added, giving
        // 15 or 9.
        int flag = notifyAlert ? 7 : 1;
        flag |= 8;
        return flag;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2Horizontal.class;
    }
}
