/*
 * Lays out its visible children row by row, in one column or in two when plan.mode is 1, taking
 * widths and horizontal positions from the ColumnPlan bounds. Measure and layout walk the children
 * in the same order, each row as tall as its tallest child plus a 16dp gap. During a drag,
 * setDropIndex slides the other children toward their would-be slots using translations and
 * dispatchDraw outlines the slot at dropIndex. setPlan and detaching from the window both clear
 * drag state and translations, and a layout pass that finds oldPositions set animates children
 * from those positions into place once.
 */
package mobi.meldalio.weather.adaptive;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import mobi.meldalio.weather.R;

import unnamed.ChartDragListener;
import unnamed.ChartGroupView;
import unnamed.ChartTouchListener;
import unnamed.ColumnBounds;
import unnamed.ColumnPlan;
import unnamed.OnOrderChangedListener;
import unnamed.ViewRunnable;

/** Grid of charts in one or two columns, reorderable by dragging. */
public final class ChartGridLayout extends LinearLayout {

  /**
   * Used as plain zero for starting counters and the unspecified measure size, and minus one gives
   * the empty dropIndex.
   */
  public static final int NO_INDEX = 0;

  public ColumnPlan plan;

  public View draggedView;

  public IdentityHashMap<View, PointF> oldPositions;

  public OnOrderChangedListener orderListener;

  public float dragOffset;
  /**
   * Index into visibleChildren, not into all children; negative means no slot is highlighted.
   */
  public int dropIndex = NO_INDEX - 1;
  public boolean dragging;

  public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public final ViewRunnable clearDragRunnable = new ViewRunnable(6, this);

  public ChartGridLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
    int accent = typedArray.getColor(0, 0xFF50A0E0);
    typedArray.recycle();
    // Keeps the accent's colour channels and replaces its alpha byte with 0x18, 24 of 255.
    fillPaint.setColor((accent & 0x00FFFFFF) | 0x18000000); // ~10%
    strokePaint.setColor(accent);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(dpToPx(2));
    setOnDragListener(new ChartDragListener(this));
  }

  public void setOnOrderChanged(OnOrderChangedListener listener) {
    orderListener = listener;
  }

  /**
   * Drops any drag in progress, including its pending clear runnable and translations, before
   * switching plans so no child stays offset under the new layout.
   */
  public void setPlan(ColumnPlan plan) {
    draggedView = null;
    dropIndex = -1;
    removeCallbacks(clearDragRunnable);
    invalidate();
    dragging = false;
    resetTransforms();
    this.plan = plan;
    requestLayout();
  }

  public void addChart(View item, ImageView handle, int tag) {
    item.setTag(tag);
    addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    // Casting to ChartGroupView means every item passed in must be one, or this throws
    // ClassCastException.
    handle.setContentDescription(item.getContext().getString(R.string.chart)
            + ": "
            + ((ChartGroupView) item).getGroupTitle());
    handle.setOnTouchListener(new ChartTouchListener(this, item, handle));
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int columns = plan != null && plan.mode == 1 ? 2 : 1;
    int y = getPaddingTop();
    int rowHeight = NO_INDEX;
    int index = NO_INDEX;
    for (View child : visibleChildren()) {
      // Children fill rows left to right, so in two columns even visible indexes go to the primary
      // bounds and odd ones to the secondary.
      int column = index % columns;
      // Without a plan each child takes the full width; in two-column mode 10dp is taken off each
      // column width, and the result is at least 1 pixel.
      int childWidth = plan == null
              ? width
              : Math.max(1, (column == 0 ? (plan == null
              ? new ColumnBounds(0, 0, getMeasuredWidth(), getMeasuredHeight())
              : plan.primary).width : plan.secondary.width)
                      - (plan != null && plan.mode == 1 ? dpToPx(10) : NO_INDEX));
      child.measure(
              MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(NO_INDEX, MeasureSpec.UNSPECIFIED));
      // A row is as tall as its tallest child; with two columns, heights 100, 150 and 80 and
      // density 1, the first row adds 166 and the lone third child adds 96.
      rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
      if (column == columns - 1) {
        y += rowHeight + dpToPx(16);
        rowHeight = NO_INDEX;
      }
      index++;
    }
    // Closes a trailing row that has fewer children than columns.
    if (index % columns != 0) {
      y += rowHeight + dpToPx(16);
    }
    setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(y + getPaddingBottom(), heightMeasureSpec));
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int columns = plan != null && plan.mode == 1 ? 2 : 1;
    int y = getPaddingTop();
    int rowHeight = NO_INDEX;
    int index = NO_INDEX;
    for (View child : visibleChildren()) {
      int column = index % columns;
      ColumnBounds bounds = plan == null
              ? new ColumnBounds(0, 0, getMeasuredWidth(), getMeasuredHeight())
              : column == 0 ? plan.primary : plan.secondary;
      // Only the column whose left edge is furthest right is shifted by 10dp, matching the width
      // removed in onMeasure.
      int indent = plan != null && plan.mode == 1 && bounds.left > Math.min(plan.primary.left, plan.secondary.left)
              ? dpToPx(10) : NO_INDEX;
      int childLeft = bounds.left + indent;
      child.layout(
              childLeft,
              y,
              childLeft + child.getMeasuredWidth(),
              y + child.getMeasuredHeight());
      rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
      if (column == columns - 1) {
        y += rowHeight + dpToPx(16);
        rowHeight = NO_INDEX;
      }
      index++;
    }
    // Animate children from their recorded previous positions to the new ones.
    if (oldPositions != null) {
      // The map is cleared before animating so the recorded positions are used by this layout pass
      // only.
      IdentityHashMap<View, PointF> before = oldPositions;
      oldPositions = null;
      for (View child : visibleChildren()) {
        PointF old = before.get(child);
        if (old != null) {
          // The child is first moved back to where it was by translation, then animated to zero
          // offset and full alpha over 180ms.
          child.setTranslationX(old.x - child.getLeft());
          child.setTranslationY(old.y - child.getTop());
          child.animate()
                  .translationX(0)
                  .translationY(0)
                  .alpha(1f)
                  .setDuration(180)
                  .setInterpolator(new DecelerateInterpolator())
                  .start();
        }
      }
    }
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    ArrayList<View> items = visibleChildren();
    // Drawn after the children so the highlight sits on top of the slot, inset 2dp with 8dp
    // corners, fill first and outline over it.
    if (dropIndex >= 0 && dropIndex < items.size() && draggedView != null) {
      View slot = items.get(dropIndex);
      float inset = dpToPx(2);
      canvas.drawRoundRect(
              slot.getLeft() + inset,
              slot.getTop() + inset,
              slot.getRight() - inset,
              slot.getBottom() - inset,
              dpToPx(8),
              dpToPx(8),
              fillPaint);
      canvas.drawRoundRect(
              slot.getLeft() + inset,
              slot.getTop() + inset,
              slot.getRight() - inset,
              slot.getBottom() - inset,
              dpToPx(8),
              dpToPx(8),
              strokePaint);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    draggedView = null;
    dropIndex = -1;
    // Stops the pending clear runnable from running after detach, and resets state the same way
    // setPlan does.
    removeCallbacks(clearDragRunnable);
    invalidate();
    dragging = false;
    resetTransforms();
    super.onDetachedFromWindow();
  }

  /**
   * Compares squared distances to each visible child's centre, so no square root is needed;
   * returns -1 with no visible children, and a tie keeps the earlier child.
   */
  public int nearestIndex(float x, float y) {
    ArrayList<View> views = visibleChildren();
    int best = -1;
    float bestDistance = Float.MAX_VALUE;
    for (int i = 0; i < views.size(); i++) {
      View view = views.get(i);
      float centerX = (view.getLeft() + view.getRight()) / 2f;
      float centerY = (view.getTop() + view.getBottom()) / 2f;
      float distance = (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY);
      if (distance < bestDistance) {
        bestDistance = distance;
        best = i;
      }
    }
    return best;
  }

  public void setDropIndex(int index) {
    // Skips repeated calls for the same slot so running animations are not restarted on every drag
    // event.
    if (dropIndex == index) {
      return;
    }
    dropIndex = index;
    ArrayList<View> items = visibleChildren();
    int sourceIndex = items.indexOf(draggedView);
    ArrayList<View> preview = new ArrayList<>(items);
    // Builds the order as if the dragged view were dropped at index; with A, B, C and A dragged to
    // 2 the preview is B, C, A, so B slides to A's place and C to B's. With no dragged view or
    // index -1 the order is unchanged and every child slides back to zero offset.
    if (sourceIndex >= 0 && index >= 0) {
      preview.add(index, preview.remove(sourceIndex));
    }
    for (int i = 0; i < preview.size(); i++) {
      View child = preview.get(i);
      if (child == draggedView) {
        continue;
      }
      // Children keep their laid-out positions during the drag, so the target slot is the view
      // currently at that index in the real order.
      View target = items.get(i);
      child.animate()
              .translationX(target.getLeft() - child.getLeft())
              .translationY(target.getTop() - child.getTop())
              .setDuration(180)
              .setInterpolator(new DecelerateInterpolator())
              .start();
    }
    invalidate();
  }

  /**
   * Cancels running animations and snaps everything back at once, unlike settleChildren, which
   * animates the return and clears the drop slot.
   */
  public void resetTransforms() {
    oldPositions = null;
    for (View child : visibleChildren()) {
      child.animate().cancel();
      child.setTranslationX(0);
      child.setTranslationY(0);
      child.setAlpha(1f);
    }
  }

  public void settleChildren() {
    for (View child : visibleChildren()) {
      child.animate()
              .translationX(0)
              .translationY(0)
              .alpha(1f)
              .setDuration(180)
              .setInterpolator(new DecelerateInterpolator())
              .start();
    }
    dropIndex = -1;
    invalidate();
  }

  public ArrayList<View> visibleChildren() {
    ArrayList<View> result = new ArrayList<>();
    for (int i = 0; i < getChildCount(); i++) {
      // Invisible children are kept and still take a slot; only GONE ones are left out.
      if (getChildAt(i).getVisibility() != GONE) {
        result.add(getChildAt(i));
      }
    }
    return result;
  }

  public int dpToPx(int dp) {
    // Rounds to the nearest pixel; 10dp at density 2.625 is 26.25, giving 26.
    return Math.round(dp * getResources().getDisplayMetrics().density);
  }
}
