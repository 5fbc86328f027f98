/*
 * Shows the current reading's wind figures and drives two rotations: the arrow gets a fixed angle
 * on each setWeatherData, and the turbine gets an endless linear animator whose period depends on
 * the speed. setWeatherData builds a new animator on every call but starts it only while the
 * resumed flag is set. onResume and onPause flip that flag and start, resume or pause the
 * animator, so data can arrive before or after the page is shown. Without a current reading the
 * whole view is hidden.
 */
package mobi.meldalio.weather.view.weather;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import app.alerts.WeatherFormatter;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * Current wind: speed, direction (with an arrow turned the way the wind blows), gusts, and a
 * turbine that turns faster the stronger the wind; it turns only while the page is shown.
 */
public class WindView extends BaseView {

    private TextView tvWindSpeed;
    private TextView tvWindDirection;
    private TextView tvWindGust;
    private View ivWindDirection;
    private View ivTurbine;
    private ObjectAnimator turbineAnimator;
    /**
     * True between onResume and onPause; setWeatherData reads it to decide whether a new animator
     * may start at once or must wait for onResume.
     */
    private boolean resumed;

    public WindView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.wind);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvWindSpeed = findViewById(R.id.tvWindSpeed);
        tvWindDirection = findViewById(R.id.tvWindDirection);
        tvWindGust = findViewById(R.id.tvWindGust);
        ivWindDirection = findViewById(R.id.ivWindDirection);
        ivTurbine = findViewById(R.id.ivTurbine);
    }

    public void setWeatherData(Location2 place, WeatherData data) {
        Reading current = getCurrentReading(data);
        if (current == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        double speed = current.getHumidity();
        tvWindSpeed.setText(formatter.getWindSpeedText(speed));
        tvWindDirection.setText(formatter.getWindDirectionText(getContext(), current));
        tvWindGust.setText(formatter.getWindSpeedText(current.getUvIndex()));
        double degrees = current.getVisibility();
        // With no degree value the angle comes from the reading's cardinal point instead; if that
        // is NaN too, the arrow is set to 0.
        if (Double.isNaN(degrees)) {
            degrees = WeatherFormatter.cardinalToDegrees(current);
        }
        ivWindDirection.setRotation(Double.isNaN(degrees) ? 0 : (float) degrees);

        // The previous animator is cancelled and dropped before a new one is built, so two
        // animators never turn the same view.
        if (turbineAnimator != null) {
            turbineAnimator.cancel();
            turbineAnimator = null;
        }
        // Zero, negative or NaN speed leaves turbineAnimator null, so onResume has nothing to
        // start. For example 2.5 m/s gives 4000 / 2.5 = 1600 ms a turn, and 0.5 m/s is raised to 1
        // and gives 4000 ms.
        if (!Double.isNaN(speed) && speed > 0) {
            // One turn takes 4 s at 1 m/s and 0.4 s from 10 m/s on.
            long duration = Math.round(4000 / Math.min(10, Math.max(1, speed)));
            turbineAnimator = ObjectAnimator.ofFloat(ivTurbine, View.ROTATION, 0f, 360f);
            turbineAnimator.setDuration(duration);
            // Repeating 0° to 360° forever with a linear interpolator gives an even spin with no
            // slowdown where one turn meets the next.
            turbineAnimator.setRepeatCount(ValueAnimator.INFINITE);
            turbineAnimator.setInterpolator(new LinearInterpolator());
            // Before the page is shown the animator is only built; onResume starts it later.
            if (resumed) {
                turbineAnimator.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (turbineAnimator != null) {
            // A paused animator resumes where it stopped; one built while the page was hidden has
            // never started and is started instead.
            if (turbineAnimator.isPaused()) {
                turbineAnimator.resume();
            } else if (!turbineAnimator.isStarted()) {
                turbineAnimator.start();
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing instead of cancelling keeps the turbine's angle, so onResume continues from it.
        resumed = false;
        if (turbineAnimator != null) {
            turbineAnimator.pause();
        }
        super.onPause();
    }
}
