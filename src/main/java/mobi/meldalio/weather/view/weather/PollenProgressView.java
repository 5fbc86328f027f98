/*
 * Draws a ring gauge: a full circle in the divider colour, with an arc in the air_1 colour on top
 * that starts at twelve o'clock and sweeps clockwise by progress degrees. progress is read only in
 * onDraw, so a change needs invalidate() before it shows.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import mobi.meldalio.weather.R;

public class PollenProgressView extends View {
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();
    /**
     * Sweep angle in degrees, not a percentage. For example, 180 fills half the ring, and zero or
     * a negative value draws no arc.
     */
    public float progress;

    public PollenProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 5f * getResources().getDisplayMetrics().density;

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        TypedValue value = new TypedValue();
        // Uses the theme's colorDivider resource when the attribute resolves, otherwise
        // R.color.divider.
        trackPaint.setColor(getContext().getTheme().resolveAttribute(R.attr.colorDivider, value, true)
                ? getContext().getColor(value.resourceId) : getContext().getColor(R.color.divider));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getContext().getColor(R.color.air_1));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke so the stroke stays inside the view. For example, a 5
        // dp stroke at density 3 is 15 px, giving a 7.5 px inset.
        float inset = trackPaint.getStrokeWidth() / 2f;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcBounds, trackPaint);
        if (progress > 0) {
            // -90 degrees starts the arc at the top, and a positive sweep runs clockwise.
            canvas.drawArc(arcBounds, -90f, progress, false, progressPaint);
        }
    }
}
