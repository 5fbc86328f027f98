/*
 * Draws a rounded speech-bubble popup whose pointer tip sits at the bottom centre of the view. The
 * bubble shows a value line, followed by a rotated arrow when a wind direction is set, an optional
 * smaller subtitle line and an X glyph in the top-right corner. The setters store content and ask
 * for a new layout and redraw. onMeasure sizes the view from measured text widths, and onDraw
 * rebuilds the bubble with the same 40 or 56 dp content height, so the two must change together.
 * textPaint is shared by measuring and drawing, and each step resets its size, alignment and
 * typeface before use. Touches are claimed only in a 40 dp square at the top right, and a press
 * that both starts and ends there reaches the close listener through performClick.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.meldalio.weather.R;

import androidx.core.graphics.PathParser;

public class MapValuePopupView extends View {
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    public final Paint closePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path bubblePath = new Path();
    /**
     * Path data in a 24 by 24 unit box; drawValueText scales it by arrowSize / 24 to fit.
     */
    public final Path windArrowPath = PathParser.createPathFromPathData("M12,7.27l4.28,10.43 -3.47,-1.53 -0.81,-0.36 -0.81,0.36 -3.47,1.53L12,7.27M12,2L4.5,20.29l0.71,0.71L12,18l6.79,3 0.71,-0.71L12,2z");
    public String valueText = "";
    public String subtitleText = "";
    /**
     * Null means no arrow and no room reserved for one in either onMeasure or drawValueText.
     */
    public Double windDirection;
    public boolean darkTheme;
    public int backgroundColor;
    public OnClickListener closeClickListener;
    /**
     * Remembers whether the current gesture began inside the close area, so an up only counts as a
     * click when the down landed there too.
     */
    public boolean touchedClose;

    public MapValuePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textPaint.setHinting(Paint.HINTING_ON);
        textPaint.setSubpixelText(true);
        // The bubble fill uses the theme's windowBackground and falls back to transparent when the
        // attribute is unset.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.windowBackground});
        backgroundColor = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
        setContentDescription(getResources().getString(R.string.close));
    }

    public void setValueText(String valueText) {
        // Null is stored as an empty string so that measureText and the isEmpty layout checks
        // never see null.
        this.valueText = valueText == null ? "" : valueText;
        // A new layout is needed because the text width feeds the measured width.
        requestLayout();
        invalidate();
    }

    public void setSubtitleText(String subtitleText) {
        // An empty subtitle switches both measuring and drawing to the shorter 40 dp content
        // height.
        this.subtitleText = subtitleText == null ? "" : subtitleText;
        requestLayout();
        invalidate();
    }

    public void setWindDirection(Double windDirection) {
        this.windDirection = windDirection;
        requestLayout();
        invalidate();
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        // Re-reads windowBackground from the context's theme, so the fill follows whatever that
        // theme now resolves to.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.windowBackground});
        backgroundColor = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
        invalidate();
    }

    public void setOnCloseClickListener(OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Text sizes use scaledDensity so they follow the user's font scale, while spacing uses
        // plain density.
        float valueTextSizePx = 15f * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(valueTextSizePx);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float arrowSize = windDirection == null ? 0 : 16f * density;
        float arrowGap = arrowSize == 0 ? 0 : 5f * density;
        // The value row is text, then a 5 dp gap, then a 16 dp arrow, which is the same layout
        // drawValueText uses.
        float valueWidth = textPaint.measureText(valueText) + arrowGap + arrowSize;

        textPaint.setTextSize(11f * getResources().getDisplayMetrics().scaledDensity);
        float subtitleWidth = textPaint.measureText(subtitleText);
        // Adds 56 dp of side room to the wider line, with a 110 dp floor. For example, at density
        // 2 with a 100 px value row and an 80 px subtitle, the result is max(220, 212) = 220 px.
        int width = Math.max(Math.round(110f * density), Math.round(Math.max(valueWidth, subtitleWidth) + 56f * density));
        float visibleContentHeight = subtitleText.isEmpty() ? 40f : 56f;
        // The extra 14 dp covers the 4 dp top margin and the 10 dp pointer below the bubble. For
        // example, with no subtitle at density 2 the height is 108 px, the bubble bottom is at 88
        // px and the pointer tip is at 108 px.
        int height = Math.round((visibleContentHeight + 14f) * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float margin = 4f * density;
        float right = getWidth() - margin;
        float pointerHeight = 7f * density;
        float radius = 10f * density;
        // This must match the 40 or 56 dp chosen in onMeasure, or the bubble and pointer would not
        // fill the measured height.
        float contentBottom = (subtitleText.isEmpty() ? 40f : 56f) * density;
        float bottom = margin + contentBottom;
        float pointerCenterX = getWidth() / 2f;
        // The pointer runs from the bubble bottom to the view's bottom edge, so its tip is at the
        // bottom centre of the view.
        float pointerBottom = getHeight();

        // The path is rebuilt clockwise from the top-left corner on every draw, so it follows size
        // changes. Corners are quadratic curves of 10 dp, and the pointer is a triangle that spans
        // 7 dp on each side of the centre.
        bubblePath.reset();
        bubblePath.moveTo(margin + radius, margin);
        bubblePath.lineTo(right - radius, margin);
        bubblePath.quadTo(right, margin, right, margin + radius);
        bubblePath.lineTo(right, bottom - radius);
        bubblePath.quadTo(right, bottom, right - radius, bottom);
        bubblePath.lineTo(pointerCenterX + pointerHeight, bottom);
        bubblePath.lineTo(pointerCenterX, pointerBottom);
        bubblePath.lineTo(pointerCenterX - pointerHeight, bottom);
        bubblePath.lineTo(margin + radius, bottom);
        bubblePath.quadTo(margin, bottom, margin, bottom - radius);
        bubblePath.lineTo(margin, margin + radius);
        bubblePath.quadTo(margin, margin, margin + radius, margin);
        bubblePath.close();

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);
        fillPaint.setShadowLayer(density * 2f, 0, density, Color.argb(42, 0, 0, 0));
        canvas.drawPath(bubblePath, fillPaint);
        // The shadow is cleared right after the fill so that it applies only to the bubble shape.
        fillPaint.clearShadowLayer();

        textPaint.setColor(darkTheme ? Color.WHITE : Color.rgb(17, 24, 39));
        textPaint.setTextSize(15f * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics valueMetrics = textPaint.getFontMetrics();
        // Subtracting half of ascent plus descent moves the baseline so that the glyphs' vertical
        // middle lands 22 dp below the top margin.
        float valueBaseline = 22f * density + margin - (valueMetrics.ascent + valueMetrics.descent) / 2f;
        if (subtitleText.isEmpty()) {
            // Without a subtitle, the value is instead centred between the top margin and the
            // bubble bottom.
            valueBaseline = (bottom + margin) / 2f - (valueMetrics.ascent + valueMetrics.descent) / 2f;
        }
        drawValueText(canvas, pointerCenterX, valueBaseline, density);

        if (!subtitleText.isEmpty()) {
            textPaint.setTextSize(11f * getResources().getDisplayMetrics().scaledDensity);
            textPaint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            textPaint.setColor(darkTheme ? Color.rgb(203, 213, 225) : Color.rgb(100, 116, 139));
            Paint.FontMetrics subtitleMetrics = textPaint.getFontMetrics();
            float subtitleBaseline = 43f * density + margin - (subtitleMetrics.ascent + subtitleMetrics.descent) / 2f;
            canvas.drawText(subtitleText, pointerCenterX, subtitleBaseline, textPaint);
            // Restores the medium typeface so that the next onMeasure and onDraw measure and draw
            // the value with the face set in the constructor.
            textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }

        // The X is centred 13 dp in from the bubble's top-right corner, with arms reaching 4 dp
        // each way. The touch square in onTouchEvent is much larger than this glyph.
        float closeCenterX = right - 13f * density;
        float closeCenterY = margin + 13f * density;
        int closeColor = darkTheme ? Color.rgb(203, 213, 225) : Color.rgb(71, 85, 105);
        float closeRadius = 4f * density;
        closePaint.setColor(closeColor);
        closePaint.setStyle(Paint.Style.STROKE);
        closePaint.setStrokeWidth(1.7f * density);
        closePaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(closeCenterX - closeRadius, closeCenterY - closeRadius, closeCenterX + closeRadius, closeCenterY + closeRadius, closePaint);
        canvas.drawLine(closeCenterX + closeRadius, closeCenterY - closeRadius, closeCenterX - closeRadius, closeCenterY + closeRadius, closePaint);
    }

    /**
     * Lays out the text and the optional arrow as one row centred on centerX. It draws with left
     * alignment and puts centre alignment back afterwards, because the callers rely on it.
     */
    public final void drawValueText(Canvas canvas, float centerX, float baseline, float density) {
        float textWidth = textPaint.measureText(valueText);
        float arrowSize = windDirection == null ? 0 : 16f * density;
        float gap = arrowSize == 0 ? 0 : 5f * density;
        float contentWidth = textWidth + gap + arrowSize;
        float startX = centerX - contentWidth / 2f;

        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(valueText, startX, baseline, textPaint);

        if (arrowSize > 0 && windArrowPath != null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float arrowLeft = startX + textWidth + gap;
            // Centres the arrow on the text's vertical middle, using the same ascent and descent
            // offset as the baseline calculation.
            float arrowCenterY = baseline + (metrics.ascent + metrics.descent) / 2f;
            float arrowTop = arrowCenterY - arrowSize / 2f;
            int save = canvas.save();
            // The rotation comes before translate and scale so that its pivot, the arrow's centre,
            // is given in view coordinates.
            canvas.rotate(windDirection.floatValue() + 180f, arrowLeft + arrowSize / 2f, arrowTop + arrowSize / 2f);
            canvas.translate(arrowLeft, arrowTop);
            // For example, a 16 dp arrow at density 2 is 32 px, so the scale is 32 / 24 ≈ 1.33.
            float scale = arrowSize / 24f;
            canvas.scale(scale, scale);
            // Drawn with textPaint so that the arrow takes the value text's colour.
            canvas.drawPath(windArrowPath, textPaint);
            canvas.restoreToCount(save);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // Only touches inside the top-right close area are handled.
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float density = getResources().getDisplayMetrics().density;
        boolean insideClose = event.getX() >= getWidth() - 40f * density
                && event.getY() <= 40f * density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedClose = insideClose;
                // Returning false for a down outside the close area means this view receives no
                // more of that gesture.
                return insideClose;
            case MotionEvent.ACTION_UP:
                // Both the down and the up must fall inside the area, so sliding out before
                // lifting cancels the click.
                boolean clicked = touchedClose && insideClose;
                touchedClose = false;
                if (clicked) {
                    performClick();
                }
                return clicked;
            case MotionEvent.ACTION_CANCEL:
                touchedClose = false;
                return false;
            default:
                // Move and other events are consumed only while the gesture began on the close
                // area.
                return touchedClose;
        }
    }

    @Override
    public final boolean performClick() {
        // Calls the base implementation first for the standard click handling, and returns true
        // only when a close listener exists.
        super.performClick();
        if (closeClickListener != null) {
            closeClickListener.onClick(this);
            return true;
        }
        return false;
    }
}
