/*
 * Builds the live preview for a one-row, four-column detail widget on top of the shared widget
 * configuration activity. The layout follows the shadow checkbox. In updateWidgetViews, after the
 * base update, it fills a title, a summary and five metric cells (precipitation chance, UV,
 * humidity, wind, air quality) from weatherInfo, plus today's high/low line and the condition
 * icon. Text and icon sizes start from fixed sp/dp bases and are scaled by the two seek bars, and
 * every glyph is tinted with textColor. The air-quality cell starts as "N/A" and can be replaced
 * later by an asynchronous repository callback.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import repository.WeatherRepository;

import callback.WeatherRequestCallback;

import aqi.AqiResponse;

import model.ForecastList;
import model.WeatherData;
import model.WeatherInfo;

import formatter.WeatherTextFormatter;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import util.BitmapUtils;
import util.UnitConverter;

import app.util2.WeatherMath;

import settings.WeatherIconMapper;
import settings.WidgetPreferences;

public class WidgetDetailConfigActivity extends BaseWidgetConfigActivity {
    @Override
    public boolean isShadowEnabled() {
        return true;
    }

    @Override
    public String getBackgroundColor() {
        // Android ARGB hex: alpha 0x40 (64 of 255, about 25% opacity) over white.
        return "#40ffffff";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getLayoutResId() {
        // Read on every call, so the layout follows the checkbox's current state rather than a
        // saved value.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x1_detail_shadow;
        }
        return R.layout.widget_layout_4x1_detail;
    }

    @Override
    public int getMinRowCount() {
        return 1;
    }

    @Override
    public void updateWidgetViews() {
        super.updateWidgetViews();
        final WeatherInfo weatherInfo = this.weatherInfo;
        // With no weather loaded nothing below runs, and the views keep whatever they already
        // showed.
        if (weatherInfo == null) {
            return;
        }
        WeatherData weatherData = weatherInfo.getCurrently().getData();
        // Base sizes in pixels: title 16sp, condition icon 30dp, cell text 14dp, cell icons 24dp.
        float TEXT_SIZE = UnitConverter.spToPx(context, 16);
        float ICON_SIZE = UnitConverter.dpToPx(context, 30);
        float ITEM_TEXT_SIZE = UnitConverter.dpToPx(context, 14);
        float ITEM_ICON_SIZE = UnitConverter.dpToPx(context, 24);
        // The main seek bar scales the title, the cell text and the cell icons, while the icon
        // seek bar scales only the condition icon.
        ProgressScale progressScale = getScale(this.mSeekBar.getProgress());
        TEXT_SIZE = UnitConverter.scale(progressScale, TEXT_SIZE);
        ICON_SIZE = UnitConverter.scale(getScale(mSeekBarIcon.getProgress()), ICON_SIZE);
        ITEM_TEXT_SIZE = UnitConverter.scale(progressScale, ITEM_TEXT_SIZE);
        ITEM_ICON_SIZE = UnitConverter.scale(getScale(this.mSeekBar.getProgress()), ITEM_ICON_SIZE);

        View viewChance = rootView.findViewById(R.id.viewChance);
        TextView tvChance = rootView.findViewById(R.id.tvChance);
        ImageView ivChance = rootView.findViewById(R.id.ivChance);

        View viewUv = rootView.findViewById(R.id.viewUv);
        TextView tvUV = rootView.findViewById(R.id.tvUV);
        ImageView ivUv = rootView.findViewById(R.id.ivUv);

        View viewHumidity = rootView.findViewById(R.id.viewHumidity);
        TextView tvHumidity = rootView.findViewById(R.id.tvHumidity);
        ImageView ivHumidity = rootView.findViewById(R.id.ivHumidity);

        View viewWind = rootView.findViewById(R.id.viewWind);
        TextView tvWind = rootView.findViewById(R.id.tvWind);
        ImageView ivWind = rootView.findViewById(R.id.ivWind);

        View viewAir = rootView.findViewById(R.id.viewAir);
        TextView tvAir = rootView.findViewById(R.id.tvAir);
        ImageView ivAir = rootView.findViewById(R.id.ivAir);

        TextView tvTempMaxMin = rootView.findViewById(R.id.ivTempMaxMin);
        TextView tvPop = rootView.findViewById(R.id.ivPop);
        TextView tvTitle = rootView.findViewById(R.id.ivTitle);
        TextView tvSummary = rootView.findViewById(R.id.ivSummary);


        // Reads as "<formatted temperature> - <location name>".
        tvTitle.setText(WeatherTextFormatter.getInstance().formatTemperature(weatherData.getTemperature()) + " - " + location.getName());
        tvTitle.setTextColor(textColor);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);

        tvSummary.setText(WeatherTextFormatter.getInstance().formatSummary(context, weatherInfo.getSummaryInfo(), weatherData));
        tvSummary.setTextColor(textColor);
        tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);

        ForecastList forecastList = weatherInfo.getForecast();
        WeatherData weatherForecastData = null;
        Object bundleForecastData = null;
        // Only the first forecast entry is used, and only for the chance cell. The cast requires
        // that entry to be a WeatherData. A missing or empty list leaves weatherForecastData null,
        // so the cell shows "N/A".
        if (forecastList != null && forecastList.getItems() != null && forecastList.getItems().size() > 0) {
            bundleForecastData = forecastList.getItems().get(0);
            weatherForecastData = (WeatherData) bundleForecastData;
        }

        viewChance.setVisibility(View.VISIBLE);
        tvChance.setText(weatherForecastData != null ? weatherForecastData.getPrecipProbability() + "%" : "N/A");
        tvChance.setTextColor(textColor);
        tvChance.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
        ivChance.setImageBitmap(BitmapUtils.getTintedBitmap(context, R.drawable.ic_pop_new, ITEM_ICON_SIZE, ITEM_ICON_SIZE, textColor));

        viewUv.setVisibility(View.VISIBLE);
        double uv = weatherData.getUvIndex();
        // NaN marks a missing UV index. Math.round turns the double into a whole number, e.g. 5.6
        // becomes "6".
        if (!Double.isNaN(uv)) {
            tvUV.setText(Math.round(uv) + "");
        } else {
            tvUV.setText("N/A");
        }
        tvUV.setTextColor(textColor);
        tvUV.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
        ivUv.setImageBitmap(BitmapUtils.getTintedBitmap(context, R.drawable.ic_uv_new, ITEM_ICON_SIZE, ITEM_ICON_SIZE, textColor));

        final String humidity = WeatherTextFormatter.getInstance().formatHumidity(weatherData);
        viewHumidity.setVisibility(View.VISIBLE);
        tvHumidity.setText(humidity);
        tvHumidity.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
        tvHumidity.setTextColor(textColor);
        ivHumidity.setImageBitmap(BitmapUtils.getTintedBitmap(context, R.drawable.ic_humidity_new, ITEM_ICON_SIZE, ITEM_ICON_SIZE, textColor));


        viewAir.setVisibility(View.VISIBLE);
        tvAir.setText("N/A");
        tvAir.setTextColor(textColor);
        tvAir.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
        ivAir.setImageBitmap(BitmapUtils.getTintedBitmap(context, R.drawable.ic_aqi_new, ITEM_ICON_SIZE, ITEM_ICON_SIZE, textColor));
        // The air quality value arrives asynchronously and replaces the "N/A" placeholder
        WeatherRepository.getInstance().loadAirQuality(location, new WeatherRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(AqiResponse response, boolean justLoadFromCache) {
                // Response, data and source must all be non-null. isFinishing stops the callback
                // from touching views once the activity is closing. Any exception is swallowed,
                // leaving the "N/A" placeholder in place.
                if (response != null && response.getData() != null && response.getSource() != null) {
                    try {
                        if (!isFinishing()) {
                            // Results served only from cache are ignored, so the cell changes only
                            // when a fresh load arrives.
                            if (!justLoadFromCache) {
                                double aqi = response.getData().getAqi();
                                tvAir.setText(WeatherMath.formatRounded(aqi));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onUpdate(String address, boolean success) {

            }
        });


        final String wind = WeatherTextFormatter.getInstance().formatWind(weatherData.getWindSpeed());
        viewWind.setVisibility(View.VISIBLE);
        tvWind.setText(wind);
        tvWind.setTextColor(textColor);
        tvWind.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
        // The wind arrow is drawn at 90% of the cell icon size, e.g. a scaled size of 24px gives
        // 21.6, rounded to 22px square.
        double windScale = 0.9;
        Bitmap bitmap = BitmapUtils.convertBitmap(BitmapUtils.getTintedBitmap(context, R.drawable.ic_navigation, Math.round((ITEM_ICON_SIZE * windScale)), Math.round((ITEM_ICON_SIZE * windScale)), textColor));
        // Point the arrow along the wind bearing, falling back to a derived direction
        double windAngle = weatherData.getWindBearing();
        // If both the bearing and the derived direction are NaN, the arrow keeps its unrotated
        // orientation.
        if (Double.isNaN(windAngle)) windAngle = WeatherTextFormatter.getWindDirection(weatherData);
        if (!Double.isNaN(windAngle)) {
            // The angle is rounded to whole degrees before rotating, e.g. 247.6 becomes 248.
            bitmap = BitmapUtils.rotateBitmap(bitmap, Math.round(windAngle));
        }
        ivWind.setImageBitmap(bitmap);

        // Any exception while finding today's daily entry or formatting it skips the high/low text
        // and the chance; the color and size set just below are already applied.
        try {
            tvTempMaxMin.setTextColor(textColor);
            tvTempMaxMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);

            // The current day is picked using the location's time zone, so the day boundary
            // follows the location rather than the device.
            WeatherData weatherDataDaily = weatherInfo.getDailyForecast().getCurrentDay(location.getTimeZone());
            String tempMax = WeatherTextFormatter.getInstance().formatTemperature(weatherDataDaily.getTemperatureMax());
            String tempMin = WeatherTextFormatter.getInstance().formatTemperature(weatherDataDaily.getTemperatureMin());
            double chance = weatherDataDaily.getPrecipProbability();

            // The daily chance appears only when it is a number and not zero. Then the " | "
            // separator is appended, so the two views read "max/min | chance%". Otherwise tvPop is
            // hidden and no separator is shown.
            if (!Double.isNaN(chance) && chance != 0) {
                tvTempMaxMin.setText(tempMax + "/" + tempMin + " | ");
                tvPop.setVisibility(View.VISIBLE);
                tvPop.setText(chance + "%");
                tvPop.setTextColor(textColor);
                tvPop.setTextSize(TypedValue.COMPLEX_UNIT_PX, ITEM_TEXT_SIZE);
            } else {
                tvPop.setVisibility(View.GONE);
                tvTempMaxMin.setText(tempMax + "/" + tempMin);
            }

        } catch (Exception e) {
        }

        // Preferences are loaded for this widgetId, so icon mapping follows this widget's saved
        // settings together with the chosen icon pack.
        WidgetPreferences pref = WeatherWidgetProvider.loadPreferences(context, widgetId);
        final int resId = WeatherIconMapper.getIconRes(weatherData.getIcon(), getIconPack(), pref);
        ImageView ivWeatherIcon = rootView.findViewById(R.id.ivWeatherIcon);
        ivWeatherIcon.setImageBitmap(BitmapUtils.getBitmap(context, resId, Math.round(ICON_SIZE), Math.round(ICON_SIZE)));
        // The icon-pack tint applies only while its option is enabled. Clearing the filter
        // otherwise stops an earlier tint from lingering on the reused view.
        if (mItemIconPackColor.isEnabled()) {
            ivWeatherIcon.setColorFilter(iconPackColor, PorterDuff.Mode.SRC_IN);
        } else {
            ivWeatherIcon.clearColorFilter();
        }


        // The refresh and settings glyphs are sized by the cell text size, not the icon size, so
        // they scale with the text.
        refreshIcon.setImageBitmap(BitmapUtils.getTintedBitmap(context, R.drawable.ic_refresh_new, ITEM_TEXT_SIZE, ITEM_TEXT_SIZE, textColor));
        settingIcon.setImageBitmap(BitmapUtils.getTintedBitmap(context, R.drawable.ic_setting_new, ITEM_TEXT_SIZE, ITEM_TEXT_SIZE, textColor));

        // SRC_IN repaints each icon's opaque pixels in textColor and keeps their alpha. The
        // condition icon is left out because it uses the icon-pack color instead.
        ivChance.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        ivWind.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        ivAir.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        ivHumidity.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        ivUv.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }


}
