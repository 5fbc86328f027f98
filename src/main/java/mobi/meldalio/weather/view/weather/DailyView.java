package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.common.WeatherIconTables;
import app.graphics.LocaleManager;
import app.util2.TimeFormat;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * The coming days, one row each from today on: weekday, icon, chance of precipitation, high and
 * low.
 */
public class DailyView extends BaseView {

    private static final int MAX_DAYS = 10;

    private LinearLayout dailyList;

    public DailyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.daily);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dailyList = findViewById(R.id.dailyList);
    }

    public void setWeatherData(Location2 place, WeatherData data) {
        dailyList.removeAllViews();
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        String zone = place.resolveTimeZone();
        ArrayList<Reading> days = getDailyReadings(data);
        // Days before today at the place are left out.
        int start = 0;
        for (int i = 0; i < days.size(); i++) {
            if (TimeFormat.isSameDay(zone, days.get(i).getTimestamp())) {
                start = i;
                break;
            }
        }
        for (int i = start; i < days.size() && i < start + MAX_DAYS; i++) {
            Reading day = days.get(i);
            View row = inflater.inflate(R.layout.weather_daily_item, dailyList, false);
            ((TextView) row.findViewById(R.id.tvDay)).setText(TimeFormat.formatDayOfWeek(day.getTimestamp(), zone, LocaleManager.getInstance().getLocale()));
            ((ImageView) row.findViewById(R.id.ivIcon)).setImageResource(WeatherIconTables.getCurrentPackIconRes(day.getIconCode(), AppSettings.getInstance().getTheme()));
            ((TextView) row.findViewById(R.id.tvPop)).setText(formatter.getPrecipitationText(day));
            ((TextView) row.findViewById(R.id.tvMax)).setText(formatter.getTemperatureValueText(day.getCloudCover()));
            ((TextView) row.findViewById(R.id.tvMin)).setText(formatter.getTemperatureValueText(day.getDewPoint()));
            dailyList.addView(row);
        }
        setVisibility(dailyList.getChildCount() > 0 ? VISIBLE : GONE);
    }
}
