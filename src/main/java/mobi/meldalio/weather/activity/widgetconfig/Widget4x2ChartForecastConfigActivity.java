/*
 * Previews a 4x2 widget showing the current temperature and city above a row of up to seven daily
 * columns. Each column has a day name, an icon, two rounded values, optional precipitation text
 * and a vertical bar placed on a range shared by all columns. updateAllPreviews sizes text, icons
 * and bars from the two size sliders and finds the overall high and low across the shown days. It
 * then builds one column per day through prepareForecastItemDaily. Per-day values are
 * getCloudCover (shown as max) and getDewPoint (shown as min), each rounded by WeatherFormatter.
 * The shadow checkbox selects shadow variants of both the whole layout and each column.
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

import weather.model.Location2;
import weather.model.Reading;

import app.alerts.WeatherFormatter;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.TimeFormat;
import app.util2.WeatherMath;

import app.common.ThemeMode;

import units.UnitSymbols;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

public class Widget4x2ChartForecastConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public int getRows() {
        return 2;
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public String defaultBackgroundColor() {
        return "#EEFFFFFF";
    }

    @Override
    public String defaultTextColor() {
        return "#000000";
    }

    @Override
    public String defaultIconColor() {
        return "#000000";
    }

    /**
     * Turns on the chart height slider, whose progress is passed to scaleChartHeight for every
     * bar.
     */
    @Override
    public boolean showChartHeight() {
        return true;
    }

    @Override
    public boolean showPopItem() {
        // Turns on the precipitation checkbox, which updateAllPreviews reads as showPrecip.
        return true;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            // Returns when there is no current reading, after the superclass has rebuilt the base
            // preview.
            Reading currentData = weatherData.getSlot().getData();
            if (currentData == null) {
                return;
            }

            // Base sizes in pixels are 22dp for icons, 14sp and 12sp for text, and 5sp for bar
            // width. The icon slider scales only iconSize and the main slider scales the rest, so
            // icons resize independently of text.
            float iconSize = (DeviceUtils.dpToPx(activityContext, 22));
            float sizeL1 = (DeviceUtils.spToPx(activityContext, 14));
            float sizeL2 = (DeviceUtils.spToPx(activityContext, 12));
            float tempBarWidth = (DeviceUtils.spToPx(activityContext, 5));

            ScaleLevel mainWidgetScale = getWidgetSize(mSeekBar.getProgress());
            ScaleLevel iconScale = getWidgetSize(mSeekBarIcon.getProgress());
            iconSize = DeviceUtils.scaleSize(iconScale, iconSize);
            sizeL1 = DeviceUtils.scaleSize(mainWidgetScale, sizeL1);
            sizeL2 = DeviceUtils.scaleSize(mainWidgetScale, sizeL2);
            tempBarWidth = DeviceUtils.scaleSize(mainWidgetScale, tempBarWidth);

            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

            // The refresh and settings icons follow the primary text size, not iconSize.
            refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, sizeL1, sizeL1, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, sizeL1, sizeL1, textColor, shadowCheckBox.isChecked()));

            ImageView ivWeatherIcon = (ImageView) widgetView.findViewById(R.id.ivWeatherIcon);
            // The current-conditions icon is 1.75 times the primary text size. It is tinted with
            // iconColor only while the icon pack colour item is enabled; otherwise
            // Color.TRANSPARENT is passed.
            ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.getWeatherIcon(activityContext, currentData, buildWidgetConfig(), themeMode, sizeL1 * 1.75f, (mItemIconPackColor.isEnabled()) ? iconColor : Color.TRANSPARENT));

            TextView tvPrecipTitle = (TextView) widgetView.findViewById(R.id.tvTitle);
            tvPrecipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeL1);
            tvPrecipTitle.setTextColor(textColor);
            tvPrecipTitle.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(currentData.getTemperature()) + " | " + location.getCityName());

            LinearLayout viewDaily = (LinearLayout) widgetView.findViewById(R.id.viewDaily);
            // This method runs on every settings change, so the old columns are removed first to
            // keep them from piling up.
            viewDaily.removeAllViews();

            if (weatherData.getForecast() != null && weatherData.getForecast().getEntries() != null && weatherData.getForecast().getEntries().size() != 0) {
                ArrayList<Reading> forecastData = new ArrayList<>();
                forecastData.addAll(weatherData.getForecast().getEntries());

                // Seeds the range from index 1, or from index 0 when there is only one entry,
                // since Math.min(1, size - 1) gives 0 for size 1.
                Reading fData = forecastData.get(Math.min(1, forecastData.size() - 1));
                int tempTomorrow = WeatherFormatter.getInstance().getRoundedTemperature(fData.getCloudCover());
                int tempTomorrowL = WeatherFormatter.getInstance().getRoundedTemperature(fData.getDewPoint());

                int temSuperHigh = Math.max(tempTomorrow, tempTomorrowL);
                int temSuperLow = Math.min(tempTomorrow, tempTomorrowL);

                // Widens the high and low across the first seven entries. A NaN value keeps the
                // previous entry's number, so on its own it cannot move the range. For example,
                // seed (24,15) followed by (20,12), (24,15) and (18,10) gives high 24 and low 10.
                for (int i = 0; i < Math.min(7, forecastData.size()); i++) {
                    Reading d = forecastData.get(i);
                    if (!Double.isNaN(d.getCloudCover()))
                        tempTomorrow = WeatherFormatter.getInstance().getRoundedTemperature(d.getCloudCover());
                    if (!Double.isNaN(d.getDewPoint()))
                        tempTomorrowL = WeatherFormatter.getInstance().getRoundedTemperature(d.getDewPoint());

                    int temSharedHigh = Math.max(tempTomorrow, tempTomorrowL);
                    int temSharedLow = Math.min(tempTomorrow, tempTomorrowL);
                    temSuperHigh = Math.max(temSharedHigh, temSuperHigh);
                    temSuperLow = Math.min(temSharedLow, temSuperLow);
                }

                int size = Math.min(7, forecastData.size());

                Bitmap emptyIcon = BitmapUtils.createColorBitmap(1, Math.round(iconSize), Color.TRANSPARENT);
                boolean showPrecip = popCheckBox.isChecked();
                int marginIconT = Math.round(DeviceUtils.spToPx(activityContext, 3));
                int paddingH = Math.round(DeviceUtils.dpToPx(activityContext, 6));

                int heightWidget;
                if (showPrecip) {
                    // Height reserved for text rows and the icon: five text-plus-margin rows with
                    // precipitation, 4.5 without. With sizeL1 42, margin 8 and iconSize 66 this
                    // gives 316 or 291 px.
                    heightWidget = Math.round((sizeL1 + marginIconT) * 5 + iconSize);
                } else {
                    heightWidget = Math.round((sizeL1 + marginIconT) * 4.5f + iconSize);
                }

                // The height left for bars after the reserved rows and eight paddings. For
                // example, 600 - 316 - 8*18 leaves 140 px.
                float fullHeight = widgetHeight - heightWidget - (paddingH * 8f);

                LinearLayout item;
                for (int i = 0; i < size; i++) {
                    Reading foreData = forecastData.get(i);
                    // Days with either value missing get no column, so fewer than seven columns
                    // can appear even though size counted them.
                    if (Double.isNaN(foreData.getCloudCover()) || Double.isNaN(foreData.getDewPoint()))
                        continue;

                    // Every column gets the same temSuperHigh and temSuperLow, so all bars share
                    // one vertical scale.
                    item = prepareForecastItemDaily(activityContext, location, foreData, themeMode, iconSize, sizeL1, mSeekChartHeight.getProgress(), sizeL2, tempBarWidth, fullHeight, iconColor, textColor, temSuperHigh, temSuperLow, emptyIcon, showPrecip);
                    if (item != null) {
                        viewDaily.addView(item);
                    }
                }
            }
        }
    }

    private LinearLayout prepareForecastItemDaily(Context context, Location2 weatherLocation, Reading foreData, ThemeMode themeMode, float iconSize, float sizeL1, int chartHeight, float sizeL2, float tempBarWidth, float fullHeight, int iconColor, int textColor, int temSuperHigh, int temSuperLow, Bitmap emptyIcon, boolean showPrecip) {
        LinearLayout item;
        if (shadowCheckBox.isChecked()) {
            item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_layout_item_daily_shadow, null);
        } else {
            item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_layout_item_daily, null);
        }
        // Zero width with weight 1 gives every column an equal share of viewDaily's width.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        String dateForecast = TimeFormat.formatDayOfWeek(foreData.getTimestamp(), weatherLocation.resolveTimeZone(), this.getLocale());
        int tempTomorrow = WeatherFormatter.getInstance().getRoundedTemperature(foreData.getCloudCover());
        int tempTomorrowL = WeatherFormatter.getInstance().getRoundedTemperature(foreData.getDewPoint());

        TextView tvDate = (TextView) item.findViewById(R.id.tvDate);
        tvDate.setText(dateForecast);

        ImageView ivWeatherIcon = (ImageView) item.findViewById(R.id.ivWeatherIcon);
        ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.getWeatherIcon(activityContext, foreData, buildWidgetConfig(), themeMode, iconSize, (mItemIconPackColor.isEnabled()) ? iconColor : Color.TRANSPARENT));

        ImageView ivWeatherIconTmp = (ImageView) item.findViewById(R.id.ivWeatherIconTmp);
        // A transparent placeholder 1 px wide and one icon tall.
        ivWeatherIconTmp.setImageBitmap(emptyIcon);

        TextView tvTempMax = (TextView) item.findViewById(R.id.tvTempMax);
        TextView tvTempMin = (TextView) item.findViewById(R.id.tvTempMin);
        TextView tvPop = (TextView) item.findViewById(R.id.tvPop);

        String unit = UnitSymbols.DEGREE;
        tvTempMax.setText(tempTomorrow + unit);
        tvTempMin.setText(tempTomorrowL + unit);

        tvTempMax.setTextColor(textColor);
        tvTempMin.setTextColor(textColor);
        tvDate.setTextColor(textColor);
        tvPop.setTextColor(textColor);

        tvTempMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeL1);
        tvTempMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeL1);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeL1);
        tvPop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeL2);

        // INVISIBLE keeps the row's space, so columns stay aligned when only some days have
        // precipitation; GONE removes the row when the checkbox is off.
        if (showPrecip) {
            if (!WeatherMath.hasPrecipitationChance(foreData) && !WeatherMath.hasPrecipAmount(foreData)) {
                tvPop.setVisibility(View.INVISIBLE);
            } else {
                tvPop.setText(WeatherFormatter.getInstance().getPrecipitationText(foreData));
                tvPop.setVisibility(View.VISIBLE);
            }
        } else {
            tvPop.setVisibility(View.GONE);
        }

        // Maps the shared range onto fullHeight. With high 24, low 10 and fullHeight 140, a 20/12
        // day gets a bottom offset of (12-10)*140/14 = 20 px and a bar of (20-12)*140/14 = 80 px,
        // before the chart height slider rescales it.
        float maxPossibleSize = temSuperHigh - temSuperLow;
        float offsetTemp = (tempTomorrowL - temSuperLow) * fullHeight / maxPossibleSize;
        int heightForecast = Math.round((tempTomorrow - tempTomorrowL) * fullHeight / maxPossibleSize);

        float itemHeight = DeviceUtils.scaleChartHeight(heightForecast, chartHeight);
        Bitmap progressBitmap = BitmapUtils.loadDrawableBitmap(context, shadowCheckBox.isChecked() ? R.drawable.daily_line_temp_shadow : R.drawable.daily_line_temp, Math.round(tempBarWidth), Math.round(itemHeight));

        ImageView ivProgress = (ImageView) item.findViewById(R.id.ivProgress);
        ivProgress.setImageBitmap(progressBitmap);

        LinearLayout viewTemp;
        viewTemp = (LinearLayout) item.findViewById(R.id.viewTemp);
        // The bottom padding lifts the bar so its lower end sits at the day's min value within the
        // shared range.
        viewTemp.setPadding(0, 0, 0, Math.round(offsetTemp));

        return item;
    }

    @Override
    public int getWidgetLayoutRes() {
        // Must agree with the per-column layout choice, which also follows the shadow checkbox.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x2_chart_forecast_shadow;
        } else {
            return R.layout.widget_layout_4x2_chart_forecast;
        }
    }
}
