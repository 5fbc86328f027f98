/*
 * Draws the live preview for a 4x2 clock-and-weather widget on the configuration screen, using the
 * fields and controls inherited from BaseWidgetConfigActivity. updateAllPreviews lets the base
 * class redraw first. It then reads the current reading and today's forecast from weatherData,
 * scales every size by the seek bars, and writes text, colours, clocks and icons into the views of
 * widgetView. The other overrides return fixed answers that tell the base screen which options to
 * offer, the 4x2 grid size and which layout to inflate. The layout choice depends on the shadow
 * checkbox.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import weather.model.Reading;

import app.alerts.AppSettings;
import app.common.ThemeMode;
import app.util2.TimeFormat;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.alerts.WeatherFormatter;

public class Widget4x2Htc2ConfigActivity extends BaseWidgetConfigActivity {


    /**
     * The base implementation runs first, then this method fills in the preview. location is used
     * without a null check, so it must be set whenever weatherData holds a current reading.
     */
    @Override
    public final void updateAllPreviews() {
        super.updateAllPreviews();

        // With no weather data or no current reading, the preview keeps only what the base class
        // drew and nothing below runs.
        if (weatherData == null) return;
        Reading currently = weatherData.getSlot().getDetail();
        if (currently == null) return;

        // Base sizes in dp or sp are converted to pixels once. Every setTextSize call below passes
        // COMPLEX_UNIT_PX, so these values are not converted a second time.
        float summarySize = DeviceUtils.dpToPx(activityContext, 14);
        float iconSize = DeviceUtils.dpToPx(activityContext, 60);
        float forecastSize = DeviceUtils.spToPx(activityContext, 14);
        float placeSize = DeviceUtils.spToPx(activityContext, 16);
        float dateSize = DeviceUtils.spToPx(activityContext, 14);
        float refreshIcon = DeviceUtils.spToPx(activityContext, 14);
        float temperatureSize = DeviceUtils.spToPx(activityContext, 35);
        float clockSize = DeviceUtils.spToPx(activityContext, 68);
        float clockSec = DeviceUtils.spToPx(activityContext, 14);

        // The main seek bar sets one scale for all text and for the refresh and settings icons.
        // The weather icon alone takes its scale from mSeekBarIcon.
        ScaleLevel scale = getTextStyle(mSeekBar.getProgress());

        summarySize = DeviceUtils.applyScale(scale, summarySize);
        iconSize = DeviceUtils.applyScale(getTextStyle(mSeekBarIcon.getProgress()), iconSize);
        forecastSize = DeviceUtils.applyScale(scale, forecastSize);
        placeSize = DeviceUtils.applyScale(scale, placeSize);
        dateSize = DeviceUtils.applyScale(scale, dateSize);
        temperatureSize = DeviceUtils.applyScale(scale, temperatureSize);
        refreshIcon = DeviceUtils.applyScale(scale, refreshIcon);
        clockSize = DeviceUtils.applyScale(scale, clockSize);
        clockSec = DeviceUtils.applyScale(scale, clockSec);

        ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);
        TextView tvDate = widgetView.findViewById(R.id.tvDate);
        TextView tvPlace = widgetView.findViewById(R.id.tvPlace);
        TextView tvSummary = widgetView.findViewById(R.id.tvSummary);
        TextView tvTemp = widgetView.findViewById(R.id.tvTemp);
        TextView tvTempMax = widgetView.findViewById(R.id.tvTempMax);
        TextView tvTempMin = widgetView.findViewById(R.id.tvTempMin);
        TextClock tvTextClock = widgetView.findViewById(R.id.tvTextClock);
        TextClock tvTextClock2 = widgetView.findViewById(R.id.tvTextClock2);
        TextClock tvTextClock3 = widgetView.findViewById(R.id.tvTextClock3);

        // All three clocks use the selected location's time zone rather than the device's, the
        // same zone the date line below is formatted in.
        tvTextClock.setTimeZone(location.getTimeZone());
        tvTextClock2.setTimeZone(location.getTimeZone());
        tvTextClock3.setTimeZone(location.getTimeZone());

        // tvTextClock and tvTextClock2 share the large clock size, and tvTextClock3 gets the small
        // size.
        tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSize);
        tvTextClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSize);
        tvTextClock3.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSec);
        tvTextClock.setVisibility(View.VISIBLE);
        tvTextClock2.setVisibility(View.VISIBLE);
        tvTextClock3.setVisibility(View.VISIBLE);
        // TextClock falls back to the other pattern when the one for the device's mode is null.
        // Setting one pattern and nulling the other therefore lets the app setting, not the system
        // setting, decide the hour style. A value of 0 selects the 24-hour "HH" hours.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            tvTextClock.setFormat24Hour("HH");
            // In 24-hour mode the suffix clock shows a single space, so it stays visible but shows
            // no AM/PM marker.
            tvTextClock3.setFormat24Hour(" ");
            tvTextClock.setFormat12Hour(null);
            tvTextClock3.setFormat12Hour(null);

        } else {
            tvTextClock.setFormat24Hour(null);
            tvTextClock3.setFormat24Hour(null);
            tvTextClock.setFormat12Hour("hh");
            // In 12-hour mode the suffix clock shows a space and then the AM/PM marker, e.g. "
            // PM", after the "hh" hours.
            tvTextClock3.setFormat12Hour(" aa");
        }

        tvDate.setTextColor(textColor);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        // The date comes from the device clock at redraw time. It is formatted in the long
        // day-and-month form, in the location's zone and the screen's locale.
        tvDate.setText(TimeFormat.formatLongDayAndMonth(System.currentTimeMillis(), location.getTimeZone(), getLocale()));

        tvPlace.setTextColor(textColor);
        tvPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, placeSize);
        tvPlace.setText(location.getCityName());

        // tvSummary is the only view here that is checked for null, so a layout may omit it. Every
        // other view looked up must exist in both layouts.
        if (tvSummary != null) {
            tvSummary.setTextColor(textColor);
            tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);
            tvSummary.setText(WeatherFormatter.getInstance().getTemperatureSummary(currently));
        }

        tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, temperatureSize);
        tvTemp.setTextColor(textColor);
        tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(currently.getTemperature()));

        // Today's entry is looked up in the location's zone. If it is missing or any call here
        // throws, the exception is dropped, the max and min labels keep their previous content,
        // and the rest of the preview is still drawn.
        try {
            Reading dataPoint = weatherData.getForecast().getToday(location.getTimeZone());
            String tempMax = WeatherFormatter.getInstance().getTemperatureValueText(dataPoint.getTemperatureMax());
            String tempMin = WeatherFormatter.getInstance().getTemperatureValueText(dataPoint.getTemperatureMin());
            tvTempMax.setTextColor(textColor);
            tvTempMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, forecastSize);
            tvTempMax.setText(tempMax);
            tvTempMin.setTextColor(textColor);
            tvTempMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, forecastSize);
            tvTempMin.setText(tempMin);
        } catch (Exception e) {
        }

        // The icon set is picked from the background colour. The icon tint passed is iconColor
        // while the icon-colour item is enabled, otherwise 0.
        ThemeMode iconSet = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);
        ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.getWeatherIcon(activityContext, currently, buildWidgetConfig(), iconSet, iconSize, mItemIconPackColor.isEnabled() ? iconColor : 0));

        // The refresh and settings icons use the scaled text size as both width and height, take
        // textColor, and follow the shadow checkbox.
        refreshImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext,
                R.drawable.ic_refresh_new,
                refreshIcon,
                refreshIcon,
                textColor,
                shadowCheckBox.isChecked()));
        settingImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_setting_new, refreshIcon, refreshIcon, textColor, shadowCheckBox.isChecked()));

        ImageView ivWeatherBackground = widgetView.findViewById(R.id.ivWeatherBackground);
        // Alpha and colour are applied separately. ImageView.setAlpha(int) takes 0 to 255, so for
        // "#40000000" it gets 64.
        ivWeatherBackground.setAlpha(Color.alpha(backgroundColor));

        int color = backgroundColor;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Color.rgb rebuilds the colour with full alpha, so the translucency comes only from
        // setAlpha above. For "#40000000" the tint is plain black.
        ivWeatherBackground.setColorFilter(Color.rgb(red, green, blue));
    }

    public final boolean isWidgetSupported() {
        return true;
    }

    @Override
    public final boolean showShadowItem() {
        return true;
    }

    public final boolean isThemeHidden() {
        return false;
    }

    @Override
    public final boolean showBackgroundItem() {
        return true;
    }

    @Override
    public final String defaultBackgroundColor() {
        // Translucent black: alpha 0x40 out of 0xFF, about a quarter opacity.
        return "#40000000";
    }

    public final int getMaxCorner() {
        return 7;
    }

    public final int getSeekBarMax() {
        return 4;
    }

    @Override
    public final int getWidgetLayoutRes() {
        // Toggling the shadow checkbox changes which layout is returned. Both layouts must hold
        // every view id that updateAllPreviews looks up.
        return shadowCheckBox.isChecked() ? R.layout.widget_layout_4x2_htc_2_tw_29_shadow : R.layout.widget_layout_4x2_htc_2_tw_29;
    }

    @Override
    public final int getRows() {
        return 2;
    }

    @Override
    public final int getColumns() {
        return 4;
    }
}
