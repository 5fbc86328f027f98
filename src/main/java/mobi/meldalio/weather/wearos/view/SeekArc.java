/*
 * Custom view that draws a half-circle arc with a progress segment, a thumb drawable, bitmaps at
 * both arc ends and time labels under them, and moves the progress when the user drags a finger.
 * The constructor reads the styled attributes, clamps progress, sweep and start angle, and builds
 * the paints. onMeasure then sets the arc rectangle, radius, centre and thumb offsets, which
 * onDraw and the touch code both read. A touch is turned into an angle about the centre and then
 * into a progress value; updateProgress stores it, recomputes the thumb offsets and redraws.
 * Nothing is drawn while sunriseTime is empty, and when clockwise is false the drawing is mirrored
 * horizontally.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.graphics.DeviceUtils;
import mobi.meldalio.weather.R;

public class SeekArc extends View {
    /**
     * Sentinel that updateProgressFromTouch produces for touches that map outside 0..max;
     * updateProgress ignores it.
     */
    private static final int INVALID_PROGRESS_VALUE = -1;
    /**
     * Default colour for arcStrokePaint; setArcStrokeColor replaces it on the paint.
     */
    private static final int DEFAULT_STROKE_COLOR = 0x4D979797;
    public int max = 100;
    public int progress = 0;
    public int progressWidth = 4;
    public int arcWidth = 2;
    public int startAngle = 0;
    public int sweepAngle = 360;
    public int rotation = 0;
    public boolean roundedEdges = false;
    public boolean touchInSide = true;
    public boolean clockwise = false;
    public boolean enabled = true;
    public int arcRadius = 0;
    /**
     * Degrees of the arc covered by progress, equal to progress / max * sweepAngle. For example,
     * progress 25 with max 100 and sweepAngle 360 gives 90.
     */
    public float progressSweep = 0;
    /**
     * Thumb offsets from the view centre. onDraw subtracts them from translateX and translateY to
     * place the thumb.
     */
    public int thumbXPos;
    public int thumbYPos;
    /**
     * Touches closer to the centre than this distance are ignored; the value is set in
     * setTouchInSide.
     */
    public float touchRadius;
    /**
     * While this is null or empty, onDraw returns at once and draws nothing.
     */
    public String sunriseTime;
    public String sunsetTime;
    public int arcStrokeColor;
    public Paint arcStrokePaint;
    public int progressColor;
    public Paint progressPaint;
    public int arcFillColor;
    public Paint fillPaint;
    public Paint bottomLinePaint;
    public Paint textPaint;
    public Drawable thumb;
    public Bitmap sunrisePoint;
    /**
     * View centre in pixels, set in onMeasure. The touch code measures angles and distances from
     * this point.
     */
    public int translateX;
    public int translateY;
    public final boolean showThumb = true;
    public final RectF arcRect = new RectF();

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);

        getResources();
        // Used only to turn the default progressWidth from dp into pixels.
        float density = context.getResources().getDisplayMetrics().density;

        arcStrokeColor = DEFAULT_STROKE_COLOR;
        progressColor = ContextCompat.getColor(getContext(), R.color.sunriseProgress);
        arcFillColor = ContextCompat.getColor(getContext(), android.R.color.transparent);

        thumb = getThumb();

        sunrisePoint = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sunrise_point);

        // convert the dp to pixels
        progressWidth = (int) (progressWidth * density);

        if (attrs != null) {
            // Attribute initialization
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc,
                    R.attr.seekArcStyle, 0);
            // A thumb given in the layout attributes replaces the default sun drawable.
            Drawable thumb = a.getDrawable(R.styleable.SeekArc_thumb);
            if (thumb != null) {
                this.thumb = thumb;
            }

            // Centres the thumb's bounds on the origin, so translating the canvas to the thumb
            // position draws it centred there. This happens only when attrs is non-null.
            int thumbHalfHeight = this.thumb.getIntrinsicHeight() / 2;
            int thumbHalfWidth = this.thumb.getIntrinsicWidth() / 2;
            this.thumb.setBounds(-thumbHalfWidth, -thumbHalfHeight, thumbHalfWidth, thumbHalfHeight);

            max = a.getInteger(R.styleable.SeekArc_max, max);
            progress = a.getInteger(R.styleable.SeekArc_progress, progress);
            progressWidth = (int) a.getDimension(R.styleable.SeekArc_progressWidth, progressWidth);
            arcWidth = (int) a.getDimension(R.styleable.SeekArc_arcWidth, arcWidth);
            startAngle = a.getInt(R.styleable.SeekArc_startAngle, startAngle);
            sweepAngle = a.getInt(R.styleable.SeekArc_sweepAngle, sweepAngle);
            rotation = a.getInt(R.styleable.SeekArc_rotation, rotation);
            roundedEdges = a.getBoolean(R.styleable.SeekArc_roundEdges, roundedEdges);
            touchInSide = a.getBoolean(R.styleable.SeekArc_touchInside, touchInSide);
            clockwise = a.getBoolean(R.styleable.SeekArc_clockwise, clockwise);
            enabled = a.getBoolean(R.styleable.SeekArc_enabled, enabled);
            progressColor = a.getColor(R.styleable.SeekArc_progressColor, progressColor);

            a.recycle();
        }

        // Keeps progress within 0..max and sweepAngle within 0..360.
        progress = (progress > max) ? max : progress;
        progress = (progress < 0) ? 0 : progress;
        sweepAngle = (sweepAngle > 360) ? 360 : sweepAngle;
        sweepAngle = (sweepAngle < 0) ? 0 : sweepAngle;

        // Derived only after clamping, so a layout progress above max yields the full sweep.
        progressSweep = (float) progress / max * sweepAngle;
        // An out-of-range start angle is reset to 0 rather than wrapped; for example, 400 becomes
        // 0.
        startAngle = (startAngle > 360) ? 0 : startAngle;
        startAngle = (startAngle < 0) ? 0 : startAngle;

        arcStrokePaint = new Paint();
        arcStrokePaint.setColor(arcStrokeColor);
        arcStrokePaint.setAntiAlias(true);
        arcStrokePaint.setStyle(Paint.Style.STROKE);
        arcStrokePaint.setStrokeWidth(arcWidth);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        bottomLinePaint = new Paint();
        bottomLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.divider));
        bottomLinePaint.setAntiAlias(true);
        bottomLinePaint.setStrokeWidth(arcWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        // Round caps apply only to the background stroke and the progress arc, not to the bottom
        // line.
        if (roundedEdges) {
            arcStrokePaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    /**
     * Default thumb, used when no thumb attribute is given.
     */
    private Drawable getThumb() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_sun);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // Passes pressed and other drawable states to a stateful thumb, then redraws.
        if (thumb != null && thumb.isStateful()) {
            int[] state = getDrawableState();
            thumb.setState(state);
        }
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int min = Math.min(width, height);
        float top;
        float left;
        int arcDiameter;

        translateX = (int) (width * 0.5f);
        translateY = (int) (height * 0.5f);

        // The diameter is the smaller side minus only the left padding. For example, width 200,
        // height 180 and padding 20 give diameter 160 and radius 80. The rectangle is then
        // centred: left is 100 - 80 = 20 and top is 90 - 80 = 10.
        arcDiameter = min - getPaddingLeft();
        arcRadius = arcDiameter / 2;
        top = height / 2 - arcRadius;
        left = width / 2 - arcRadius;
        arcRect.set(left, top, left + arcDiameter, top + arcDiameter);

        // With startAngle, rotation and progress all 0, the angle is 90°, so the offsets are (0,
        // arcRadius) and the thumb sits at the top centre of the arc.
        int arcStart = (int) progressSweep + startAngle + rotation + 90;
        thumbXPos = (int) (arcRadius * Math.cos(Math.toRadians(arcStart)));
        thumbYPos = (int) (arcRadius * Math.sin(Math.toRadians(arcStart)));

        // Recomputes touchRadius, which depends on arcRadius and so can only be set once the size
        // is known.
        setTouchInSide(touchInSide);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(getSunriseTime())) {
            return;
        }

        // When counter-clockwise, everything drawn after this point is mirrored about the arc
        // centre; the label glyphs are flipped back in place so they stay readable.
        if (!clockwise) {
            // Mirrors about the arc's vertical centre line, so all later drawing, including the
            // thumb translation, is flipped left to right.
            canvas.scale(-1, 1, arcRect.centerX(), arcRect.centerY());
        }

        // drawArc measures angles clockwise from the 3 o'clock position, so startAngle 0 with
        // rotation 0 starts at -90°, which is 12 o'clock. The sweep is fixed at 180° whatever
        // sweepAngle holds.
        int arcStart = startAngle - 90 + rotation;
        int arcSweep = 180;

        fillPaint.setColor(getArcFillColor());

        // Drawing order matters: the fill goes first, then the background stroke, then the
        // progress arc on top, all from the same start angle.
        canvas.drawArc(arcRect, arcStart, arcSweep, false, fillPaint);
        canvas.drawArc(arcRect, arcStart, arcSweep, false, arcStrokePaint);
        canvas.drawArc(arcRect, arcStart, progressSweep, false, progressPaint);
        // Horizontal line across the full width at y = arcRadius plus half the bottom padding. The
        // halving is integer division.
        canvas.drawLine(0, arcRadius + getPaddingBottom() / 2, getWidth(), arcRadius + getPaddingBottom() / 2, bottomLinePaint);

        if (sunrisePoint != null) {
            // The sunrise label's width is used to offset both labels horizontally.
            float textWidth = textPaint.measureText(getSunriseTime());
            int margin = (int) DeviceUtils.dpToPx(getContext(), 28f);

            canvas.save();
            if (!clockwise) {
                // Combined with the outer mirror, this flip cancels out to a pure shift by the
                // arc's width. The sunrise text therefore reads normally but sits centred under
                // the right end of the arc.
                canvas.scale(-1, 1, arcRect.left, 0);
            }
            // The baseline sits 28 dp below arcRadius, below the end-point bitmaps.
            canvas.drawText(getSunriseTime(), arcRect.left - textWidth / 2f, arcRadius + margin, textPaint);
            canvas.restore();
            canvas.save();
            if (!clockwise) {
                // The pivot flips the sunset text back so it reads normally. When both labels have
                // equal width, it lands centred under the left arc end; when the widths differ, it
                // shifts by their difference.
                canvas.scale(-1, 1, arcRect.right - textWidth / 2f + textPaint.measureText(getSunsetTime()) / 2f, 0);
            }
            canvas.drawText(getSunsetTime(), arcRect.right - textWidth / 2f, arcRadius + margin, textPaint);
            canvas.restore();

            // The same bitmap marks both arc ends. Its width is used for both the horizontal
            // centring and the vertical offset.
            canvas.drawBitmap(sunrisePoint, arcRect.left - sunrisePoint.getWidth() / 2, arcRadius + sunrisePoint.getWidth() / 2, null);
            canvas.drawBitmap(sunrisePoint, arcRect.right - sunrisePoint.getWidth() / 2, arcRadius + sunrisePoint.getWidth() / 2, null);

            // The thumb is drawn only while its y position is above the end-point markers' level,
            // so it is hidden once it swings below them. The translate is not undone because
            // nothing is drawn after it.
            if (showThumb && translateY - thumbYPos < arcRadius + sunrisePoint.getWidth() / 2) {
                canvas.translate(translateX - thumbXPos, translateY - thumbYPos);
                thumb.draw(canvas);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // A disabled arc does not consume touches, so they reach other views.
            return false;
        }
        // Stops parent views from taking over the gesture while dragging; the request is released
        // on ACTION_UP or ACTION_CANCEL.
        getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    public final void updateProgressFromTouch(MotionEvent event) {
        float eventX = event.getX() - translateX;
        float eventY = event.getY() - translateY;
        float touchDistance = (float) Math.sqrt((eventX * eventX) + (eventY * eventY));

        // Touches within touchRadius of the centre leave progress and the pressed state unchanged.
        boolean fingerRedirected = touchDistance < touchRadius;
        if (fingerRedirected) {
            return;
        }

        setPressed(true);
        float eventX1 = event.getX() - translateX;
        float eventY1 = event.getY() - translateY;

        if (!clockwise) {
            // Mirrors the touch to match the mirrored drawing, so the angle maths below works in
            // the unmirrored frame.
            eventX1 *= -1;  // invert X when counter-clockwise
        }

        double touchAngle;
        // atan2 gives 0 at 3 o'clock. Adding 90° shifts the result so that a touch at 3 o'clock
        // reads 90°.
        touchAngle = Math.atan2(eventY1, eventX1);
        // rotate by 90 degrees
        touchAngle += Math.PI / 2;
        // compensate arc rotation
        touchAngle -= Math.toRadians(rotation);
        touchAngle = Math.toDegrees(touchAngle);
        // convert to positive angle between 0 and 360
        touchAngle = (touchAngle < 0) ? (touchAngle + 360) : touchAngle;
        // remove start angle
        double newStart = touchAngle - startAngle;
        // Example with clockwise true, rotation 0, startAngle 0, max 100 and sweepAngle 360: a
        // touch straight to the right of centre gives atan2 0, then 90°, then progress round(100 /
        // 360 * 90) = 25.
        int progress = (int) Math.round((float) max / sweepAngle * newStart);

        // disable swiping over the starting point
        progress = (progress < 0) ? INVALID_PROGRESS_VALUE : progress;
        // Values past max also become the sentinel, so with sweepAngle 180 and max 100, a touch at
        // 270° maps to 150 and is ignored rather than clamped.
        progress = (progress <= max) ? progress : INVALID_PROGRESS_VALUE;
        updateProgress(progress);
    }

    /**
     * Clamps progress into 0..max, then recomputes the sweep and the thumb offsets with the same
     * angle formula onMeasure uses, and redraws. The sentinel value returns early with nothing
     * changed.
     */
    public final void updateProgress(int progress) {
        if (progress == INVALID_PROGRESS_VALUE) {
            return;
        }

        progress = (progress > max) ? max : progress;
        progress = (progress < 0) ? 0 : progress;
        this.progress = progress;
        progressSweep = (float) progress / max * sweepAngle;

        int absoluteAngle = (int) (startAngle + progressSweep + rotation + 90);
        thumbXPos = (int) (arcRadius * Math.cos(Math.toRadians(absoluteAngle)));
        thumbYPos = (int) (arcRadius * Math.sin(Math.toRadians(absoluteAngle)));

        invalidate();
    }

    public int getMax() {
        return max;
    }

    public String getSunriseTime() {
        return sunriseTime;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }

    public int getArcFillColor() {
        return arcFillColor;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }


    public void setArcFillColor(int color) {
        arcFillColor = color;
        invalidate();
    }

    /**
     * Changes only the paint; the progressColor field keeps its constructor value.
     */
    public void setArcProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * No redraw is requested; the colour shows on the next draw.
     */
    public void setArcStrokeColor(int color) {
        arcStrokePaint.setColor(color);
    }

    /**
     * Stores the width in both fields but updates only arcStrokePaint. progressPaint keeps the
     * stroke width set in the constructor.
     */
    public void setArcWidth(int width) {
        arcWidth = width;
        progressWidth = width;
        arcStrokePaint.setStrokeWidth(width);
    }

    public void setBottomLineColor(int color) {
        bottomLinePaint.setColor(color);
    }

    public void setBottomLineWidth(float width) {
        bottomLinePaint.setStrokeWidth(width);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * progress and progressSweep are not recomputed here; the new max applies from the next
     * updateProgress.
     */
    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Replaces the end-point bitmap by decoding the given drawable resource.
     */
    public void setPoint(int res) {
        sunrisePoint = BitmapFactory.decodeResource(getResources(), res);
    }

    public void setProgress(int progress) {
        updateProgress(progress);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    /**
     * Reads the thumb's intrinsic size, so thumb must be non-null. With arcRadius 80 and a 24×24
     * thumb, touchRadius is 20 when touches are allowed inside, or 80 - 12 = 68 when they are not.
     */
    public void setTouchInSide(boolean enabled) {
        int thumbHalfHeight = thumb.getIntrinsicHeight() / 2;
        int thumbHalfWidth = thumb.getIntrinsicWidth() / 2;
        touchInSide = enabled;
        if (touchInSide) {
            // Don't use the exact radius makes interaction too tricky
            touchRadius = arcRadius / 4.0F;
        } else {
            // Don't use the exact radius makes interaction too tricky
            touchRadius = arcRadius - Math.min(thumbHalfWidth, thumbHalfHeight);
        }
    }

    public void setTypeface(Typeface font) {
        textPaint.setTypeface(font);
    }
}
