/*
 * The daily forecast screen, started through startWithWeather with the weather data and the place
 * as intent extras. loadData finds the first reading that falls on today in the place's time zone.
 * It then inflates one row for each day from there on into a plain LinearLayout and shows the
 * no-data text when no row was added.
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
 * The daily forecast of a place, one row a day from today on: weekday and date, icon, summary,
 * chance of precipitation, high and low.
 */
public class DailyActivity extends BaseActivity {

    public static void startWithWeather(Activity activity, WeatherData data, Location2 place) {
        Intent intent = new Intent(activity, DailyActivity.class);
        intent.putExtra("extra_weather", data);
        intent.putExtra("extra_placeinfo", place);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.daily_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.daily_forecast;
    }

    @Override
    protected void loadData() {
        WeatherData data = getIntent().getParcelableExtra("extra_weather");
        Location2 place = getIntent().getParcelableExtra("extra_placeinfo");
        // Both extras are needed; without either, the screen finishes at once.
        if (data == null || place == null) {
            finish();
            return;
        }
        mToolbar.setSubtitle(place.getCityName());
        LinearLayout list = findViewById(R.id.dailyList);
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        String zone = place.resolveTimeZone();
        // A missing forecast or reading list is treated as empty.
        ArrayList<Reading> days = data.getForecast() != null && data.getForecast().getReadings() != null
                ? data.getForecast().getReadings() : new ArrayList<Reading>();
        // Days before today at the place are left out.
        int start = 0;
        // When no reading falls on today, start stays 0 and every day is listed, past days
        // included.
        for (int i = 0; i < days.size(); i++) {
            if (TimeFormat.isSameDay(zone, days.get(i).getTimestamp())) {
                start = i;
                break;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // All rows are inflated up front into a LinearLayout, with no recycling.
        for (int i = start; i < days.size(); i++) {
            Reading day = days.get(i);
            View row = inflater.inflate(R.layout.daily_item, list, false);
            ((TextView) row.findViewById(R.id.tvDay)).setText(
                    TimeFormat.formatDayAndMonth(day.getTimestamp(), zone, LocaleManager.getInstance().getLocale()));
            ((ImageView) row.findViewById(R.id.ivIcon)).setImageResource(
                    WeatherIconTables.getCurrentIcon(day.getIconCode(), AppSettings.getInstance().getTheme()));
            ((TextView) row.findViewById(R.id.tvSummary)).setText(day.getSummaryDay());
            ((TextView) row.findViewById(R.id.tvPop)).setText(formatter.getPrecipitationText(day));
            // A day's high is kept in cloudCover and its low in dewPoint.
            ((TextView) row.findViewById(R.id.tvMax)).setText(formatter.getTemperatureValueText(day.getCloudCover()));
            ((TextView) row.findViewById(R.id.tvMin)).setText(formatter.getTemperatureValueText(day.getDewPoint()));
            list.addView(row);
        }
        // Rows are missing only when the forecast list is empty, because start is always a valid
        // index whenever the list has entries.
        findViewById(R.id.tvNoData).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
