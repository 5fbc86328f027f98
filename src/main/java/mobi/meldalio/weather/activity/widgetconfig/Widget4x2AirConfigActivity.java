/*
 * Configures a four-by-two air-quality widget. After the parent preview refresh, updateAllPreviews
 * needs a current reading; it sizes text from the scale seek bar, draws the refresh, settings and
 * weather icons, and writes "temperature | city". It then asks AirQualityManager for the
 * location's air data. Only onResult changes the view: it shows the AQI value, title and summary
 * in the AQI's colour. It also rebuilds up to seven forecast columns through createForecastItem,
 * each a bar placed between the shared high and low of those readings.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.alerts.WeatherFormatter;

import callbacks.AirQualityCallback;
import app.airquality.AirQualityManager;

import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;

import app.common.ThemeMode;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.TimeFormat;
import app.util2.WeatherMath;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.view.weather.AirQualityView;

public class Widget4x2AirConfigActivity extends BaseWidgetConfigActivity {


    /**
     * Pixel sizes written by updateAllPreviews and read later by the air-quality callback. The
     * callback therefore sees whatever the most recent call computed.
     */
    private float titleTextSize;
    private float itemMargin;
    private float airTitleTextSize;
    private float airQualityTextSize;

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public int getRows() {
        return 2;
    }

    @Override
    public int getWidgetLayoutRes() {
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x2_air_shadow;
        } else {
            return R.layout.widget_layout_4x2_air;
        }
    }

    @Override
    public String defaultBackgroundColor() {
        // Opaque white background with black text by default, since this layout is not
        // transparent.
        return "#ffffff";
    }

    @Override
    public String defaultTextColor() {
        return "#000000";
    }

    @Override
    public boolean showChartHeight() {
        return true;
    }

    @Override
    public boolean showEventItems() {
        return false;
    }

    @Override
    public boolean showIconSizeItem() {
        return false;
    }

    @Override
    public boolean showIconPackItems() {
        return false;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        WeatherData weatherData = this.weatherData;

        if (weatherData != null) {
            // Without a current reading nothing is drawn and no air data is requested.
            Reading weatherNow = weatherData.getSlot().getCurrent();
            if (weatherNow == null) {
                return;
            }

            // Base sizes: 14dp for titles, 5dp for the item margin (also the bar width), 16dp for
            // the air title and 40dp for the AQI value. All are scaled by the seek-bar level
            // below.
            titleTextSize = DeviceUtils.dpToPx(activityContext, 14.0F);
            itemMargin = DeviceUtils.dpToPx(activityContext, 5.0F);
            airTitleTextSize = DeviceUtils.dpToPx(activityContext, 16.0F);
            airQualityTextSize = DeviceUtils.dpToPx(activityContext, 40.0F);

            ScaleLevel scaleLevel = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
            titleTextSize = DeviceUtils.scaleForSize(scaleLevel, titleTextSize);

            airTitleTextSize = DeviceUtils.scaleForSize(scaleLevel, airTitleTextSize);
            airQualityTextSize = DeviceUtils.scaleForSize(scaleLevel, airQualityTextSize);
            itemMargin = DeviceUtils.scaleForSize(scaleLevel, itemMargin);

            // The theme mode is derived from the background colour and is only used for the
            // weather icon.
            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

            // Both icons are drawn as titleTextSize squares in textColor, with the shadow flag
            // from the check box.
            refreshImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_refresh_new, titleTextSize, titleTextSize, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_setting_new, titleTextSize, titleTextSize, textColor, shadowCheckBox.isChecked()));


            ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);
            // The weather icon is 1.3 times the scaled title size; for example, a 14px title gives
            // an 18.2px icon.
            ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.createWeatherIcon(
                    activityContext,
                    weatherNow,
                    buildWidgetConfig(),
                    themeMode,
                    titleTextSize * 1.3f,
                    textColor
            ));

            TextView tvTitle = widgetView.findViewById(R.id.tvTitle);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            tvTitle.setTextColor(textColor);
            tvTitle.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(weatherNow.getTemperature()) + " | "
                    + location.getCityName());

            // The air-quality views are filled only inside onResult. onError and onComplete are
            // empty, so on error those views keep what the layout had.
            AirQualityManager.getInstance().fetch(location, new AirQualityCallback() {
                @Override
                public void onError(String message, boolean cached) {

                }

                @Override
                public void onResult(AirQualityResult record, boolean cacheOnly) {
                    // A missing record, current reading or hourly list leaves the air views
                    // untouched.
                    if (record == null || record.getCurrent() == null || record.getHourlyReadings() == null) {
                        return;
                    }

                    // The current primary value is the AQI. The isUsStandard flag picks the scale
                    // used for its colour, title and summary.
                    double aqi = record.getCurrent().getPrimary();

                    int colorResId = AirQualityView.getColorRes(
                            record.isUsStandard(),
                            aqi
                    );

                    TextView tvQuality = widgetView.findViewById(R.id.tvAirQuality);
                    TextView tvAirTitle = widgetView.findViewById(R.id.tvAirTitle);
                    TextView tvSummary = widgetView.findViewById(R.id.tvAirSummary);

                    tvQuality.setTextColor(ContextCompat.getColor(activityContext, colorResId));
                    tvAirTitle.setTextColor(textColor);
                    tvSummary.setTextColor(textColor);

                    tvQuality.setTextSize(TypedValue.COMPLEX_UNIT_PX, airQualityTextSize);
                    tvAirTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, airTitleTextSize);
                    tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

                    tvQuality.setText(WeatherMath.formatRounded(
                            aqi
                    ));
                    tvAirTitle.setText(AirQualityView.getTitle(record.isUsStandard(), aqi));
                    tvSummary.setText(AirQualityView.getSummary(
                            record.isUsStandard(),
                            aqi
                    ));

                    // The text and alert margins are 2dp and 6sp, rounded to whole pixels for the
                    // height sum below.
                    int textMarginVertical = Math.round(
                            DeviceUtils.dpToPx(activityContext, 2.0F)
                    );

                    int alertMarginVertical = Math.round(
                            DeviceUtils.spToPx(activityContext, 6.0F)
                    );

                    // Height left for the forecast chart below the AQI value and the text rows
                    float nonChartHeight = widgetHeight
                            - Math.round(airQualityTextSize + alertMarginVertical)
                            - (4 * titleTextSize + 3 * textMarginVertical);

                    // Worked example: widgetHeight 400, AQI text 40 and alert margin 6 leave 400 -
                    // 46 = 354. Titles of 14 with margins of 2 take 4*14 + 3*2 = 62, leaving 292.
                    // That height is then scaled by the chart-height seek bar.
                    float chartHeight = Math.round(DeviceUtils.scaleByProgress(nonChartHeight, mSeekChartHeight.getProgress()));

                    if (record.getHourlyReadings() != null && !record.getHourlyReadings().isEmpty()) {
                        LinearLayout viewAirForecast = widgetView.findViewById(R.id.viewAirForecast);
                        // Clears the old columns so that repeated preview updates don't stack
                        // them.
                        viewAirForecast.removeAllViews();
                        ArrayList<AirQualityReading> readings = record.getHourlyReadings();
                        // At most seven readings become columns, even if more hourly readings are
                        // present.
                        int day = Math.min(7, readings.size());

                        // High and low start from the first reading's larger and smaller value, so
                        // high >= low. The loop then takes the largest secondary and the smallest
                        // tertiary; for example, secondary 50, 80, 60 and tertiary 20, 30, 10 give
                        // 80 and 10.
                        double firstHigh = readings.get(0).getSecondary();
                        double firstLow = readings.get(0).getTertiary();
                        double high = Math.max(firstHigh, firstLow);
                        double low = Math.min(firstHigh, firstLow);

                        for (int j = 0; j < day; j++) {
                            double _high = readings.get(j).getSecondary();
                            if (high < _high) {
                                high = _high;
                            }
                            double _low = readings.get(j).getTertiary();
                            if (low > _low) {
                                low = _low;
                            }
                        }

                        for (int j = 0; j < day; j++) {
                            AirQualityReading item = readings.get(j);

                            View v = createForecastItem(activityContext,
                                    location,
                                    record.isUsStandard(),
                                    item,
                                    high, low, titleTextSize, itemMargin, chartHeight, textColor
                            );

                            if (v != null) {
                                viewAirForecast.addView(v);
                            }
                        }
                    }


                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    /**
     * Builds one forecast column from a reading. It shows the rounded secondary and tertiary
     * values and a day name. It also draws a coloured bar whose length and offset are scaled
     * against the shared high and low.
     */
    private View createForecastItem(Context context,
                                    Location2 location,
                                    boolean isSupportAirQuality,
                                    AirQualityReading day,
                                    double maxValueHigh,
                                    double minValueLow,
                                    float titleTextSize,
                                    float itemMargin,
                                    double chartHeight,
                                    int textColor) {

        // Inflated with no parent, so the layout params are set by hand. A width of 0 with weight
        // 1 makes all columns share the row equally.
        LinearLayout ln = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.widget_air_item, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT
        );
        lp.weight = 1;
        ln.setLayoutParams(lp);

        final ImageView ivProgress = ln.findViewById(R.id.ivProgress);

        final TextView tvAirMax = ln.findViewById(R.id.tvAirMax);
        final TextView tvAirMin = ln.findViewById(R.id.tvAirMin);
        TextView tvDate = ln.findViewById(R.id.tvDate);

        tvAirMax.setText("" + Math.round(day.getSecondary()));
        tvAirMax.setTextColor(textColor);


        tvAirMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        tvAirMin.setText("" + Math.round(day.getTertiary()));
        tvAirMin.setTextColor(textColor);
        tvAirMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        // Deferred with post, so it runs later from the view's queue, when tvAirMax can report a
        // laid-out height.
        ivProgress.post(new Runnable() {
            @Override
            public void run() {
                // The usable height is the chart height minus two label heights. For example,
                // chartHeight 200 and label 20 give 160. With high 80, low 10, tertiary 30 and
                // secondary 60, textMargin is (int)(20*160/70) = 45 and lineHeight is
                // (int)(160*30/70) = 68.
                int height = (int) (chartHeight - tvAirMax.getHeight() * 2);
                double difference = maxValueHigh - minValueLow;
                int textMargin = (int) ((day.getTertiary() - minValueLow) * height / difference);
                int lineHeight = (int) (height * (day.getSecondary() - day.getTertiary()) / difference);
                // The bar colour comes from the secondary value under the standard passed in as
                // isSupportAirQuality. The bar width is itemMargin rounded.
                int colorResId = AirQualityView.getColorRes(
                        isSupportAirQuality,
                        day.getSecondary()
                );
                Bitmap b = BitmapUtils.createTintedBitmap(context,
                        R.drawable.air_line_widget,
                        Math.round(itemMargin),
                        lineHeight,
                        ContextCompat.getColor(context, colorResId));

                ivProgress.setImageBitmap(b);

                // The new params replace the min label's own, and their bottom margin of
                // textMargin lifts the label by the low value's offset.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, textMargin);
                tvAirMin.setLayoutParams(params);
            }
        });


        // The day name uses the reading's timestamp in the location's zone and the screen's
        // locale.
        String name = TimeFormat.formatDayOfWeek(day.getTimestamp(), location.resolveTimeZone(), getLocale());

        tvDate.setText(name);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tvDate.setTextColor(textColor);
        return ln;
    }
}
