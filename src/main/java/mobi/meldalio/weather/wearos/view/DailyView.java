/*
 * Builds a chart of up to seven daily forecast items inside mDailyChart from a WeatherData
 * forecast. bindDaily keeps only readings that have both a max and a min temperature. It scans the
 * first seven of those for the lowest and highest rounded temperature. It then inflates one
 * DailyItemView per day with a weekday label, an icon, the reading passed to setPop, and that
 * shared range, so every item's bar uses one common scale. mDailyChart is assigned by
 * DailyView_ViewBinding.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;

import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;
import app.common.PackType;
import app.common.ThemeMode;
import app.common.WeatherIconTables;
import app.graphics.LocaleManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import mobi.meldalio.weather.R;

import units.UnitSymbols;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

public class DailyView extends BaseView {

    /**
     * Container that bindDaily empties and refills on every call; assigned by
     * DailyView_ViewBinding from R.id.dailyChart.
     */
    @BindView(R.id.dailyChart)
    LinearLayout mDailyChart;

    public DailyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return getResources().getString(R.string.daily);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Rebuilds the chart from scratch, so calling it again replaces the old items instead of
     * appending to them. It returns with an empty chart when the forecast, its readings list or
     * the filtered list is empty.
     */
    public final void bindDaily(Location2 location, WeatherData weather) {
        // Clearing first means each early return below leaves an empty chart rather than the
        // previous call's items.
        mDailyChart.removeAllViews();
        if (weather.getForecast() == null || weather.getForecast().getReadings() == null
                || weather.getForecast().getReadings().size() == 0) {
            return;
        }

        ArrayList<Reading> dailies = new ArrayList<>();
        for (int i = 0; i < weather.getForecast().getReadings().size(); i++) {
            Reading daily = weather.getForecast().getReadings().get(i);
            // A day missing either temperature is dropped here, so every index used later refers
            // to this filtered list, not to the forecast's own readings.
            if (!Double.isNaN(daily.getTemperatureMax()) && !Double.isNaN(daily.getTemperatureMin())) {
                dailies.add(daily);
            }
        }

        new TextPaint();

        // At most seven days are shown: 10 usable readings give NUM 7, while 3 give NUM 3.
        int NUM = Math.min(7, dailies.size());
        if (NUM == 0) {
            return;
        }

        // The first day that passed the filter seeds the range.
        Reading firstDay = dailies.get(0);
        int tempMax = WeatherFormatter.getInstance().getRoundedTemperature(firstDay.getTemperatureMax());
        int tempMin = WeatherFormatter.getInstance().getRoundedTemperature(firstDay.getTemperatureMin());

        // Taking max and min of the pair keeps the seed ordered even when a reading's min exceeds
        // its max; for example, max 12 and min 15 seed tempMaxFinal 15 and tempMinFinal 12.
        int tempMaxFinal = Math.max(tempMax, tempMin);
        int tempMinFinal = Math.min(tempMax, tempMin);

        // Widens the range over all NUM days using both values of each day, so the range covers
        // every bar; days (18, 9), (21, 11) and (16, 7) end with tempMinFinal 7 and tempMaxFinal
        // 21.
        for (int i = 0; i < NUM; i++) {
            Reading day = dailies.get(i);
            if (!Double.isNaN(day.getTemperatureMax())) {
                tempMax = WeatherFormatter.getInstance().getRoundedTemperature(day.getTemperatureMax());
            }
            if (!Double.isNaN(day.getTemperatureMin())) {
                tempMin = WeatherFormatter.getInstance().getRoundedTemperature(day.getTemperatureMin());
            }
            tempMaxFinal = Math.max(Math.max(tempMax, tempMin), tempMaxFinal);
            tempMinFinal = Math.min(Math.min(tempMax, tempMin), tempMinFinal);
        }

        for (int i = 0; i < NUM; i++) {
            Reading day = dailies.get(i);
            long date = day.getTimestamp();

            // The weekday label uses the location's time zone and the app locale, falling back to
            // the device default, so a timestamp near midnight is named as the day at that place;
            // the "EE" pattern gives a short day name such as "Mon".
            final String timeZone = location.resolveTimeZone();
            Locale locale = LocaleManager.getInstance().getLocale();
            if (locale == null) locale = Locale.getDefault();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", locale);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            // Inflated with this view as parent for layout parameters but not attached; it joins
            // mDailyChart only inside the check below.
            DailyItemView itemView = (DailyItemView) LayoutInflater.from(context).inflate(R.layout.view_weather_daily_item, this, false);
            int maxTemp = WeatherFormatter.getInstance().getRoundedTemperature(day.getTemperatureMax());
            int minTemp = WeatherFormatter.getInstance().getRoundedTemperature(day.getTemperatureMin());

            itemView.setDate(simpleDateFormat.format(date));
            if (!Double.isNaN(day.getTemperatureMax()) && !Double.isNaN(day.getTemperatureMin())) {
                mDailyChart.addView(itemView);
                // The transparent drawable stays if the icon lookup throws, so one bad icon code
                // does not stop the remaining days from being bound; icons are always looked up in
                // the DARK theme.
                int iconResource = R.drawable.icon_transparent;
                String iconCode = day.getIconCode();
                ThemeMode iconTheme = ThemeMode.DARK;
                try {
                    PackType iconSet = AppSettings.getInstance().getIconPack();
                    iconResource = WeatherIconTables.getIcon(iconCode, iconSet, iconTheme);
                } catch (Exception ex) {
                    // keep the transparent placeholder icon
                }
                itemView.setWeatherIcon(iconResource);
                itemView.setPop(day);
                // Every item gets the same range start and size, so bar positions compare across
                // days; a range of 7 to 21 gives mRangeMin 7 and mRangeSize 14.
                itemView.mRangeMin = tempMinFinal;
                itemView.mRangeSize = tempMaxFinal - tempMinFinal;
                // When all shown days round to one temperature the size is 0, and the item then
                // gets no temperature text and no TempBarRunnable.
                if (itemView.mRangeSize != 0) {
                    itemView.mTempMax = maxTemp;
                    itemView.mTempMin = minTemp;
                    itemView.mTvTempMax.setText(maxTemp + UnitSymbols.DEGREE);
                    itemView.mTvTempMin.setText(minTemp + UnitSymbols.DEGREE);
                    // Posted to mViewTemp's queue instead of run now, so TempBarRunnable runs
                    // later on the UI thread, after this binding pass.
                    itemView.mViewTemp.post(new TempBarRunnable(itemView));
                }
            }
        }
    }
}
