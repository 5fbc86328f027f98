/*
 * A square View draws the moon's lit shape and picks a phase name from an eight-entry string
 * array. setCalendar builds a MoonPhaseCalculator from the given Calendar, stores a name chosen by
 * its own epact arithmetic, and invalidates. onDraw reads the calculator's signed illumination,
 * where negative values are handled as waning. It fills a disc, covers one half with the
 * background colour, and draws an oval whose width follows the phase. It finishes with an outline.
 * getMoonPhase and getPhaseNameRes need setCalendar first, while onDraw draws nothing until then.
 */
package mobi.meldalio.weather.wearos.view.moon;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.graphics.DeviceUtils;
import astronomy.MoonPhaseCalculator;

import java.util.Calendar;

import mobi.meldalio.weather.R;

public class Moon extends View {

    /**
     * Null until setCalendar runs; getMoonPhase dereferences it without a check, while onDraw
     * tests it first.
     */
    public MoonPhaseCalculator moonModel;
    public String[] phaseNames;
    public int moonColor, moonBackgroundColor;
    /**
     * Holds the canvas passed to the most recent onDraw call.
     */
    public Canvas canvas;
    public String phaseName;

    public Moon(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar.getInstance();
        // Both colours stay transparent until the setters are called.
        moonColor = android.graphics.Color.TRANSPARENT;
        moonBackgroundColor = android.graphics.Color.TRANSPARENT;
        // setCalendar indexes this array with values 0 to 7, so it needs at least eight entries.
        phaseNames = getResources().getStringArray(R.array.moon);
    }

    /**
     * onDraw passes this value to ContextCompat.getColor, so it is read as a colour resource id,
     * while moonColor goes straight to Paint.setColor.
     */
    public int getMoonBackgroundColor() {
        return moonBackgroundColor;
    }

    public int getMoonColor() {
        return moonColor;
    }

    public double getMoonPhase() {
        return moonModel.calculateIllumination();
    }

    public int getPhaseNameRes() {
        double phase = getMoonPhase();

        // Bands are on a percentage scale: |phase| ≤ 1 is new, ≥ 99 is full, below 49 is crescent,
        // 49 to 50 is quarter, and anything else is gibbous; for example, 75 gives waxing gibbous.
        if (-1 <= phase && phase <= 1) return R.string.moon_new_moon;
        if (phase <= -99 || phase >= 99) return R.string.moon_full;
        // A negative value selects the waning names, and its magnitude then goes through the same
        // bands, so -30 gives waning crescent.
        if (phase < 0) {
            phase = Math.abs(phase);
            if (phase < 49) return R.string.moon_waning_crescent;
            if (49 <= phase && phase <= 50) return R.string.moon_last_quarter;
            return R.string.moon_waning_gibbous;
        } else {
            if (phase < 49) return R.string.moon_waxing_crescent;
            if (49 <= phase && phase <= 50) return R.string.moon_first_quarter;
            return R.string.moon_waxing_gibbous;
        }

    }

    public String getPhaseString() {
        return phaseName;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        int w = getWidth();
        int h = getHeight();

        if (moonModel != null) {
            double phase = moonModel.calculateIllumination();

            // Scales the percentage to a fraction, so 25 becomes 0.25.
            phase = phase / 100;
            Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintStroke.setStyle(Paint.Style.STROKE);
            paintStroke.setColor(moonColor);
            paintStroke.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 1));

            Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintText.setColor(moonColor);
            paintText.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
            int centerX = w / 2;
            int centerY = h / 2;
            float radius = (float) (Math.min(centerX, centerY) * 0.95);

            // At zero no lit disc is drawn, and the shape that follows paints the whole disc in
            // the background colour.
            if (phase != 0) {
                this.canvas.drawCircle(centerX, centerY, radius, paintText);
            }

            // Waxing: the left half is covered, leaving light on the right.
            if (phase > 0) {
                if (phase <= 0.5) {
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(ContextCompat.getColor(getContext(), getMoonBackgroundColor()));
                    p.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
                    // The cover rectangle reaches 8 px past the disc's top and bottom.
                    this.canvas.drawRect(0, centerY - radius - 8, centerX, centerY + radius + 8, p);
                    final RectF oval = new RectF();
                    // With radius 100 and phase 0.25, the oval spans centerX-50 to centerX+50 in
                    // the background colour, which carves the right half down to a crescent.
                    oval.set((float) (centerX - radius + 2 * radius * phase), centerY - radius - 8,
                            (float) (centerX + radius - 2 * radius * phase), centerY + radius + 8);

                    this.canvas.drawOval(oval, p);
                } else {
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(ContextCompat.getColor(getContext(), getMoonBackgroundColor()));
                    p.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

                    Paint pt = new Paint();
                    pt.setColor(moonColor);
                    pt.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
                    this.canvas.drawRect(0, centerY - radius - 8, centerX, centerY + radius + 8, p);

                    final RectF oval = new RectF();
                    // Above 0.5 the left edge is smaller than the right; phase 0.75 gives
                    // centerX-50 to centerX+50, and painting that oval in moonColor relights the
                    // middle into a gibbous shape.
                    oval.set((float) (centerX + radius - 2 * radius * phase), centerY - radius,
                            (float) (centerX - radius + 2 * radius * phase), centerY + radius);

                    this.canvas.drawOval(oval, pt);
                }
            } else {
                // Waning mirrors the waxing branches, covering the right half instead of the left.
                if (phase < -0.5) {
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(ContextCompat.getColor(getContext(), getMoonBackgroundColor()));
                    p.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

                    Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
                    pt.setColor(moonColor);
                    pt.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

                    this.canvas.drawRect(centerX, centerY - radius - 8, w, centerY + radius + 8, p);
                    final RectF oval = new RectF();
                    oval.set((float) (centerX + radius - 2 * radius * Math.abs(phase)), centerY - radius,
                            (float) (centerX - radius + 2 * radius * Math.abs(phase)), centerY + radius);

                    this.canvas.drawOval(oval, pt);
                } else {
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(ContextCompat.getColor(getContext(), getMoonBackgroundColor()));
                    p.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
                    this.canvas.drawRect(centerX, centerY - radius - 8, w, centerY + radius + 8, p);

                    final RectF oval = new RectF();
                    oval.set((float) (centerX - radius + 2 * radius * Math.abs(phase)), centerY - radius - 8,
                            (float) (centerX + radius - 2 * radius * Math.abs(phase)), centerY + radius + 8);

                    this.canvas.drawOval(oval, p);
                }
            }

            // The outline is drawn last so it stays visible over the covering shapes.
            this.canvas.drawCircle(centerX, centerY, radius, paintStroke);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec,
                                int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Forces a square of the smaller side; for example, 300×200 becomes 200×200.
        int minimum = Math.min(w, h);
        setMeasuredDimension(minimum, minimum);
    }

    public void setCalendar(Calendar calendar) {
        moonModel = new MoonPhaseCalculator(calendar);

        String[] n = phaseNames;
        // offsets of each month within the year, indexed by month number
        int[] DAYS = {-1, -1, 30, 58, 89, 119, 150, 180, 211, 241, 272, 303, 333};
        int day;
        double diff;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int d1 = calendar.get(Calendar.DAY_OF_MONTH);
        int d2 = calendar.get(Calendar.HOUR);
        int d3 = calendar.get(Calendar.MINUTE);
        int d4 = calendar.get(Calendar.SECOND);
        // The hour, minute and second terms use int division.
        diff = (d1 + (d2 / 24) + (d3 / 1440) + (d4 / 86400));
        if (month < 0 || month > 12)
            month = 0;
        // For example, 10 March in a common year gives 10 + 30 = 40.
        diff += DAYS[month];
        // A year divisible by 100 is a leap year only if it is also divisible by 400.
        boolean leapYear = (year % 4 == 0 && (year % 400 == 0 ||
                year % 100 != 0));
        if (month > 2 && leapYear) {
            diff++;
        }
        // c: century, g: position in the 19-year lunar cycle, e: epact
        int c = year / 100 + 1, g = year % 19 + 1;
        int x = (c * 8 + 5) / 25 - (c * 3 / 4 - 12) - 5 + (g * 11 + 20);
        int e = x % 30;
        // Brings e into the range 1 to 30.
        if (e <= 0) {
            e = e + 30;
        }
        if (((e == 25) && (g > 11)) || (e == 24))
            e++;
        // The % 177 step gives 0 to 176, and dividing by 22 gives 0 to 8; & 7 then folds 8 to 0,
        // so the index is always 0 to 7. For example, diff + e = 20 gives 131, which yields 5.
        day = ((((int) diff) + e) * 6 + 11) % 177 / 22 & 7;
        phaseName = n[day];

        // Requests a redraw so onDraw uses the new calculator.
        invalidate();
    }

    /**
     * Each setter invalidates, so the view redraws with the new colour.
     */
    public void setMoonBackgroundColor(int moonBackgroundColor) {
        this.moonBackgroundColor = moonBackgroundColor;
        invalidate();
    }

    public void setMoonColor(int moonColor) {
        this.moonColor = moonColor;
        invalidate();
    }
}
