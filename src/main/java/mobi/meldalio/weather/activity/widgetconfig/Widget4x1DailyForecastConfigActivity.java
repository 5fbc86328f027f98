/*
 * Builds the live preview for a four-by-one widget: a row of up to five forecast columns, each
 * with a day name, two slash-joined values, optional precipitation text and a weather icon.
 * updateAllPreviews runs the base refresh, then clears the row container and inflates one column
 * per reading through createDailyItemView. Shadow does not change the widget layout here; it
 * selects the shadow or plain item layout for each column. The precipitation item is shown with a
 * default of off, event items are hidden, and icon pack 1 is the default.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider4x1DailyForecast;

import weather.model.Location2;
import weather.model.Reading;

import app.common.ThemeMode;


public class Widget4x1DailyForecastConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public boolean defaultPopChecked() {
        return false;
    }

    @Override
    public int defaultIconPack() {
        return 1;
    }

    @Override
    public boolean showPopItem() {
        return true;
    }

    @Override
    public boolean showEventItems() {
        return false;
    }

    @Override
    public String defaultBackgroundColor() {
        // The alpha byte 40 of FF, 64 of 255, gives about 25% opaque white.
        return "#40ffffff";
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public int getWidgetLayoutRes() {
        return R.layout.widget_layout_4x1_daily_forecast;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();
        // Unlike the current-reading previews, only forecast readings are needed, so there is no
        // current-reading check.
        if (this.weatherData == null) return;
        float defaultTop = DeviceUtils.spToPx(activityContext, 14);
        float defaultPop = DeviceUtils.spToPx(activityContext, 12);
        float defaultIcon = DeviceUtils.dpToPx(activityContext, 28);

        // The main seek bar scales the day, value and precipitation text; the icon seek bar scales
        // only the icon.
        ScaleLevel topSize = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
        ScaleLevel iconSize = BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress());

        float tempTextSize = DeviceUtils.scale(topSize, defaultTop);
        float iconTextSize = DeviceUtils.scale(iconSize, defaultIcon);
        float popTextSize = DeviceUtils.scale(topSize, defaultPop);

        // Without a forecast or a readings list the row is left untouched, but the markers below
        // are still redrawn.
        if (this.weatherData.getForecast() != null && this.weatherData.getForecast().getReadings() != null) {
           ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(this.activityContext, this.backgroundColor);
            ArrayList<Reading> readings = this.weatherData.getForecast().getReadings();
            // Readings are taken in list order from index 0: three readings give three columns,
            // eight give the first five.
            int itemCount = Math.min(5, readings.size());
            LinearLayout forecastView = this.widgetView.findViewById(R.id.viewDaily);
            // Clearing first keeps repeated refreshes from appending columns to those of the last
            // run.
            forecastView.removeAllViews();
            // One transparent bitmap, one pixel wide and as tall as the rounded icon size, is
            // shared by every column; an icon size of 73.6px gives a height of 74.
            Bitmap placeholder = BitmapUtils.createColorBitmap(1, Math.round(iconTextSize), Color.TRANSPARENT);

            for (int i = 0; i < itemCount; i++) {
                Reading reading = readings.get(i);
                LinearLayout itemView = createDailyItemView(this.activityContext, this.location, reading,
                        tempTextSize, popTextSize, iconTextSize, themeMode, placeholder);
                forecastView.addView(itemView);
            }
        }

        refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(this.activityContext, R.drawable.ic_refresh_new,
                tempTextSize, tempTextSize, this.textColor, shadowCheckBox.isChecked()));

        settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(this.activityContext, R.drawable.ic_setting_new,
                tempTextSize, tempTextSize, this.textColor, shadowCheckBox.isChecked()));
    }

    /**
     * Each call inflates a new column for one reading and fills it using the shadow, precipitation
     * and icon-colour settings read at that moment.
     */
    private LinearLayout createDailyItemView(Context context, Location2 location, Reading current, float tempTextSize,
                                             float popTextSize, float iconTextSize, ThemeMode mode, Bitmap placeholder) {
        LinearLayout summaryView;
        if (this.shadowCheckBox.isChecked()) {
            // The item is inflated with no parent, so explicit layout params are set right after.
            summaryView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_layout_item_day_hour_shadow, null);
        } else {
            summaryView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_layout_item_day_hour, null);
        }
        // Zero width with weight 1 splits the row evenly, so five columns each take one fifth.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1f
        );
        summaryView.setLayoutParams(params);
        // The day name comes from the reading's timestamp in the location's zone and the
        // activity's locale.
        String day = WeatherWidgetProvider4x1DailyForecast.formatDayName(current.getTimestamp(), location.resolveTimeZone(), this.getLocale());
        // The two value texts are joined with "/" into one string for tvBottom.
        String maxTemp = WeatherFormatter.getInstance().getTemperatureValueText(current.getCloudCover());
        String minTemp = WeatherFormatter.getInstance().getTemperatureValueText(current.getDewPoint());
        String tempString = maxTemp + "/" + minTemp;

        TextView tvTop = summaryView.findViewById(R.id.tvTop);
        TextView tvBottom = summaryView.findViewById(R.id.tvBottom);
        TextView tvPop = summaryView.findViewById(R.id.tvPop);
        ImageView ivIcon = summaryView.findViewById(R.id.ivIcon);
        ImageView ivIconTmp = summaryView.findViewById(R.id.ivIconTmp);

        tvTop.setText(day);
        tvTop.setTextColor(this.textColor);
        tvTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTextSize);

        tvBottom.setText(tempString);
        tvBottom.setTextColor(this.textColor);
        tvBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTextSize);

        tvPop.setTextColor(this.textColor);
        tvPop.setTextSize(TypedValue.COMPLEX_UNIT_PX, popTextSize);

        // When the checkbox is on, the text shows only for rain or precipitation; otherwise it is
        // INVISIBLE, which keeps its space so every column keeps the same height.
        if (this.popCheckBox.isChecked()) {
            if (WeatherFormatter.getInstance().isRain(current) || WeatherFormatter.getInstance().isPrecipitation(current)) {
                tvPop.setText(WeatherFormatter.getInstance().getPrecipitationText(current));
                tvPop.setVisibility(View.VISIBLE);
            } else {
                tvPop.setVisibility(View.INVISIBLE);
            }
            tvPop.setPadding(0, 0, 0, 0);
        } else {
            // GONE removes the view from the layout entirely.
            tvPop.setVisibility(View.GONE);
            int padding = Math.round(DeviceUtils.dpToPx(this.activityContext, 3));
            tvPop.setPadding(0, 0, 0, padding);
        }
        // Colour 0 is passed when the icon-pack colour item is disabled.
        ivIcon.setImageBitmap(WeatherWidgetProvider.createWeatherIcon(this.activityContext, current, this.buildWidgetConfig(), mode, iconTextSize,
                this.mItemIconPackColor.isEnabled() ? this.iconColor : 0));
        // transparent placeholder as tall as the icon
        ivIconTmp.setImageBitmap(placeholder);
        return summaryView;
    }

}
