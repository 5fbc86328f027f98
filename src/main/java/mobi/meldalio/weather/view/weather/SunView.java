/*
 * Sun card for the place. Sunrise and sunset come from today's reading; if either is missing and
 * the place has coordinates, both are computed for today in the place's zone. The card hides when
 * no valid pair remains; otherwise it shows both times, the day length and how far the day has
 * gone as a percentage on a progress bar.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.graphics.LocaleManager;
import app.util2.TimeFormat;

import geo.GeoPoint;
import suntimes.SunCalculator;

import java.util.Calendar;
import java.util.TimeZone;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * Today's sunrise and sunset at the place, the length of the day and how much of it has passed.
 * Times the source leaves out are worked out from the place's coordinates.
 */
public class SunView extends BaseView {

    private TextView tvSunrise;
    private TextView tvSunset;
    private TextView tvDayLength;
    private ProgressBar progressDay;

    public SunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.sunrise_sunset);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvSunrise = findViewById(R.id.tvSunrise);
        tvSunset = findViewById(R.id.tvSunset);
        tvDayLength = findViewById(R.id.tvDayLength);
        progressDay = findViewById(R.id.progressDay);
    }

    public void setWeatherData(Location2 place, WeatherData data) {
        String zone = place.resolveTimeZone();
        Reading today = getTodayReading(place, data);
        // No reading for today counts as missing times, which triggers the computed fallback.
        long sunrise = today != null ? today.getSunrise() : 0;
        long sunset = today != null ? today.getSunset() : 0;
        // Both times are replaced together, so a reading's sunrise is never paired with a computed
        // sunset.
        if ((sunrise <= 0 || sunset <= 0) && place.hasCoordinates()) {
            TimeZone timeZone = TimeZone.getTimeZone(zone);
            // The coordinates are passed as strings of the place's doubles.
            SunCalculator calculator = new SunCalculator(new GeoPoint(String.valueOf(place.getLatitude()), String.valueOf(place.getLongitude())), timeZone);
            Calendar day = Calendar.getInstance(timeZone);
            Calendar rise = calculator.getSunrise(day);
            Calendar set = calculator.getSunset(day);
            // Polar day or night has no sunrise or sunset.
            if (rise != null && set != null) {
                sunrise = rise.getTimeInMillis();
                sunset = set.getTimeInMillis();
            }
        }
        // Also hides when sunset is not after sunrise, which prevents a zero divisor below.
        if (sunrise <= 0 || sunset <= sunrise) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        tvSunrise.setText(TimeFormat.formatHourMinuteAmPm(sunrise, zone, LocaleManager.getInstance().getLocale()));
        tvSunset.setText(TimeFormat.formatHourMinuteAmPm(sunset, zone, LocaleManager.getInstance().getLocale()));
        // For example, sunrise 06:12 and sunset 18:47 are 755 minutes apart, shown as 12 hours and
        // 35 minutes.
        long minutes = (sunset - sunrise) / 60000;
        tvDayLength.setText(getContext().getString(R.string.day_length, minutes / 60, minutes % 60));
        long now = System.currentTimeMillis();
        // Before sunrise the value is negative and clamps to 0, after sunset it clamps to 100;
        // halfway through a 755-minute day it gives 50.
        int percent = (int) Math.max(0, Math.min(100, (now - sunrise) * 100 / (sunset - sunrise)));
        progressDay.setMax(100);
        progressDay.setProgress(percent);
    }
}
