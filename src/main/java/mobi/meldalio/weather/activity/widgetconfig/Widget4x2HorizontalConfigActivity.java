/*
 * Configuration screen for a horizontal 4x2 widget whose preview splits into a photo panel 58% of
 * the width and a colored weather panel 42% wide. The overrides choose which settings items appear
 * (icon size is hidden) and pick the shadow or plain layout. updateAllPreviews draws the place
 * name, date and feels-like text as bitmaps with named typefaces, sets the temperature and clocks,
 * and starts an asynchronous photo load while none is cached. The load callbacks store the photo
 * and call updateBackgroundImage. That method scales the photo once, draws both panels, and
 * renders the weekday header tinted from the photo, using the headerSize and dateIcon that
 * updateAllPreviews must have set beforehand.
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

import app.alerts.FontManager;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.stock.AppHolder;
import app.stock.ImageLoader;

import image.ImageTask;

import app.util2.BitmapColor;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider4x2Horizontal;

import weather.model.Reading;

public class Widget4x2HorizontalConfigActivity extends BaseWidgetConfigActivity {

    /**
     * Header text size in pixels (25sp scaled by the size level). It is set in updateAllPreviews
     * and read when updateBackgroundImage draws the weekday header.
     */
    private float headerSize;
    /**
     * Photo from the first successful load. While it is non-null, no new load starts;
     * updateBackgroundImage replaces it with its scaled copy.
     */
    private Bitmap backgroundBitmap;
    /**
     * Target view for the weekday header. It is looked up in updateAllPreviews so that
     * updateBackgroundImage can draw into it once the photo arrives.
     */
    private ImageView dateIcon;
    /**
     * Guards the one-time scaling of backgroundBitmap, so redraws don't rescale the already scaled
     * bitmap.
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
    public boolean showIconSizeItem() {
        return false;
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
        // The shadow checkbox chooses between the shadowed and plain horizontal layouts.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x2_horizontal_shadow;
        } else {
            return R.layout.widget_layout_4x2_horizontal;
        }
    }     @Override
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
        // The base refresh runs first. The early returns leave its result as is when there is no
        // weather data or current reading.
        super.updateAllPreviews();
        if (weatherData == null) return;
        Reading reading = weatherData.getSlot().getReading();
        if (reading == null) return;

        headerSize = DeviceUtils.spToPx(activityContext, 25);


        // DATE_SIZE and TEMPERATURE_SIZE are never passed through scaleSize, so the date stays at
        // 13sp and the temperature at 60sp whatever the size level.
        float DATE_SIZE = DeviceUtils.spToPx(activityContext, 13);
        float TITLE_SIZE = DeviceUtils.spToPx(activityContext, 16);
        float SUMMARY_SIZE = DeviceUtils.spToPx(activityContext, 14);
        float TIME_TEXT_SIZE = DeviceUtils.spToPx(activityContext, 35);
        float TIME_TEXT_SECOND_SIZE = DeviceUtils.spToPx(activityContext, 14);
        float TEMPERATURE_SIZE = DeviceUtils.spToPx(activityContext, 60);

        BaseWidgetConfigActivity.ScaleLevel sz = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());

        headerSize = DeviceUtils.scaleSize(sz, headerSize);
        TITLE_SIZE = DeviceUtils.scaleSize(sz, TITLE_SIZE);
        SUMMARY_SIZE = DeviceUtils.scaleSize(sz, SUMMARY_SIZE);
        TIME_TEXT_SIZE = DeviceUtils.scaleSize(sz, TIME_TEXT_SIZE);
        TIME_TEXT_SECOND_SIZE = DeviceUtils.scaleSize(sz, TIME_TEXT_SECOND_SIZE);

        // The glyphs are drawn in fixed white at the title size, not in the chosen text color.
        int color = ContextCompat.getColor(activityContext, R.color.colorWhite);
        refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, TITLE_SIZE, TITLE_SIZE, color, shadowCheckBox.isChecked()));

        settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, TITLE_SIZE, TITLE_SIZE, color, shadowCheckBox.isChecked()));


        ImageView ivPlaceName, ivSummary;
        ivPlaceName = (ImageView) widgetView.findViewById(R.id.ivPlaceName);
        dateIcon = (ImageView) widgetView.findViewById(R.id.ivDate1);


        ImageView ivDate2;
        ivDate2 = (ImageView) widgetView.findViewById(R.id.ivDate2);
        TextClock tvTextClock, tvTextClock2;
        tvTextClock = (TextClock) widgetView.findViewById(R.id.tvTextClock);
        tvTextClock2 = (TextClock) widgetView.findViewById(R.id.tvTextClock2);

        ivSummary = (ImageView) widgetView.findViewById(R.id.ivSummary);
        // The temperature includes its unit and is always white, regardless of textColor.
        TextView tvTemp = (TextView) widgetView.findViewById(R.id.tvTemp);
        tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEMPERATURE_SIZE);
        tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(reading.getTemperature()));
        tvTemp.setTextColor(ContextCompat.getColor(activityContext, R.color.colorWhite));

        // The date and place name are rendered to bitmaps, so their typefaces come from
        // FontManager ("regular" and "medium") rather than from the views, colored with textColor.
        ivDate2.setImageBitmap(BitmapUtils.createTextBitmap(activityContext, WeatherWidgetProvider4x2Horizontal.getDateText(), FontManager.getInstance().getTypeface("regular"), DATE_SIZE, textColor));
        ivPlaceName.setImageBitmap(BitmapUtils.createTextBitmap(activityContext, location.getName(), FontManager.getInstance().getTypeface("medium"), TITLE_SIZE, textColor));

        tvTextClock.setTextColor(textColor);
        tvTextClock2.setTextColor(textColor);

        // Both clocks follow the location's time zone rather than the device's.
        tvTextClock.setTimeZone(location.getTimeZone());
        tvTextClock2.setTimeZone(location.getTimeZone());

        tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_TEXT_SIZE);
        tvTextClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_TEXT_SECOND_SIZE);

        // The feels-like text is also drawn as a bitmap in the regular typeface at the summary
        // size.
        ivSummary.setImageBitmap(BitmapUtils.createTextBitmap(activityContext, WeatherFormatter.getInstance().getFeelsLikeSafe(this.activityContext, weatherData.getProvider(), reading), FontManager.getInstance().getTypeface("regular"), SUMMARY_SIZE, textColor));



        // A setting of 0 gives HH:mm with a blank second clock. Otherwise it gives h:mm plus a
        // spaced AM/PM marker. Nulling the unused pattern makes TextClock use the set one in
        // either device mode.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            tvTextClock.setFormat24Hour("HH:mm");
            tvTextClock2.setFormat24Hour(" ");
            tvTextClock.setFormat12Hour(null);
            tvTextClock2.setFormat12Hour(null);
        } else {
            tvTextClock.setFormat24Hour(null);
            tvTextClock2.setFormat24Hour(null);
            tvTextClock.setFormat12Hour("h:mm");
            tvTextClock2.setFormat12Hour( " a" );
        }

        try {
            // A photo is requested only while none is cached, so repeated preview refreshes reuse
            // the first photo.
            if (backgroundBitmap == null) {
                Reading today = weatherData.getForecast().getTodayReading(location.getTimeZone());
                // The callback stores a non-null photo and always redraws; with no photo cached,
                // the redraw draws nothing.
                ImageLoader.loadStockImageCached(activityContext, weatherData.getProvider(), location, reading, today, new ImageCallback() {
                    @Override
                    public void onImage(ImageTask task, Bitmap bitmap) {
                        if (bitmap != null) {
                            backgroundBitmap = bitmap;
                        }
                        updateBackgroundImage();
                    }

                    @Override
                    public void onFailed(ImageTask task) {
                        // No stock photo: fall back to a bundled image for the current condition
                        int resId = AppHolder.buildImageUrl(location, reading);
                        // The bundled resource goes through the same store-and-redraw path. If it
                        // also fails, the panels stay undrawn.
                        ImageLoader.loadResourceFullWidth(activityContext, resId, new ImageCallback() {
                            @Override
                            public void onImage(ImageTask task, Bitmap bitmap) {
                                if (bitmap != null) {
                                    backgroundBitmap = bitmap;
                                }
                                updateBackgroundImage();
                            }

                            @Override
                            public void onFailed(ImageTask task) {

                            }
                        });
                    }
                });
            }
        } catch (Exception ex) {
        }

    }

    @Override
    public void updateBackgroundImage() {
        // Late load callbacks must not touch the views of a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        try {
            // Drawing needs a cached photo and a measured widget size. Until both exist, nothing
            // is drawn.
            if (backgroundBitmap != null && widgetWidth > 0 && widgetHeight > 0) {
                // The photo panel gets 58% of the width: widgetWidth 1000 gives stockWidth 580,
                // and the weather panel below gets 420.
                int stockWidth = Math.round(widgetWidth * 0.58F);

                // Scaling happens once, to the photo panel's size. A later size change keeps the
                // first scaled copy because the flag stays set.
                if (!bitmapScaled) {
                    backgroundBitmap = BitmapUtils.scaleToThumbnail(backgroundBitmap, stockWidth, widgetHeight);
                    bitmapScaled = true;
                }
                ImageView ivStock = widgetView.findViewById(R.id.ivStock);
                int cornerRadius = getCornerRadius(activityContext, mSeekBarCorner.getProgress());
                // The photo and its gradient round the second and third corner positions. The
                // weather panel rounds the first and fourth, so between them all four outer
                // corners follow the corner seek bar.
                ivStock.setImageBitmap(BitmapUtils.roundCornersPerCorner(backgroundBitmap, 0, cornerRadius, cornerRadius, 0));

                // The gradient matches the photo panel's size and becomes visible only when the
                // drawable loads.
                Bitmap gradient = BitmapUtils.loadDrawableBitmap(activityContext, R.drawable.gradient_bottom, stockWidth, widgetHeight);
                if (gradient != null) {
                    ImageView ivStockGradient = widgetView.findViewById(R.id.ivStockGradient);
                    ivStockGradient.setImageBitmap(BitmapUtils.roundCornersPerCorner(gradient, 0, cornerRadius, cornerRadius, 0));
                    ivStockGradient.setVisibility(View.VISIBLE);
                }

                // The weather panel takes the remaining 42% of the width and the full widget
                // height, filled with backgroundColor.
                int weatherWidth = Math.round(widgetWidth * 0.42F);
                ImageView background = widgetView.findViewById(R.id.ivBackground);
                Bitmap bg = BitmapUtils.createRoundedRectBitmap(weatherWidth, widgetHeight, backgroundColor, cornerRadius, 0, 0, cornerRadius);
                background.setImageBitmap(bg);

                // Header text is tinted with a color taken from the stock image
                int headerColor = BitmapColor.extractColor(backgroundBitmap);
                // The weekday header is redrawn on every background update in the light typeface
                // at headerSize. It therefore appears only once a photo is available, and its
                // color changes with the photo.
                Bitmap dateIconBitmap = BitmapUtils.createTextBitmap(activityContext, WeatherWidgetProvider4x2Horizontal.getWeekdayName(), FontManager.getInstance().getTypeface("light"), headerSize, headerColor);
                dateIcon.setImageBitmap(dateIconBitmap);
            }
        } catch (Exception ignored) {
        }
    }

}
