/*
 * Moon card computed on the device rather than taken from the forecast: a phase calculator is
 * built for the current instant in the place's time zone. The phase index picks a name from a
 * string array, and the illumination is shown as a whole number. The forecast data passed in is
 * not read.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import astronomy.MoonPhaseCalculator;

import java.util.Calendar;
import java.util.TimeZone;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * Tonight's moon at the place: the phase and how much of the disc is lit.
 */
public class MoonView extends BaseView {

    private TextView tvMoonPhase;
    private TextView tvMoonIllumination;

    public MoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.moon);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvMoonPhase = findViewById(R.id.tvMoonPhase);
        tvMoonIllumination = findViewById(R.id.tvMoonIllumination);
    }

    public void setWeatherData(Location2 place, WeatherData data) {
        // Calendar.getInstance takes the current time, so the card shows the moon at the moment of
        // the call, in the place's zone.
        MoonPhaseCalculator calculator = new MoonPhaseCalculator(Calendar.getInstance(TimeZone.getTimeZone(place.resolveTimeZone())));
        // The sign only tells waxing from waning.
        double illumination = Math.abs(calculator.calculateIllumination());
        String[] phases = getResources().getStringArray(R.array.moon_phases);
        // The modulo keeps the index inside the array: with 8 names, index 8 wraps to 0.
        tvMoonPhase.setText(phases[calculator.getPhaseIndex() % phases.length]);
        // The illumination is rounded to a whole number before it is put into the formatted
        // string.
        tvMoonIllumination.setText(getContext().getString(R.string.moon_illumination, Math.round(illumination)));
    }
}
