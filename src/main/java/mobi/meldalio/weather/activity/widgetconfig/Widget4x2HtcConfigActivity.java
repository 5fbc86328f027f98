package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weatherapi.model.DataPoint;

import unnamed.AppPreferences;
import unnamed.CachedFrameState;
import app.util2.TimeFormat;
import unnamed.DimenUtils;
import unnamed.IconSet;
import unnamed.IconUtils;
import unnamed.SeekBarUtils;
import app.alerts.WeatherFormatter;
import unnamed.WidgetUtils;

/**
 * Configuration screen for a 4x2 widget with a large split clock, short date, place, current and
 * daily temperatures on an opaque black background.
 */
public class Widget4x2HtcConfigActivity extends BaseWidgetConfigActivity {


    @Override
    public final void updatePreview() {
        // The base preview runs first, so everything below overrides what it set.
        super.updatePreview();

        // Without loaded weather the preview keeps only what the base class drew.
        if (mWeatherInfo == null) return;
        DataPoint currently = mWeatherInfo.getCurrently().getDataPoint();
        if (currently == null) return;

        float summarySize = DimenUtils.dpToPx(mActivity, 14);
        float iconSize = DimenUtils.dpToPx(mActivity, 46);
        float forecastSize = DimenUtils.spToPx(mActivity, 14);
        float placeSize = DimenUtils.spToPx(mActivity, 16);
        float dateSize = DimenUtils.spToPx(mActivity, 12);
        float refreshIcon = DimenUtils.spToPx(mActivity, 14);
        float temperatureSize = DimenUtils.spToPx(mActivity, 35);
        float clockSize = DimenUtils.spToPx(mActivity, 68);
        float clockSec = DimenUtils.spToPx(mActivity, 14);

        // One scale from the size seek bar is applied to every text size, while the weather icon
        // follows its own icon seek bar.
        SizeScale scale = getSizeScale(mSeekBar.getProgress());

        summarySize = DimenUtils.applyScale(scale, summarySize);
        iconSize = SeekBarUtils.getIconSize(mSeekBarIcon, iconSize);
        forecastSize = DimenUtils.applyScale(scale, forecastSize);
        placeSize = DimenUtils.applyScale(scale, placeSize);
        dateSize = DimenUtils.applyScale(scale, dateSize);
        temperatureSize = DimenUtils.applyScale(scale, temperatureSize);
        refreshIcon = DimenUtils.applyScale(scale, refreshIcon);
        clockSize = DimenUtils.applyScale(scale, clockSize);
        clockSec = DimenUtils.applyScale(scale, clockSec);

        ImageView ivWeatherIcon = mPreviewView.findViewById(R.id.ivWeatherIcon);
        TextView tvDate = mPreviewView.findViewById(R.id.tvDate);
        TextView tvPlace = mPreviewView.findViewById(R.id.tvPlace);
        TextView tvSummary = mPreviewView.findViewById(R.id.tvSummary);
        TextView tvTemp = mPreviewView.findViewById(R.id.tvTemp);
        TextView tvTempMax = mPreviewView.findViewById(R.id.tvTempMax);
        TextView tvTempMin = mPreviewView.findViewById(R.id.tvTempMin);
        TextClock tvTextClock = mPreviewView.findViewById(R.id.tvTextClock);
        TextClock tvTextClock2 = mPreviewView.findViewById(R.id.tvTextClock2);
        TextClock tvTextClock3 = mPreviewView.findViewById(R.id.tvTextClock3);

        // All three clocks show the place's time zone, not the device's, so the preview matches
        // the place being configured.
        tvTextClock.setTimeZone(mPlaceInfo.getTimeZoneId());
        tvTextClock2.setTimeZone(mPlaceInfo.getTimeZoneId());
        tvTextClock3.setTimeZone(mPlaceInfo.getTimeZoneId());

        tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSize);
        tvTextClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSize);
        tvTextClock3.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSec);
        tvTextClock.setVisibility(View.VISIBLE);
        tvTextClock2.setVisibility(View.VISIBLE);
        tvTextClock3.setVisibility(View.VISIBLE);
        // Time format 0 gives 24-hour hours with a blank suffix clock; otherwise 12-hour hours
        // with an AM/PM suffix. The unused format on each clock is nulled so only the chosen one
        // applies.
        if (AppPreferences.getTimeFormat() == 0) {
            tvTextClock.setFormat24Hour("HH");
            tvTextClock3.setFormat24Hour(" ");
            tvTextClock.setFormat12Hour(null);
            tvTextClock3.setFormat12Hour(null);

        } else {
            tvTextClock.setFormat24Hour(null);
            tvTextClock3.setFormat24Hour(null);
            tvTextClock.setFormat12Hour("hh");
            tvTextClock3.setFormat12Hour(" aa");
        }

        tvDate.setTextColor(getThemeColor());
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
        // The short date is formatted in the place's time zone and the app's cached locale.
        tvDate.setText(TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), mPlaceInfo.getTimeZoneId(), CachedFrameState.INSTANCE.getLocale()));

        tvPlace.setTextColor(getThemeColor());
        tvPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, placeSize);
        tvPlace.setText(mPlaceInfo.name);

        // The summary view is optional in this layout, so it is only filled when present.
        if (tvSummary != null) {
            tvSummary.setTextColor(getThemeColor());
            tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);
            tvSummary.setText(currently.getSummary());
        }

        tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, temperatureSize);
        tvTemp.setTextColor(getThemeColor());
        tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(currently.getTemperature()));

        // Any failure reading today's high and low leaves those views as they were instead of
        // aborting the preview.
        try {
            DataPoint dataPoint = mWeatherInfo.getDaily().getToday(mPlaceInfo.getTimeZoneId());
            String tempMax = WeatherFormatter.getInstance().getTemperatureValueText(dataPoint.getTemperatureMax());
            String tempMin = WeatherFormatter.getInstance().getTemperatureValueText(dataPoint.getTemperatureMin());
            tvTempMax.setTextColor(getThemeColor());
            tvTempMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, forecastSize);
            tvTempMax.setText(tempMax);
            tvTempMin.setTextColor(getThemeColor());
            tvTempMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, forecastSize);
            tvTempMin.setText(tempMin);
        } catch (Exception e) {
        }

        IconSet iconSet = WidgetUtils.getIconSet(mActivity, getBackgroundColorValue());
        ivWeatherIcon.setImageBitmap(WidgetUtils.getWeatherIcon(mActivity, currently, isIconDark(), iconSet, iconSize, isIconShadowed()));

        mRefreshIcon.setImageBitmap(IconUtils.createIcon(mActivity,
                R.drawable.ic_refresh_new,
                refreshIcon,
                refreshIcon,
                getThemeColor(),
                mShadowCheckBox.isChecked()));
        mSettingIcon.setImageBitmap(IconUtils.createIcon(mActivity, R.drawable.ic_setting_new, refreshIcon, refreshIcon, getThemeColor(), mShadowCheckBox.isChecked()));

        ImageView ivWeatherBackground = mPreviewView.findViewById(R.id.ivWeatherBackground);
        // The background alpha channel (0 to 255) becomes the image alpha and the colour filter
        // uses only the RGB part; "#000000" has no alpha digits, so it parses as fully opaque
        // black.
        ivWeatherBackground.setAlpha(Color.alpha(getBackgroundColorValue()));

        int color = getBackgroundColorValue();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        ivWeatherBackground.setColorFilter(Color.rgb(red, green, blue));
    }

    @Override
    public final boolean isWidgetSupported() {
        return true;
    }

    @Override
    public final boolean isShadowAllowed() {
        return true;
    }

    @Override
    public final boolean isThemeHidden() {
        return false;
    }

    @Override
    public final boolean isSettingHidden() {
        return false;
    }

    @Override
    public final boolean isBackgroundHidden() {
        return false;
    }

    @Override
    public final String getBackgroundColor() {
        return "#000000";
    }

    @Override
    public final int getMaxCorner() {
        return 1;
    }

    @Override
    public final int getSeekBarMax() {
        return 4;
    }

    @Override
    public final int getLayoutId() {
        // The shadow checkbox switches between two layout variants, so its state must be read
        // before inflating.
        return mShadowCheckBox.isChecked() ? R.layout.widget_layout_4x2_htc_tw_28_shadow : R.layout.widget_layout_4x2_htc_tw_28;
    }

    @Override
    public final int getColumnCount() {
        return 2;
    }
}
