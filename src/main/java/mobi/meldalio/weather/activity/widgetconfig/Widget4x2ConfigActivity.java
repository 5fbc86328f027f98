/*
 * Configuration screen for a 4x2 widget whose preview shows a condition photo next to a
 * solid-colored strip that carries the title, date, clock, feels-like text and today's range. The
 * overrides of the base class set which settings items appear, their defaults, and whether the
 * shadow or plain layout is used, based on the shadow checkbox. updateAllPreviews fills the text
 * and icon views of widgetView. While no photo is cached, it also starts an asynchronous load
 * whose callbacks store the bitmap and call updateBackgroundImage. That method scales the cached
 * photo once, rounds two of its corners and overlays a gradient. It then draws a background strip
 * stockOffset pixels high, so updateAllPreviews must have set stockOffset before any callback
 * lands.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.blur.ImageCallback;

import app.common.ThemeMode;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.stock.AppHolder;
import app.stock.ImageLoader;

import image.ImageTask;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;

import app.util2.TimeFormat;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import weather.model.Reading;

public class Widget4x2ConfigActivity extends BaseWidgetConfigActivity {


    /**
     * Photo from the first successful load. Once it is set, updateAllPreviews stops requesting new
     * ones, so it stays for the life of the activity; updateBackgroundImage replaces it in place
     * with its scaled copy.
     */
    private Bitmap backgroundBitmap;
    /**
     * Height in pixels of the colored background strip; the photo gets the rest of the widget
     * height. It is written by updateAllPreviews (64dp scaled by the text size level) and read by
     * updateBackgroundImage.
     */
    private float stockOffset;
    /**
     * Guards the one-time scaling of backgroundBitmap. Without it, each background redraw would
     * rescale the already scaled bitmap, and a later change in widget size does not trigger a
     * rescale.
     */
    private boolean bitmapScaled = false;

    @Override
    public boolean defaultShadowChecked() {
        return true;
    }

    @Override
    public boolean showBackgroundItem() {
        return true;
    }

    @Override
    public boolean showButtonFrame() {
        return true;
    }

    @Override
    public boolean defaultRefreshChecked() {
        return true;
    }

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
        return true;
    }

    @Override
    public String defaultBackgroundColor() {
        return "#000000";
    }

    @Override
    public int defaultIconPack() {
        return 3;
    }

    @Override
    public int getWidgetLayoutRes() {
        // The layout follows the shadow checkbox at the moment of the call, so toggling the
        // checkbox switches between the shadowed and plain variants.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x2_shadow;
        } else {
            return R.layout.widget_layout_4x2;
        }
    }

    @Override
    public int getRows() {
        return 2;
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateAllPreviews() {
        // The base class refresh runs first. The early returns below leave its result as is when
        // no weather data or current reading is loaded.
        super.updateAllPreviews();
        if (weatherData == null) return;
        Reading reading = weatherData.getSlot().getReading();

        if (reading == null) return;
        // The theme mode is derived from the chosen background color and only feeds the condition
        // icon rendering below.
        ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

        // Base sizes are in pixels. Text sizes scale with the main size seek bar, and the icon
        // scales with the separate icon seek bar. TEMPERATURE_SIZE is never passed through
        // scaleSize, so the big clock stays at 45sp whatever the level.
        float DATE_SIZE = DeviceUtils.spToPx(activityContext, 12);
        float TITLE_SIZE = DeviceUtils.spToPx(activityContext, 16);
        float ICON_SIZE = DeviceUtils.dpToPx(activityContext, 36);
        float SUMMARY_SIZE = DeviceUtils.spToPx(activityContext, 14);
        float TEMPERATURE_SIZE = DeviceUtils.spToPx(activityContext, 45);

        // The strip height also scales with the text level, so larger text gets a taller strip and
        // a shorter photo.
        stockOffset = DeviceUtils.dpToPx(activityContext, 64);

        BaseWidgetConfigActivity.ScaleLevel sz = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
        DATE_SIZE = DeviceUtils.scaleSize(sz, DATE_SIZE);
        TITLE_SIZE = DeviceUtils.scaleSize(sz, TITLE_SIZE);
        ICON_SIZE = DeviceUtils.scaleSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()), ICON_SIZE);
        SUMMARY_SIZE = DeviceUtils.scaleSize(sz, SUMMARY_SIZE);
        stockOffset = DeviceUtils.scaleSize(sz, stockOffset);


        TextView ivTitle, tvDate, ivSummary, ivTempMaxMin, ivPop;


        TextClock tvTextClock, tvTextClock2;

        ImageView ivWeatherIcon = (ImageView) widgetView.findViewById(R.id.ivWeatherIcon);


        // The refresh and settings glyphs are square, 1.25 times the summary text size. They are
        // tinted with the text color and get a shadow only when the shadow checkbox is checked.
        refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, SUMMARY_SIZE * 1.25f, SUMMARY_SIZE * 1.25f, textColor, shadowCheckBox.isChecked()));


        settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, SUMMARY_SIZE * 1.25f, SUMMARY_SIZE * 1.25f, textColor, shadowCheckBox.isChecked()));


        // A custom icon tint is passed only while the icon pack color item is enabled; otherwise 0
        // is passed.
        ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.getWeatherIcon(activityContext, reading, buildWidgetConfig(), themeMode, ICON_SIZE, mItemIconPackColor.isEnabled() ? iconColor : 0));

        ivTitle =  widgetView.findViewById(R.id.ivTitle);
        tvDate = widgetView.findViewById(R.id.tvDate);
        tvTextClock =  widgetView.findViewById(R.id.tvTextClock);
        tvTextClock2 =  widgetView.findViewById(R.id.tvTextClock2);

        // Both clocks use the location's time zone, so the preview shows local time at the
        // forecast place rather than on the device.
        tvTextClock.setTimeZone(location.getTimeZone());
        tvTextClock2.setTimeZone(location.getTimeZone());


        // A setting of 0 selects 24-hour mode: the main clock shows HH:mm and the second clock
        // shows a blank, so no AM/PM marker appears. Otherwise the main clock shows h:mm and the
        // second shows the marker after a space. Nulling the unused pattern of each pair makes
        // TextClock fall back to the pattern that is set, whichever mode the device uses.
        if (AppSettings.getInstance().get24HourFormat() == 0)
        {
            tvTextClock.setFormat24Hour("HH:mm");
            tvTextClock2.setFormat24Hour(" ");
            tvTextClock.setFormat12Hour(null);
            tvTextClock2.setFormat12Hour(null);
        } else
        {
            tvTextClock.setFormat24Hour(null);
            tvTextClock2.setFormat24Hour(null);
            tvTextClock.setFormat12Hour("h:mm");
            tvTextClock2.setFormat12Hour( " a");
        }

        ivSummary =  widgetView.findViewById(R.id.ivSummary);


        // The title reads "<temperature> - <location name>" and takes the user's text color and
        // the title size.
        String title = WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature()) + " - " + location.getName();

        ivTitle.setTextColor(textColor);
        ivTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_SIZE);
        ivTitle.setText(title);

        // The date is formatted in the location's time zone and the screen locale, then
        // upper-cased. It is always white, regardless of the chosen text color.
        title = TimeFormat.formatLongDayAndMonth(System.currentTimeMillis(), location.getTimeZone(), getLocale()).toUpperCase();
        tvDate.setTextColor(ContextCompat.getColor(activityContext, R.color.colorWhite));
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DATE_SIZE);
        tvDate.setText(title);


        // The big clock is white and unscaled, unlike the other text, which follows textColor.
        tvTextClock.setTimeZone(location.getTimeZone());
        tvTextClock.setVisibility(View.VISIBLE);
        tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEMPERATURE_SIZE);
        tvTextClock.setTextColor(ContextCompat.getColor(this.activityContext, R.color.colorWhite));

        ivSummary.setTextColor(textColor);
        ivSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, SUMMARY_SIZE);
        // The feels-like text depends on the weather provider as well as the current reading.
        ivSummary.setText(WeatherFormatter.getInstance().getFeelsLikeSafe(this.activityContext, weatherData.getProvider(), reading));


        ivTempMaxMin =  widgetView.findViewById(R.id.ivTempMaxMin);
        ivTempMaxMin.setTextColor(textColor);
        ivTempMaxMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, SUMMARY_SIZE);

        ivPop =  widgetView.findViewById(R.id.ivPop);
        ivPop.setTextColor(textColor);
        ivPop.setTextSize(TypedValue.COMPLEX_UNIT_PX, SUMMARY_SIZE);
        // The forecast lookup is wrapped so that any exception only skips the range and
        // precipitation updates. Everything above has already been applied.
        try
        {
            Reading today = weatherData.getForecast().getTodayReading(location.getTimeZone());
            if (today != null)
            {

                // The range text joins two formatted values from today's forecast reading with a
                // slash.
                ivTempMaxMin.setText(WeatherFormatter.getInstance().getTemperatureValueText(today.getCloudCover()) + "/" + WeatherFormatter.getInstance().getTemperatureValueText(today.getDewPoint()));

            }
            // The rounded rainfall value hides the view when it is NaN or zero. Otherwise it is
            // shown after a " | " separator with a percent sign.
            if (Double.isNaN(today.getRainfallRounded()) || today.getRainfallRounded() == 0)
            {
                ivPop.setVisibility(View.GONE);
            } else
            {
                ivPop.setVisibility(View.VISIBLE);
                ivPop.setText(" | " + today.getRainfallRounded() + "%");
            }

        } catch (Exception ex)
        {
        }

        try
        {
            // A photo is requested only while none is cached, so repeated preview refreshes reuse
            // the first result and start no new loads.
            if (backgroundBitmap == null)
            {
                Reading today = weatherData.getForecast().getTodayReading(location.getTimeZone());
                // The cached stock photo is picked from the provider, the location, the current
                // reading and today's reading. The callback stores a non-null bitmap and always
                // redraws; with no bitmap cached, the redraw draws nothing.
                ImageLoader.loadStockImageCached(activityContext, weatherData.getProvider(), location, reading, today, new ImageCallback()
                {
                    @Override
                    public void onImage(ImageTask task, Bitmap bitmap)
                    {
                        if (bitmap != null)
                        {
                            backgroundBitmap = bitmap;
                        }

                        updateBackgroundImage();
                    }

                    @Override
                    public void onFailed(ImageTask task)
                    {
                        // No stock photo: fall back to a bundled image for the current condition
                        int resId = AppHolder.buildImageUrl(location, reading);
                        // The bundled resource is loaded at full width and goes through the same
                        // store-and-redraw path. If it also fails, no background is drawn.
                        ImageLoader.loadResourceFullWidth(activityContext, resId, new ImageCallback()
                        {
                            @Override
                            public void onImage(ImageTask task, Bitmap bitmap)
                            {
                                if (bitmap != null)
                                {
                                    backgroundBitmap = bitmap;
                                }
                                updateBackgroundImage();
                            }

                            @Override
                            public void onFailed(ImageTask task)
                            {

                            }
                        });
                    }
                });
            }
        } catch (Exception ex)
        {
        }
    }

    @Override
    public void updateBackgroundImage() {
        // Load callbacks can arrive after the activity is closing. Returning here keeps them from
        // touching views of a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            // Drawing needs both a cached bitmap and a measured widget size. While either
            // dimension is 0, nothing is drawn.
            if (backgroundBitmap != null && widgetWidth > 0 && widgetHeight > 0) {
                // The photo height is the widget height minus the strip: widgetHeight 400 with
                // stockOffset 168 gives 232.
                int stockHeight = Math.round(widgetHeight - stockOffset);

                if (!bitmapScaled) {
                    backgroundBitmap = BitmapUtils.scaleToThumbnail(backgroundBitmap, widgetWidth, stockHeight);
                    bitmapScaled = true;
                }

                ImageView ivStock = widgetView.findViewById(R.id.ivStock);
                // The corner radius comes from the corner seek bar. The photo and the gradient
                // round the same two corner positions so that their edges line up.
                int cornerRadius = getCornerRadius(activityContext, mSeekBarCorner.getProgress());
                ivStock.setImageBitmap(BitmapUtils.roundCornersPerCorner(backgroundBitmap, cornerRadius, cornerRadius, 0, 0));
                // The gradient overlay is drawn at the photo's size and is made visible only when
                // the drawable loads.
                Bitmap gradient = BitmapUtils.loadDrawableBitmap(activityContext, R.drawable.gradient_bottom, widgetWidth, stockHeight);
                if (gradient != null) {
                    ImageView ivStockGradient = widgetView.findViewById(R.id.ivStockGradient);
                    ivStockGradient.setImageBitmap(BitmapUtils.roundCornersPerCorner(gradient, cornerRadius, cornerRadius, 0, 0));
                    ivStockGradient.setVisibility(View.VISIBLE);
                }

                ImageView background = widgetView.findViewById(R.id.ivBackground);
                // The strip spans the full widget width, is stockOffset high, and is filled with
                // backgroundColor. It is rounded on the two corner positions the photo leaves
                // square.
                Bitmap bg = BitmapUtils.createRoundedRectBitmap(widgetWidth, Math.round(stockOffset), backgroundColor, 0, 0, cornerRadius, cornerRadius);
                background.setImageBitmap(bg);
            }
        } catch (Exception ignored) {
        }
    }



}
