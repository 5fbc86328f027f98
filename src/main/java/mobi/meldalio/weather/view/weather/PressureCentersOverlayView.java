/*
 * Draws pressure-centre labels over a map. Each centre is projected from latitude and longitude to
 * screen pixels and turned into a rounded box holding a coloured kind letter and the formatted
 * pressure. Up to 13 offset positions are tried for each box, and the first one that stays inside
 * the view and clears both the labels already placed and the rects reported by cityValuesView is
 * kept. Centres are tried in list order, so earlier ones win contested spots. Nothing is drawn
 * until a map handle and a non-empty list are both set, and the setters hide the view when the
 * list is empty.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.MapHandle;
import unnamed.PressureCenter;
import unnamed.PressureFormatter;
import unnamed.Projection;
import unnamed.ValueComparator;

public class PressureCentersOverlayView extends View {
    /**
     * Candidate offsets in steps of 26 dp, tried in order: the centre, the four axis neighbours,
     * the diagonals, then two steps along each axis. For example, {1, -1} means 26 dp right and 26
     * dp up.
     */
    public static final int[][] labelOffsets = {
            {0, 0}, {0, -1}, {0, 1}, {-1, 0}, {1, 0},
            {-1, -1}, {1, -1}, {-1, 1}, {1, 1},
            {0, -2}, {0, 2}, {-2, 0}, {2, 0}
    };

    public final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF labelBounds = new RectF();
    /**
     * A pool of RectF objects kept across frames. Only the first labelCount entries belong to the
     * current frame, and later ones are stale.
     */
    public final ArrayList<RectF> placedRects = new ArrayList<>();
    /**
     * Refilled on every draw from cityValuesView.getOccupiedBounds, or cleared when there is no
     * such view, and always checked in full.
     */
    public final ArrayList<RectF> otherRects = new ArrayList<>();
    public List<PressureCenter> centers = Collections.emptyList();
    public List<PressureCenter> sortedCenters = Collections.emptyList();
    public MapHandle googleMap;
    public CityValuesOverlayView cityValuesView;
    public String title;
    public String unit;
    public int labelCount;

    public PressureCentersOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        valuePaint.setTextSize(11f * density);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setFakeBoldText(true);

        labelPaint.setTextSize(11f * density);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setFakeBoldText(true);

        boxPaint.setColor(Color.argb(205, 16, 24, 36));

        setClickable(false);
    }

    public void setCenters(List<PressureCenter> val) {
        if (val == null) {
            centers = Collections.emptyList();
        } else {
            // Copies the caller's list before sorting, so the caller's list keeps its order; the
            // sorted order decides which centres get first pick of positions.
            centers = new ArrayList<>(val);
            Collections.sort(centers, new ValueComparator(7));
        }
        setVisibility(centers.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    public void setGoogleMap(MapHandle map) {
        this.googleMap = map;
        invalidate();
    }

    public final void updateCenters(String title, ArrayList<PressureCenter> val) {
        this.title = title;
        sortedCenters = new ArrayList<>(val);
        // After this call, centers and sortedCenters are the same list, sorted with a different
        // comparator argument than the one setCenters uses.
        Collections.sort(sortedCenters, new ValueComparator(8));
        centers = sortedCenters;
        setVisibility(centers.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (googleMap == null || centers.isEmpty()) return;

        float density = getResources().getDisplayMetrics().density;
        float horizontalPadding = 6f * density;
        float boxHeight = 20f * density;
        float gap = 3f * density;
        float offsetStep = 26f * density;
        float radius = boxHeight / 2f;
        if (cityValuesView == null) {
            otherRects.clear();
        } else {
            cityValuesView.getOccupiedBounds(otherRects);
        }
        // Only the count is reset, so the pooled rects are overwritten rather than reallocated.
        labelCount = 0;
        Projection projection = googleMap.getProjection();

        for (PressureCenter item : centers) {
            Point point = projection.toScreenLocation(new LatLng(item.latitude, item.longitude));
            // Skips centres more than 80 px to either side or 40 px above or below the view.
            // Centres just outside the view still try offsets, which can shift their label inside
            // it.
            if (point.x < -80 || point.x > getWidth() + 80 || point.y < -40 || point.y > getHeight() + 40) {
                continue;
            }

            String number = PressureFormatter.getInstance().format(item.value);
            String kind = item.kind;
            float symbolWidth = labelPaint.measureText(kind);
            // The box width is the padding on both sides plus the letter, the gap and the number.
            float width = horizontalPadding * 2f + symbolWidth + gap
                    + valuePaint.measureText(number);

            for (int[] candidateOffset : labelOffsets) {
                float left = point.x + candidateOffset[0] * offsetStep;
                float top = point.y + candidateOffset[1] * offsetStep;
                labelBounds.set(left - width / 2f, top - boxHeight / 2f,
                        left + width / 2f, top + boxHeight / 2f);
                // Rejects any candidate that crosses an edge of the view, rather than clipping it.
                if (labelBounds.left < 0 || labelBounds.top < 0
                        || labelBounds.right > getWidth()
                        || labelBounds.bottom > getHeight()) {
                    continue;
                }
                // Passing labelCount limits the check to labels placed in this frame.
                if (overlaps(labelBounds, placedRects, labelCount, gap)
                        || overlaps(labelBounds, otherRects, otherRects.size(), gap)) {
                    continue;
                }

                canvas.drawRoundRect(labelBounds, radius, radius, boxPaint);
                // Centres the text vertically using valuePaint's metrics; both paints have the
                // same size, so one baseline serves both texts.
                float baseline = labelBounds.centerY()
                        - (valuePaint.descent() + valuePaint.ascent()) / 2f;
                float textLeft = labelBounds.left + horizontalPadding;
                // "L" is drawn in blue and any other kind in red.
                labelPaint.setColor("L".equals(kind)
                        ? Color.rgb(105, 180, 255)
                        : Color.rgb(255, 125, 115));
                canvas.drawText(kind, textLeft, baseline, labelPaint);
                canvas.drawText(number, textLeft + symbolWidth + gap, baseline, valuePaint);

                if (labelCount == placedRects.size()) {
                    placedRects.add(new RectF(labelBounds));
                } else {
                    placedRects.get(labelCount).set(labelBounds);
                }
                labelCount++;
                // Stops at the first position that fits; if none of the 13 fit, this centre gets
                // no label in this frame.
                break;
            }
        }
    }

    /**
     * Checks the first count rects only, each grown by margin on every side, and edges that only
     * touch do not count. For example, with a 6 px margin and an other.right of 100, a bounds.left
     * of 105 still overlaps horizontally because 105 < 106.
     */
    public static boolean overlaps(RectF bounds, ArrayList<RectF> placed, int count, float margin) {
        for (int i = 0; i < count; i++) {
            RectF other = placed.get(i);
            if (bounds.left < other.right + margin && bounds.right > other.left - margin
                    && bounds.top < other.bottom + margin) {
                if (bounds.bottom > other.top - margin) {
                    return true;
                }
            }
        }
        return false;
    }
}
