/*
 * Configures a 4-column, 2-row widget whose preview sits on a photo background chosen from the
 * provider, location and readings. A clock, date, title, the temperature with its unit, feels-like
 * text and a weather icon are drawn on top. updateAllPreviews styles the views and, only while
 * stockBitmap is still null, starts an asynchronous image load whose callbacks store the bitmap
 * and call updateBackgroundImage. updateBackgroundImage scales the stored bitmap to widgetWidth by
 * widgetHeight once, rounds it with the corner seek bar radius and lays a matching rounded
 * gradient over it. The text color and background items are hidden, and the refresh and settings
 * markers are always white.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import weather.model.Reading;

import app.stock.AppHolder;
import app.stock.ImageLoader;

import image.ImageTask;

import app.blur.ImageCallback;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import app.graphics.DeviceUtils;
import app.graphics.BitmapUtils;

import app.util2.TimeFormat;

import app.common.ThemeMode;

public class Widget4x2StockConfigActivity extends BaseWidgetConfigActivity {


    /**
     * Holds the loaded background, shared by the load callbacks and updateBackgroundImage; while
     * it is null, each updateAllPreviews call starts a new load.
     */
    private Bitmap stockBitmap = null;
    /**
     * Becomes true after the first scaling, so later calls reuse the scaled bitmap instead of
     * scaling again; nothing here resets it.
     */
    private boolean stockBitmapScaled = false;

    @Override
    public int getRows() { return 2; }

    @Override
    public int getColumns() { return 4; }

    @Override
    public int defaultIconPack() { return 3; }

    @Override
    public boolean supportsGravity() {
        return false;
    }

    @Override
    public boolean showIconPackItems() {
        return true;
    }

    @Override
    public boolean showTextColorItem() {
        return false;
    }

    @Override
    public boolean showBackgroundItem() {
        return false;
    }
    

    @Override
    public int getWidgetLayoutRes() {
        return shadowCheckBox.isChecked()
                ? R.layout.widget_layout_4x2_stock_shadow
                : R.layout.widget_layout_4x2_stock;
    }

    @Override
    public boolean defaultShadowChecked() { return true; }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            Reading reading = weatherData.getSlot().getReading();
            if (reading == null) {
                return;
            }
            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);
            float textSizeRawTemp = DeviceUtils.spToPx(activityContext, 68);
            float textSizeRawDate = DeviceUtils.dpToPx(activityContext, 14);
            float textSizeRawCity = DeviceUtils.dpToPx(activityContext, 18);
            float textSizeRawWeatherIcon = DeviceUtils.dpToPx(activityContext, 52);
            float textSizeRawWeatherDesc = DeviceUtils.dpToPx(activityContext, 14);

            BaseWidgetConfigActivity.ScaleLevel scaleLevel = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());

            float textSizeTemp = DeviceUtils.scaleSize(scaleLevel, textSizeRawTemp);
            float textSizeDate= DeviceUtils.scaleSize(scaleLevel,textSizeRawDate);
            float textSizeCity = DeviceUtils.scaleSize(scaleLevel, textSizeRawCity);
            float textSizeWeatherIcon = DeviceUtils.scaleSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()), textSizeRawWeatherIcon);
            float textSizeWeatherDesc= DeviceUtils.scaleSize(scaleLevel,textSizeRawWeatherDesc);

            ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);
            // The markers use the fixed white color resource, not textColor.
            int color = ContextCompat.getColor(activityContext, R.color.colorWhite);
            refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, textSizeCity, textSizeCity, color, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, textSizeCity, textSizeCity, color, shadowCheckBox.isChecked()));
            // The icon size follows the icon seek bar, and the tint is 0 whenever the icon color
            // item is disabled.
            ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.getWeatherIcon(activityContext, reading, buildWidgetConfig(), themeMode, textSizeWeatherIcon, mItemIconPackColor.isEnabled() ? iconColor : 0));


            TextView tvTemp = widgetView.findViewById(R.id.tvTemp);
            TextView tvTitle = widgetView.findViewById(R.id.tvTitle);
            TextView tvDate = widgetView.findViewById(R.id.tvDate);
            TextClock tvTextClock = widgetView.findViewById(R.id.tvTextClock);
            TextView tvWeatherDesc = widgetView.findViewById(R.id.tvSummary);
            ImageView ivBackground = widgetView.findViewById(R.id.ivBackground);

            tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTemp);
            tvTemp.setTextColor(textColor);
            tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(reading.getTemperature()));

            tvTitle.setTextColor(textColor);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCity);
            // The title shows location.getName(), while the other 4x2 screens here show the city
            // name.
            tvTitle.setText(location.getName());

            // Today's day-and-month in the location's time zone is prefixed with " | " and
            // upper-cased; for example, a formatted "June 5" becomes " | JUNE 5".
            String timeYesterDay = TimeFormat.formatDayAndMonth(System.currentTimeMillis(), location.getTimezone(), getLocale());
            String yesterday = (" | " + timeYesterDay).toUpperCase();

            tvDate.setText(yesterday);
            tvDate.setTextColor(textColor);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDate);

            tvTextClock.setTimeZone(location.getTimezone());
            tvTextClock.setVisibility(View.VISIBLE);
            // The clock shares the date's size and color.
            tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDate);
            tvTextClock.setTextColor(textColor);
            // A setting value of 0 gives "HH:mm"; any other value gives "h:mm", with no AM/PM
            // marker.
            if(AppSettings.getInstance().get24HourFormat() == 0) {
                tvTextClock.setFormat24Hour("HH:mm");
                tvTextClock.setFormat12Hour(null);
            }else {
                tvTextClock.setFormat24Hour(null);
                tvTextClock.setFormat12Hour("h:mm");
            }

            tvWeatherDesc.setTextColor(textColor);
            tvWeatherDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeWeatherDesc);
            tvWeatherDesc.setText(WeatherFormatter.getInstance().getFeelsLikeSafe(activityContext, weatherData.getProvider(), reading));

            // Exceptions from today's forecast lookup or from starting the load are swallowed,
            // leaving the preview without a photo.
            try {
                Reading readingToday = weatherData.getForecast().getToday(location.getTimezone());

                // The load starts only while no bitmap is held, so once a photo arrives, later
                // preview updates reuse it.
                if (stockBitmap == null) {
                    ImageLoader.loadStockImageCached(activityContext, weatherData.getProvider(), location, reading, readingToday, new ImageCallback() {
                        @Override
                        public void onImage(ImageTask task, Bitmap bitmap) {
                            // A null bitmap keeps any earlier one; updateBackgroundImage still
                            // runs and draws nothing while stockBitmap is null.
                            if (bitmap != null) {
                                stockBitmap = bitmap;
                            }
                            updateBackgroundImage();
                        }

                        @Override
                        public void onFailed(ImageTask task) {
                            // Fall back to a bundled background image
                            int resId = AppHolder.buildImageUrl(location, reading);
                            // The fallback resource id comes from AppHolder.buildImageUrl for the
                            // same location and reading, and is loaded at full width.
                            ImageLoader.loadResourceFullWidth(activityContext, resId, new ImageCallback() {
                                @Override
                                public void onImage(ImageTask task, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        stockBitmap = bitmap;
                                    }
                                    updateBackgroundImage();
                                }

                                // If the fallback also fails, nothing is drawn; because
                                // stockBitmap stays null, the next updateAllPreviews starts the
                                // whole load again.
                                @Override
                                public void onFailed(ImageTask task) {
                                }
                            });
                        }
                    });
                }
                
            }catch (Exception ex) {}
        }
    }

    @Override
    public void updateBackgroundImage() {
        // Load callbacks can arrive after the screen closes, and returning here keeps them from
        // touching the views of a finishing or destroyed activity.
        if(isFinishing() || isDestroyed()) {
            return;
        }

        // Any exception while scaling, rounding or loading the gradient is swallowed, leaving the
        // previous background in place.
        try {
            if (stockBitmap != null) {
                // Scale the loaded image to the widget size only once
                if (!stockBitmapScaled) {
                    // The scaled result replaces the original in the field, so later rounding
                    // always works on the widget-sized image.
                    stockBitmap = BitmapUtils.scaleToThumbnail(stockBitmap, widgetWidth, widgetHeight);
                    stockBitmapScaled = true;
                }
                // A null scaling result leaves nothing to draw.
                if(stockBitmap == null) {
                    return;
                }

                // One radius from the corner seek bar is used for both the photo and the gradient,
                // so their edges line up.
                int corner = BaseWidgetConfigActivity.getCornerRadius(activityContext, mSeekBarCorner.getProgress());
                Bitmap roundedBitmap = BitmapUtils.roundCorners(stockBitmap, corner);
                ImageView ivStock = widgetView.findViewById(R.id.ivStock);
                ivStock.setImageBitmap(roundedBitmap);

                // The gradient drawable is rendered at the scaled photo's exact pixel size, so it
                // covers the photo one-to-one.
                Bitmap bitmap = BitmapUtils.loadDrawableBitmap(activityContext, R.drawable.gradient_bottom, stockBitmap.getWidth(), stockBitmap.getHeight());
                if (bitmap != null) {
                    ImageView ivStockGradient = widgetView.findViewById(R.id.ivStockGradient);
                    bitmap = BitmapUtils.roundCornersPerCorner(bitmap, corner, corner, corner, corner);
                    ivStockGradient.setImageBitmap(bitmap);
                    // The gradient view is made visible only once a gradient bitmap exists.
                    ivStockGradient.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception ex) {}
    }

    /**
     * The button frame is always shown for this widget, and auto refresh starts ticked.
     */
    @Override
    public boolean showButtonFrame() {
        return  true;
    }

    @Override
    public boolean defaultRefreshChecked() { return true; }
}
