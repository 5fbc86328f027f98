/*
 * Transparent view laid over a GoogleMap that draws one label per CityValueLabel at its projected
 * screen point: bold value text above a rounded pill that holds the description and, when a
 * bearing is set, a rotated direction icon. Labels are placed greedily in list order. Each drawn
 * label's box is recorded in a reusable pool, and any later label that overlaps a recorded box is
 * skipped. An optional reserved place location counts as occupied from the start of each draw, and
 * labels that hit it are moved to one of four spots around it or dropped. After each full draw,
 * and after setLabels, the listener runs so other code can read the current boxes through
 * getOccupiedBounds.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.weather.model.CityValueLabel;

public class CityValuesOverlayView extends View {

    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);        // value text -> white, bold with shadow
    public final Paint subtextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);        // description -> dark text
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);        // pill background


    /**
     * Both rects are scratch space reused on every label. candidateRect holds the full label box
     * under test, and its final value is what gets recorded.
     */
    public final RectF labelRect = new RectF();
    public final RectF candidateRect = new RectF();
    /**
     * A pool of rects in which only the first occupiedCount entries are valid. Entries past that
     * point are kept so later draws can reuse them instead of allocating.
     */
    public final ArrayList<RectF> occupiedBounds = new ArrayList<>();
    public int occupiedCount;

    public Runnable onOccupiedBoundsChangedListener;

    public List<CityValueLabel> labels;
    public List<CityValueLabel> unusedLabels = labels = Collections.emptyList();
    public GoogleMap googleMap;
    public LatLng reservedPlaceLocation;
    public boolean hidePartiallyVisibleLabels;
    public String unusedTitle;
    public String unusedSubtitle;

    /**
     * Parsed once and drawn in a 24x24 viewport that is scaled to the icon size in onDraw.
     */
    public final Path pinPath = PathParser.createPathFromPathData("M12,7.27l4.28,10.43 -3.47,-1.53 -0.81,-0.36 -0.81,0.36 -3.47,1.53L12,7.27M12,2L4.5,20.29l0.71,0.71L12,18l6.79,3 0.71,-0.71L12,2z");

    public CityValuesOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Sizes are in dp, converted to pixels. At density 3, text is 33px, and the shadow has a
        // 6px radius and sits 3px lower.
        float density = getResources().getDisplayMetrics().density;
        float textSize = 11f * density;
        float shadowRadius = 2f * density;
        float shadowDy = density;

        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setFakeBoldText(true);
        textPaint.setShadowLayer(shadowRadius, 0f, shadowDy, 0xFF000000);

        subtextPaint.setTextSize(textSize);
        subtextPaint.setColor(Color.rgb(30, 30, 30));
        subtextPaint.setFakeBoldText(true);

        backgroundPaint.setColor(Color.argb(205, 255, 255, 255));

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Not clickable, so this view does not consume taps.
        setClickable(false);
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        invalidate();
    }

    public void setReservedPlaceLocation(LatLng location) {
        reservedPlaceLocation = location;
        invalidate();
    }

    public void setHidePartiallyVisibleLabels(boolean hidePartiallyVisibleLabels) {
        this.hidePartiallyVisibleLabels = hidePartiallyVisibleLabels;
        invalidate();
    }

    /**
     * The list is copied, and null becomes empty. The view goes INVISIBLE when there is nothing to
     * show. occupiedCount is reset, so getOccupiedBounds returns nothing until the next draw.
     */
    public void setLabels(List<CityValueLabel> labels) {
        this.labels = labels == null ? Collections.emptyList() : new ArrayList<>(labels);
        occupiedCount = 0;
        setVisibility(this.labels.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        invalidate();
        if (onOccupiedBoundsChangedListener != null) {
            onOccupiedBoundsChangedListener.run();
        }
    }

    /**
     * Returns new RectF copies sized to the current count, so callers cannot change the internal
     * pool.
     */
    public List<RectF> getOccupiedBounds() {
        ArrayList<RectF> result = new ArrayList<>(occupiedCount);
        copyOccupiedBounds(result);
        return result;
    }

    public void setOnOccupiedBoundsChangedListener(Runnable onOccupiedBoundsChangedListener) {
        this.onOccupiedBoundsChangedListener = onOccupiedBoundsChangedListener;
    }

    /**
     * Overwrites a spare pooled rect when one exists, otherwise grows the pool. With a pool of 5
     * and a count of 2, index 2 is overwritten and the count becomes 3.
     */
    public final void addOccupiedBounds(RectF bounds) {
        if (occupiedCount == occupiedBounds.size()) {
            occupiedBounds.add(new RectF(bounds));
        } else {
            occupiedBounds.get(occupiedCount).set(bounds);
        }
        occupiedCount++;
    }

    /**
     * Trims or pads the destination to exactly occupiedCount entries, then copies values into its
     * existing RectFs.
     */
    public final void copyOccupiedBounds(ArrayList<RectF> destination) {
        while (destination.size() < occupiedCount) {
            destination.add(new RectF());
        }
        while (destination.size() > occupiedCount) {
            destination.remove(destination.size() - 1);
        }
        for (int i = 0; i < occupiedCount; i++) {
            destination.get(i).set(occupiedBounds.get(i));
        }
    }

    /**
     * Requires an 8dp inset on every side. At density 2 on a 1080px-wide view, left must be at
     * least 16 and right at most 1064.
     */
    public final boolean fitsInView(RectF bounds, float density) {
        final float margin = 8f * density;
        return bounds.left >= margin && bounds.top >= margin
                && bounds.right <= getWidth() - margin && bounds.bottom <= getHeight() - margin;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no map or no labels, nothing is drawn and the listener is not run.
        if (googleMap == null || labels.isEmpty()) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        final float gap = 2f * density;
        final float pillPadding = 6f * density;
        final float pillHeight = 20f * density;
        final float pillRadius = pillHeight / 2f;

        // The pool is refilled every frame, and the reserved marker box goes in first so every
        // label must avoid it.
        occupiedCount = 0;
        Projection proj = googleMap.getProjection();

        RectF reservedBounds = null;
        if (reservedPlaceLocation != null) {
            Point p = proj.toScreenLocation(reservedPlaceLocation);
            float markerRadius = 7f * density;
            // The marker is treated as a 14dp square centred on its screen point.
            reservedBounds = new RectF(p.x - markerRadius, p.y - markerRadius,
                    p.x + markerRadius, p.y + markerRadius);
            addOccupiedBounds(reservedBounds);
        }

        for (CityValueLabel row : labels) {
            LatLng pos = row.position;
            String value = row.value;
            String description = row.description;
            Double bearing = row.bearing;

            Point sp = proj.toScreenLocation(pos);
            // Points are culled with raw-pixel slack: 100px horizontally and 60px vertically
            // beyond the view edges.
            if (sp.x < -100 || sp.x > getWidth() + 100) continue;
            if (sp.y < -60 || sp.y > getHeight() + 60) continue;

            float textWidth = textPaint.measureText(value);
            float subtextWidth = subtextPaint.measureText(description);

            float arrowWidth = 0f;
            // The arrow takes 12dp plus a 3dp gap, but only when a bearing is present.
            if (bearing != null && pinPath != null) {
                arrowWidth = 12 * density;
            }
            float arrowGap = arrowWidth > 0f ? 3f * density : 0f;

            // The box width is the wider of the value text and the pill. At density 2, a 50px
            // description plus a 6px gap, a 24px arrow and 2×12px padding gives 104px, which beats
            // a 40px value.
            float labelContentW = Math.max(textWidth, subtextWidth + arrowGap + arrowWidth + pillPadding * 2f);

            // The box runs from anchorY minus this height down to anchorY plus half a pill, so the
            // anchor marks the pill's vertical centre.
            float totalTextHeight = (textPaint.descent() - textPaint.ascent()) + gap + pillHeight;

            float anchorX = sp.x;
            float anchorY = sp.y;

            boolean labelAvoidedMarker = false;
            float labelCenterX = anchorX;
            float labelCenterY = anchorY;

            candidateRect.set(
                    anchorX - labelContentW / 2f, anchorY - totalTextHeight,
                    anchorX + labelContentW / 2f, anchorY + pillHeight / 2f
            );

            boolean occupied = false;
            // Candidate spots are tried in order, and the first that fits inside the margins and
            // hits no recorded box wins. If none works, labelAvoidedMarker stays false and the
            // label is dropped. Here the margin check applies whatever hidePartiallyVisibleLabels
            // says.
            if (reservedBounds != null && RectF.intersects(candidateRect, reservedBounds)) {
                // Try above, right, left and below the reserved place marker
                float halfW = labelContentW / 2f;
                float[] candidateX = {
                        sp.x,
                        reservedBounds.right + gap + halfW,
                        reservedBounds.left - gap - halfW,
                        sp.x
                };
                // The above spot puts the box bottom a gap above the marker, and the below spot
                // puts its top a gap under the marker.
                float[] candidateY = {
                        reservedBounds.top - gap - pillHeight / 2f,
                        sp.y,
                        sp.y,
                        reservedBounds.bottom + gap + totalTextHeight
                };
                for (int i = 0; i < candidateX.length; i++) {
                    candidateRect.set(
                            candidateX[i] - labelContentW / 2f, candidateY[i] - totalTextHeight,
                            candidateX[i] + labelContentW / 2f, candidateY[i] + pillHeight / 2f
                    );
                    if (fitsInView(candidateRect, density) && !occupiedByVisibleLabel()) {
                        labelCenterX = candidateX[i];
                        labelCenterY = candidateY[i];
                        labelAvoidedMarker = true;
                        break;
                    }
                }
            } else {
                labelCenterX = anchorX;
                labelCenterY = anchorY;
                // Outside the marker case, the flag means "placement allowed": the label always
                // passes when partial labels are shown, and otherwise only when it fits inside the
                // margins.
                labelAvoidedMarker = !hidePartiallyVisibleLabels || fitsInView(candidateRect, density);
                occupied = labelAvoidedMarker && occupiedByVisibleLabel();
            }

            // Skipped labels are never recorded, so they cannot block later ones.
            if (occupied || !labelAvoidedMarker) {
                continue;
            }

            // Value text above the pill
            float textBottom = labelCenterY - pillHeight / 2f;
            canvas.drawText(value, labelCenterX - textWidth / 2f,
                    textBottom - gap - textPaint.descent(), textPaint);

            // Pill with the description and an optional direction arrow
            float labelWidth = subtextWidth + arrowGap + arrowWidth;
            float textLeft = labelCenterX - labelWidth / 2f;
            float pillLeft = textLeft - pillPadding;
            float pillRight = labelCenterX + labelWidth / 2f + pillPadding;
            float pillTop = labelCenterY - pillHeight / 2f;
            float pillBottom = labelCenterY + pillHeight / 2f;

            labelRect.set(pillLeft, pillTop, pillRight, pillBottom);
            canvas.drawRoundRect(labelRect, pillRadius, pillRadius, backgroundPaint);
            // ascent is negative, so subtracting the average of ascent and descent from the pill's
            // centre centres the text vertically.
            float descriptionBaseline = labelRect.centerY() - (subtextPaint.ascent() + subtextPaint.descent()) / 2f;
            canvas.drawText(description, textLeft, descriptionBaseline, subtextPaint);
            if (arrowWidth > 0f) {
                float arrowLeft = textLeft + subtextWidth + arrowGap;
                float arrowTop = labelRect.centerY() - arrowWidth / 2f;

                int saveCount = canvas.save();
                // Canvas transforms apply in reverse order: the path is scaled from 24 units,
                // moved to the arrow square, then turned by bearing plus 180° about that square's
                // centre. At density 3 the arrow is 36px and the scale is 1.5.
                canvas.rotate(bearing.floatValue() + 180f, arrowLeft + arrowWidth / 2f, arrowTop + arrowWidth / 2f);
                canvas.translate(arrowLeft, arrowTop);

                // The path is defined in a 24x24 viewport
                float s = arrowWidth / 24f;
                canvas.scale(s, s);
                canvas.drawPath(pinPath, subtextPaint);
                canvas.restoreToCount(saveCount);
            }

            // The full label box is recorded, not just the pill.
            addOccupiedBounds(candidateRect);
        }
        if (onOccupiedBoundsChangedListener != null) {
            onOccupiedBoundsChangedListener.run();
        }
    }

    /**
     * Linear scan of candidateRect against every recorded box, including the reserved marker box.
     */
    private boolean occupiedByVisibleLabel() {
        for (int i = 0; i < occupiedCount; i++) {
            if (RectF.intersects(candidateRect, occupiedBounds.get(i))) {
                return true;
            }
        }
        return false;
    }
}
