/*
 * Binds the top card from a WeatherData. The place name is always set. The rest needs a current
 * reading: icon, temperature, condition and feels-like come from it. High/low and the day summary
 * come from today's daily reading, or tomorrow's when today is absent. setColorPalette and the
 * click listener act on the outer conditions view, not the whole card.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.common.WeatherIconTables;
import app.util2.TimeFormat;
import app.util2.WeatherMath;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * Current conditions at the top of the page: place name, icon, temperature, condition, today's
 * high and low, the feels-like value and the day's outlook.
 */
public class ConditionsView extends BaseView {

    private View viewConditions;
    private TextView tvPlace;
    private TextView tvCurrentTemp;
    private ImageView ivWeatherIcon;
    private TextView tvCondition;
    private TextView tvMaxMin;
    private TextView tvFeelsLike;
    private TextView tvDaySummary;

    public ConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewConditions = findViewById(R.id.viewConditions);
        tvPlace = findViewById(R.id.tvPlace);
        tvCurrentTemp = findViewById(R.id.tvCurrentTemp);
        ivWeatherIcon = findViewById(R.id.ivWeatherIcon);
        tvCondition = findViewById(R.id.tvCondition);
        tvMaxMin = findViewById(R.id.tvMaxMin);
        tvFeelsLike = findViewById(R.id.tvFeelsLike);
        tvDaySummary = findViewById(R.id.tvDaySummary);
    }

    public TextView getTvCurrentTemp() {
        return tvCurrentTemp;
    }

    public void setMyOnClickListener(OnClickListener listener) {
        viewConditions.setOnClickListener(listener);
    }

    /** Tints the card with the colour taken from the header photo. */
    public void setColorPalette(int color) {
        viewConditions.setBackgroundColor(color);
    }

    public void setConditionsData(Location2 place, WeatherData data) {
        // Set before the data check, so the name shows even while weather is missing.
        tvPlace.setText(place.getCityName());
        Reading current = getCurrentReading(data);
        // Without a current reading every other view keeps its previous text.
        if (current == null) {
            return;
        }
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        // The icon depends on both the reading's code and the theme chosen in settings.
        ivWeatherIcon.setImageResource(WeatherIconTables.getCurrentIcon(current.getIconCode(), AppSettings.getInstance().getTheme()));
        tvCurrentTemp.setText(formatter.getTemperatureValueText(current.getTemperature()));
        tvCondition.setText(WeatherMath.capitalize(current.getSummaryDay()));
        tvFeelsLike.setText(formatter.getFeelsLikeSafe(getContext(), data.getProvider(), current));

        Reading today = null;
        Reading tomorrow = null;
        // Today ends as the last day matching today in the place's zone; tomorrow is the first
        // match for the next day.
        for (Reading day : getDailyReadings(data)) {
            if (TimeFormat.isSameDay(place.resolveTimeZone(), day.getTimestamp())) {
                today = day;
            } else if (tomorrow == null && TimeFormat.isNextDay(place.resolveTimeZone(), day.getTimestamp())) {
                tomorrow = day;
            }
        }
        Reading highLow = today != null ? today : tomorrow;
        if (highLow != null) {
            // The high/low line uses getCloudCover as the first value and getDewPoint as the
            // second, separated by " / ".
            tvMaxMin.setText(formatter.getTemperatureValueText(highLow.getCloudCover()) + " / " + formatter.getTemperatureValueText(highLow.getDewPoint()));
            // Both days are passed on, so the summary may be built with today null and only
            // tomorrow set.
            tvDaySummary.setText(formatter.getDayTitle(getContext(), place, today, tomorrow, data.getProvider()));
        } else {
            tvMaxMin.setText("");
            tvDaySummary.setText("");
        }
    }
}
