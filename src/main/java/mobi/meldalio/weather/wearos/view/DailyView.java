package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.BindView;

import f5.IconMapper;
import f5.IconSet;
import f5.IconTheme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import b5.LocaleHelper;

import mobi.meldalio.weather.R;

import n5.AdapterContext;
import n5.Forecast;
import n5.Weather;

import p5.DegreeSymbols;

import x4.UnitConverter;

/**
 * Weather-app view listing up to seven daily forecasts, each with a temperature bar scaled to the
 * shared min/max across the shown days.
 */
public class DailyView extends BaseView {

    @BindView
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
     * Clears the chart first so a rebind never stacks rows; returns with an empty chart when there
     * is no daily data.
     */
    public final void bindDaily(AdapterContext location, Weather weather) {
        mDailyChart.removeAllViews();
        if (weather.daily == null || weather.daily.forecasts == null
                || weather.daily.forecasts.size() == 0) {
            return;
        }

        // Only days with both a max and a min temperature are kept, so every later index refers to
        // a day with usable temperatures.
        ArrayList<Forecast> dailies = new ArrayList<>();
        for (int i = 0; i < weather.daily.forecasts.size(); i++) {
            Forecast daily = weather.daily.forecasts.get(i);
            if (!Double.isNaN(daily.tempMax) && !Double.isNaN(daily.tempMin)) {
                dailies.add(daily);
            }
        }

        new TextPaint();

        // Caps the chart at seven rows; fewer when the filtered list is shorter.
        int NUM = Math.min(7, dailies.size());

        // Reads index 1, so at least two days must pass the filter; with only one, this throws
        // IndexOutOfBoundsException.
        Forecast firstDay = dailies.get(1);
        int tempMax = UnitConverter.getInstance().getTempValue(firstDay.tempMax);
        int tempMin = UnitConverter.getInstance().getTempValue(firstDay.tempMin);

        // Seeds the overall range with the ordered pair from that day, so a swapped max/min still
        // gives a valid range.
        int tempMaxFinal = Math.max(tempMax, tempMin);
        int tempMinFinal = Math.min(tempMax, tempMin);

        for (int i = 0; i < NUM; i++) {
            Forecast day = dailies.get(i);
            if (!Double.isNaN(day.tempMax)) {
                tempMax = UnitConverter.getInstance().getTempValue(day.tempMax);
            }
            if (!Double.isNaN(day.tempMin)) {
                tempMin = UnitConverter.getInstance().getTempValue(day.tempMin);
            }
            // Widens the shared range with each shown day; e.g. days 20/12 and 25/15 give min 12
            // and max 25, a range size of 13.
            tempMaxFinal = Math.max(Math.max(tempMax, tempMin), tempMaxFinal);
            tempMinFinal = Math.min(Math.min(tempMax, tempMin), tempMinFinal);
        }

        for (int i = 0; i < NUM; i++) {
            Forecast day = dailies.get(i);
            long date = day.time;
            // Forecast time is in seconds; SimpleDateFormat needs milliseconds.
            date *= 1000;

            final String timeZone = location.getTimeZoneId();
            Locale locale = LocaleHelper.instance.getLocale();
            // Falls back to the device locale when the app has none set.
            if (locale == null) locale = Locale.getDefault();
            // "EE" gives the short weekday name, shown in the location's time zone rather than the
            // device's.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE", locale);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            // Inflated without attaching; it is added to the chart only if both temperatures are
            // present.
            DailyItemView itemView = (DailyItemView) LayoutInflater.from(context).inflate(R.layout.view_weather_daily_item, this, false);
            int maxTemp = UnitConverter.getInstance().getTempValue(day.tempMax);
            int minTemp = UnitConverter.getInstance().getTempValue(day.tempMin);

            itemView.setDate(simpleDateFormat.format(date));
            if (!Double.isNaN(day.tempMax) && !Double.isNaN(day.tempMin)) {
                mDailyChart.addView(itemView);
                int iconResource = R.drawable.icon_transparent;
                String iconCode = day.iconCode;
                IconTheme iconTheme = IconTheme.DARK;
                // Any failure while resolving the icon leaves the transparent placeholder.
                try {
                    String iconSet = IconSet.getInstance().current;
                    iconResource = IconMapper.getIconResource(iconCode, iconSet, iconTheme);
                } catch (Exception ex) {
                    // keep the transparent placeholder icon
                }
                itemView.setWeatherIcon(iconResource);
                itemView.setPop(day);
                itemView.mRangeMin = tempMinFinal;
                itemView.mRangeSize = tempMaxFinal - tempMinFinal;
                // A zero range size, when every shown day has the same min and max, leaves the
                // temperatures and bar unset so the bar is never scaled by zero.
                if (itemView.mRangeSize != 0) {
                    itemView.mTempMax = maxTemp;
                    itemView.mTempMin = minTemp;
                    itemView.mTvTempMax.setText(maxTemp + DegreeSymbols.DEGREE);
                    itemView.mTvTempMin.setText(minTemp + DegreeSymbols.DEGREE);
                    // Posted so the bar is laid out after the view has been measured.
                    itemView.mViewTemp.post(new TempBarRunnable(itemView));
                }
            }
        }
    }
}
