/*
 * An image view whose icon drawables can be started and stopped when they implement Animatable.
 * Icons that do not animate ignore pause and resume.
 */
package mobi.meldalio.weatherapi.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A weather icon. Icons that animate start when set; the list pauses and resumes them as rows
 * leave and enter the screen.
 */
public class WeatherIconView extends AppCompatImageView {

    /**
     * True by default, so setWeatherIcon starts the animation unless setAuto(false) was called
     * first.
     */
    private boolean auto = true;

    public WeatherIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWeatherIcon(int drawableRes) {
        // The new drawable is set first, so resume acts on the icon just set.
        setImageResource(drawableRes);
        if (auto) {
            resumeAnimation();
        }
    }

    /** Whether a newly set icon starts animating by itself. */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public void pauseAnimation() {
        Drawable d = getDrawable();
        // Only Animatable drawables respond; a plain bitmap or a null drawable makes this a no-op.
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
    }

    public void resumeAnimation() {
        Drawable d = getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }
}
