/*
 * Builds the live preview for a one-row hourly forecast widget. After the base refresh, it clears
 * the hourly container and adds one equal-width item for each reading in the section's order, up
 * to getMaxHourlyItems(). Each item shows a time, a temperature, an optional precipitation line
 * and a weather icon. Text sizes follow the text seek bar and the icon size follows the icon seek
 * bar. The pop check box decides whether the precipitation line takes space, and the shadow check
 * box picks the item layout.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.util2.TimeFormat;
import app.util2.WeatherMath;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import weather.model.Location2;
import weather.model.Reading;

public class Widget4x1HourlyForecastConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public boolean showPopItem() {
        return true;
    }

    @Override
    public boolean defaultPopChecked() {
        return false;
    }

    @Override
    public String defaultBackgroundColor() {
        return "#40ffffff";
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public int getWidgetLayoutRes() {
        return R.layout.widget_layout_4x1_hourly_forecast;
    }

    @Override
    public int getRows() {
        return 1;
    }

    /**
     * Upper bound on preview items; fewer are shown when the section holds fewer readings. The
     * method is public and not final, so a subclass can change the limit.
     */
    public int getMaxHourlyItems() {
        return 6;
    }

    /**
     * Padding applied to both the left and right side of every item, passed in pixels to
     * setPadding. It is zero here.
     */
    public int getItemHorizontalPadding(final Context context) {
        return 0;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            final float textContentSizeDefault = DeviceUtils.spToPx(activityContext, 14);
            final float textTimeSizeDefault = DeviceUtils.spToPx(activityContext, 12);

            final float iconSizeDefault = DeviceUtils.dpToPx(activityContext, 28);
            final BaseWidgetConfigActivity.ScaleLevel style = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
            final float textContentSize = DeviceUtils.scaledSize(style, textContentSizeDefault);
            final float iconSize = DeviceUtils.scaledSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()), iconSizeDefault);
            final float textTimeSize = DeviceUtils.scaledSize(style, textTimeSizeDefault);

            // Without a section or its readings, the hourly row is not cleared and keeps its old
            // items, but the buttons below are still redrawn.
            if (weatherData.getSection() != null && weatherData.getSection().getReadings() != null) {
                ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

                ArrayList<Reading> readings = weatherData.getSection().getReadings();

                // For example, eight readings give min(6, 8) = 6 items, and four readings give
                // four.
                final int number = Math.min(getMaxHourlyItems(), readings.size());
                final ViewGroup viewForecast = widgetView.findViewById(R.id.viewHourly);
                // Clearing first stops repeated preview updates from appending duplicate items to
                // the row.
                viewForecast.removeAllViews();

                // Transparent spacer keeping item heights aligned with the icon size
                final Bitmap tmp24Icon = BitmapUtils.createColorBitmap(1, Math.round(iconSize), Color.TRANSPARENT);

                // A single spacer bitmap is shared by every item, and each item gets the same
                // sizes and theme mode.
                for (int i = 0; i < number; i++) {
                    final Reading reading = readings.get(i);

                    LinearLayout view = createHourItemView(activityContext, location, reading, textContentSize, textTimeSize, iconSize, themeMode, tmp24Icon);

                    viewForecast.addView(view);
                }
            }

            refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, textContentSize, textContentSize, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, textContentSize, textContentSize, textColor, shadowCheckBox.isChecked()));
        }
    }

    /**
     * Inflates one hourly item with no parent and fills its time, temperature, precipitation line
     * and icon. It also reads textColor, iconColor, the pop check box and the shadow check box
     * from the activity state, so its output changes with those settings.
     */
    private LinearLayout createHourItemView(final Context context, final Location2 location, final Reading reading, final float textContentSize, final float textTimeSize, final float iconSize, ThemeMode themeMode, final Bitmap tmp24Icon) {
        LinearLayout mContainer;
        if (shadowCheckBox.isChecked()) {
            mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_layout_item_day_hour_shadow, null);
        } else {
            mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_layout_item_day_hour, null);
        }


        // Zero width with weight 1 splits the row evenly among the items; with six items, each
        // gets one sixth of the width.
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        mContainer.setPadding(getItemHorizontalPadding(context), 0, getItemHorizontalPadding(context), 0);

        // The time label uses the location's time zone and the activity locale, so the preview
        // matches the place, not the device.
        String date = TimeFormat.formatHourMinuteAmPm(reading.getTimestamp(), location.resolveTimeZone(), getLocale());

        String tmp = WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature());
        final TextView tvContent = mContainer.findViewById(R.id.tvTop);
        final TextView tvTmp = mContainer.findViewById(R.id.tvBottom);
        // The view with id tvPop is held as tvUv and carries the precipitation text.
        final TextView tvUv = mContainer.findViewById(R.id.tvPop);
        final ImageView ivIcon = mContainer.findViewById(R.id.ivIcon);
        final ImageView ivIconTmp = mContainer.findViewById(R.id.ivIconTmp);

        tvContent.setText(date);
        tvContent.setTextColor(textColor);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textContentSize);

        tvTmp.setText(tmp);
        tvTmp.setTextColor(textColor);
        tvTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textContentSize);

        tvUv.setTextColor(textColor);
        tvUv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTimeSize);

        // With pop enabled, an item with no precipitation chance or amount keeps its line as
        // INVISIBLE. It still takes space, so all items stay the same height. With pop disabled,
        // the line is GONE, and a 3dp bottom padding replaces the zero padding.
        if (popCheckBox.isChecked()) {
            if (WeatherMath.hasPrecipitationChance(reading) || WeatherMath.hasPrecipAmount(reading)) {
                String textPop = WeatherFormatter.getInstance().getPrecipitationText(reading);
                tvUv.setText(textPop);
                tvUv.setVisibility(View.VISIBLE);
            } else {
                tvUv.setVisibility(View.INVISIBLE);
            }

            tvUv.setPadding(0, 0, 0, 0);
        } else {
            tvUv.setVisibility(View.GONE);
            tvUv.setPadding(0, 0, 0, Math.round(DeviceUtils.dpToPx(activityContext, 3)));
        }

        // When the icon-color item is disabled, Color.TRANSPARENT is passed instead of iconColor.
        ivIcon.setImageBitmap(WeatherWidgetProvider.createWeatherIcon(activityContext, reading, buildWidgetConfig(), themeMode, iconSize, mItemIconPackColor.isEnabled() ? iconColor : Color.TRANSPARENT));
        ivIconTmp.setImageBitmap(tmp24Icon);
        return mContainer;
    }
}
