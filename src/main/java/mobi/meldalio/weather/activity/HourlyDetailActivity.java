/*
 * Shows a place's hourly forecast from the WeatherData and Location2 that startWithWeather puts
 * into the intent. loadData reads both extras and closes the screen if either is missing. It then
 * walks the section's readings in their given order, adding a day header whenever the formatted
 * day changes and one inflated row per kept reading into the hourlyList container. Days and times
 * are formatted in the place's resolved time zone and the app's locale, so the grouping follows
 * the place rather than the device. If nothing was added, the no-data text is shown instead.
 */
package mobi.meldalio.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;
import app.common.WeatherIconTables;
import app.graphics.LocaleManager;
import app.util2.TimeFormat;
import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * The hourly forecast of a place from the current hour on, one row an hour: time, icon,
 * temperature, summary, chance of precipitation and wind. A day line starts each new day.
 */
public class HourlyDetailActivity extends BaseActivity {

    /**
     * The extra keys must match the ones loadData reads. A null data or place makes the opened
     * screen finish itself at once.
     */
    public static void startWithWeather(Activity activity, WeatherData data, Location2 place) {
        Intent intent = new Intent(activity, HourlyDetailActivity.class);
        intent.putExtra("extra_weather", data);
        intent.putExtra("extra_placeinfo", place);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hourly_detail_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.hourly_forecast;
    }

    @Override
    protected void loadData() {
        WeatherData data = getIntent().getParcelableExtra("extra_weather");
        Location2 place = getIntent().getParcelableExtra("extra_placeinfo");
        if (data == null || place == null) {
            finish();
            return;
        }
        mToolbar.setSubtitle(place.getCityName());
        LinearLayout list = findViewById(R.id.hourlyList);
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        String zone = place.resolveTimeZone();
        // A missing section or reading list counts as empty, which leaves only the no-data text
        // visible.
        ArrayList<Reading> hours = data.getSection() != null && data.getSection().getReadings() != null
                ? data.getSection().getReadings() : new ArrayList<Reading>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Timestamps are compared in milliseconds, and the cutoff is one hour before now, so the
        // hour under way is kept: at 14:20 a reading stamped 13:30 stays (13:30 is after 13:20)
        // and one stamped 13:00 is skipped.
        long from = System.currentTimeMillis() - 60 * 60 * 1000;
        // Starts as null so the first kept reading always gets a day header.
        String lastDay = null;
        for (Reading hour : hours) {
            // Hours that ended before now are left out.
            if (hour.getTimestamp() < from) {
                continue;
            }
            String day = TimeFormat.formatDayAndMonth(hour.getTimestamp(), zone, LocaleManager.getInstance().getLocale());
            // Days are compared by their formatted text against the previous row only, so readings
            // must come in time order or a day header would be repeated.
            if (!day.equals(lastDay)) {
                TextView header = (TextView) inflater.inflate(R.layout.hourly_day_header, list, false);
                header.setText(day);
                list.addView(header);
                lastDay = day;
            }
            View row = inflater.inflate(R.layout.hourly_item, list, false);
            ((TextView) row.findViewById(R.id.tvHour)).setText(
                    TimeFormat.formatTimeWithAmPm(hour.getTimestamp(), zone, LocaleManager.getInstance().getLocale()));
            ((ImageView) row.findViewById(R.id.ivIcon)).setImageResource(
                    WeatherIconTables.getCurrentIcon(hour.getIconCode(), AppSettings.getInstance().getTheme()));
            // The temperature is kept in feelsLike and the wind speed in humidity.
            ((TextView) row.findViewById(R.id.tvTemp)).setText(formatter.getTemperatureValueText(hour.getTemperature()));
            ((TextView) row.findViewById(R.id.tvSummary)).setText(hour.getSummaryDay());
            ((TextView) row.findViewById(R.id.tvPop)).setText(formatter.getPrecipitationText(hour));
            ((TextView) row.findViewById(R.id.tvWind)).setText(formatter.getWindSpeedText(hour.getHumidity()));
            list.addView(row);
        }
        // The child count includes headers, but a header is only ever added together with a row,
        // so zero means no reading was kept.
        findViewById(R.id.tvNoData).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
