/*
 * Rearranges an air-quality screen's detail, hourly and daily views between one scrolling column
 * and two side-by-side scrolling columns, as chosen by the ColumnPlan in plan. The constructor
 * records the original children of three containers with their layout params, builds two hidden
 * ScrollViews inside host, and restores saved scroll and anchor values from the Bundle. Each
 * relayout call first captures scroll positions and the anchor view, then puts every recorded
 * child back into its original container before regrouping, so repeated calls start from the same
 * tree. Once onDestroy sets destroyed, later relayout calls do nothing.
 */
package mobi.meldalio.weather.adaptive;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.AirQualityActivity;

import unnamed.AdaptiveSizeView;
import unnamed.ColumnBounds;
import unnamed.ColumnGroup;
import unnamed.ColumnPlan;
import unnamed.ColumnsCallback;
import unnamed.ColumnsPreDrawListener;
import unnamed.LifecycleHost;
import unnamed.LifecycleListener;

public final class AirDetailColumns implements LifecycleListener {

  public final FrameLayout host;
  public final ScrollView compactScroll;
  public final ScrollView primaryScroll;
  public final ScrollView secondaryScroll;
  public final LinearLayout compactContent;
  public final LinearLayout primaryContent;
  public final LinearLayout secondaryContent;
  public final ViewGroup hourlyContainer;
  public final ViewGroup dailyContainer;
  public final View detailView;
  public final ArrayList<View> compactChildren;
  public final ArrayList<View> hourlyChildren;
  public final ArrayList<View> dailyChildren;
  /**
   * Original layout params of every child of the compact, hourly and daily containers, keyed by
   * view identity; moveViewTo reapplies them so a view keeps its own params whichever container it
   * last sat in.
   */
  public final IdentityHashMap<View, ViewGroup.LayoutParams> savedParams = new IdentityHashMap<>();
  /**
   * Key views of the groups built by the last relayout, in group order; updateAnchor searches them
   * for the first visible one.
   */
  public final ArrayList<View> laidOutViews = new ArrayList<>();

  /**
   * Read only by relayout; mode 1 selects two columns, and any other mode or null selects the
   * compact column.
   */
  public ColumnPlan plan;
  public boolean twoColumn;
  /**
   * When set, relayout attaches a fresh pre-draw listener after laying out.
   */
  public boolean scrollPending;

  public int compactScrollY;
  public int leftScrollY;
  public int rightScrollY;
  /**
   * Id of the view the scroll position is pinned to, with -1 when there is none; the same default
   * is used when restoring from the Bundle.
   */
  public int anchorId = -1;
  public int anchorOffset;
  /**
   * Each cancelPreDraw and each new listener increments this, so a token handed to an earlier
   * ColumnsPreDrawListener no longer equals the current value.
   */
  public int layoutToken;

  public ColumnsPreDrawListener preDrawListener;
  /**
   * While false, updateAnchor leaves the scroll fields and anchor unchanged.
   */
  public boolean anchorEnabled;
  public boolean destroyed;

  public AirDetailColumns(
          AirQualityActivity activity, View root, Bundle savedInstanceState) {
    host = root.findViewById(R.id.airColumnsHost);
    compactScroll = root.findViewById(R.id.airCompactScroll);
    compactContent = root.findViewById(R.id.airCompactContent);
    hourlyContainer = root.findViewById(R.id.viewHourly);
    dailyContainer = root.findViewById(R.id.viewDaily);
    detailView = root.findViewById(R.id.viewDetail);
    // Snapshot taken once; later relayout calls move these views around, so the live child lists
    // of the containers can't be used to find them again.
    compactChildren = childrenOf(compactContent);
    hourlyChildren = childrenOf(hourlyContainer);
    dailyChildren = childrenOf(dailyContainer);
    for (List<View> children : Arrays.asList(compactChildren, hourlyChildren, dailyChildren)) {
      for (View child : children) {
        savedParams.put(child, child.getLayoutParams());
      }
    }
    primaryScroll = new ScrollView(activity);
    secondaryScroll = new ScrollView(activity);
    primaryContent = createContentLayout(activity);
    secondaryContent = createContentLayout(activity);
    primaryScroll.setId(R.id.airPrimaryScroll);
    secondaryScroll.setId(R.id.airSecondaryScroll);
    // Stretches each column's content to at least the viewport height when it is shorter.
    primaryScroll.setFillViewport(true);
    secondaryScroll.setFillViewport(true);
    primaryScroll.addView(primaryContent);
    secondaryScroll.addView(secondaryContent);
    host.addView(primaryScroll);
    host.addView(secondaryScroll);
    primaryScroll.setVisibility(View.GONE);
    secondaryScroll.setVisibility(View.GONE);
    // Runs after the new scroll views are added to host, so the recursion also reaches them when
    // host sits under root.
    enableAdaptiveSizing(root);
    if (savedInstanceState != null) {
      compactScrollY = savedInstanceState.getInt("air.scroll.compact");
      leftScrollY = savedInstanceState.getInt("air.scroll.left");
      rightScrollY = savedInstanceState.getInt("air.scroll.right");
      anchorId = savedInstanceState.getInt("air.scroll.anchor", -1);
      anchorOffset = savedInstanceState.getInt("air.scroll.offset");
    }
    activity.s.a(
            new WeatherWindowObserver(
                    activity,
                    host,
                    new ColumnsCallback(0, this),
                    false));
    activity.s.a(this);
  }

  /**
   * Copies the current children in index order; an empty group gives an empty list.
   */
  public static ArrayList<View> childrenOf(ViewGroup group) {
    ArrayList<View> views = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      views.add(group.getChildAt(i));
    }
    return views;
  }

  /**
   * Uses FrameLayout params because the layout goes inside a ScrollView, which is a FrameLayout;
   * its padding is subtracted again when relayout computes the column width for measuring.
   */
  public static LinearLayout createContentLayout(AirQualityActivity activity) {
    LinearLayout layout = new LinearLayout(activity);
    layout.setOrientation(LinearLayout.VERTICAL);
    int padding = activity.getResources().getDimensionPixelSize(R.dimen.default_padding);
    layout.setPadding(padding, padding, padding, padding);
    layout.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return layout;
  }

  /**
   * Walks the whole subtree depth first and switches adaptive sizing on for every AdaptiveSizeView
   * found, including nested ones.
   */
  public static void enableAdaptiveSizing(View view) {
    if (view instanceof AdaptiveSizeView) {
      ((AdaptiveSizeView) view).setAdaptiveSizeEnabled(true);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        enableAdaptiveSizing(group.getChildAt(i));
      }
    }
  }

  @Override
  public void onCreate(LifecycleHost owner) {
  }

  @Override
  public void onResume(LifecycleHost owner) {
  }

  @Override
  public void onPause(LifecycleHost owner) {
  }

  @Override
  public void onDestroy(LifecycleHost owner) {
    destroyed = true;
    // Removes any pending pre-draw listener so it can't fire against this object after the host is
    // destroyed.
    cancelPreDraw();
  }

  @Override
  public void onStart(LifecycleHost owner) {
  }

  @Override
  public void onStop(LifecycleHost owner) {
  }

  /**
   * Climbs the parent chain until it reaches a parent that is not a View, so a view detached from
   * the hierarchy, or the ancestor itself, yields false.
   */
  public static boolean isDescendantOf(View child, ViewGroup ancestor) {
    ViewParent parent = child.getParent();
    while (parent instanceof View) {
      if (parent == ancestor) {
        return true;
      }
      parent = parent.getParent();
    }
    return false;
  }

  public void cancelPreDraw() {
    // Removing a listener from an observer that is no longer alive throws IllegalStateException,
    // so the field is cleared either way but removal is only tried on a live observer.
    if (preDrawListener != null && host.getViewTreeObserver().isAlive()) {
      host.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }
    preDrawListener = null;
    layoutToken++;
  }

  /**
   * Runs before relayout clears laidOutViews, so it searches the keys of the previous layout.
   */
  public void updateAnchor() {
    if (!anchorEnabled) {
      return;
    }
    ScrollView current = compactScroll;
    ScrollView secondary = secondaryScroll;
    ScrollView primary = primaryScroll;
    // Store the current scroll positions, then anchor to the first visible view of the
    // active column (the right one only when the left is at the top and the right is not).
    if (twoColumn) {
      leftScrollY = primary.getScrollY();
      rightScrollY = secondary.getScrollY();
    } else {
      compactScrollY = current.getScrollY();
    }
    // In two columns the left column is used unless it sits at the top while the right one is
    // scrolled; for example leftScrollY 0 and rightScrollY 300 picks the right column.
    ViewGroup scrollContent = (ViewGroup) (twoColumn
            ? (leftScrollY != 0 || rightScrollY <= 0 ? primary : secondary)
            : current).getChildAt(0);
    for (View view : laidOutViews) {
      if (view.getVisibility() != View.VISIBLE || !isDescendantOf(view, scrollContent)) {
        continue;
      }
      // The view's box is converted into the column content's coordinates, then the scroll offset
      // is subtracted to get its top relative to the visible viewport.
      Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
      scrollContent.offsetDescendantRectToMyCoords(view, rect);
      int top = rect.top - (twoColumn
                      ? (leftScrollY != 0 || rightScrollY <= 0
                      ? primary
                      : secondary)
                      : current)
              .getScrollY();
      // The first view whose bottom is below the viewport top wins; for example a view at content
      // top 500, height 100, with scrollY 520 gives top -20 and bottom 80, so it becomes the
      // anchor with offset -20.
      if (top + view.getHeight() > 0) {
        anchorId = view.getId();
        anchorOffset = top;
        break;
      }
    }
  }

  public void relayout() {
    if (destroyed) {
      return;
    }
    updateAnchor();
    cancelPreDraw();
    // All three content layouts are emptied and every recorded child returned to its original
    // container, so views taken into group layouts by an earlier call are released before being
    // regrouped.
    primaryContent.removeAllViews();
    secondaryContent.removeAllViews();
    compactContent.removeAllViews();
    for (View child : compactChildren) {
      moveViewTo(child, compactContent);
    }
    for (View child : hourlyChildren) {
      moveViewTo(child, hourlyContainer);
    }
    for (View child : dailyChildren) {
      moveViewTo(child, dailyContainer);
    }
    laidOutViews.clear();
    ColumnPlan layout = plan;
    twoColumn = layout != null && layout.mode == 1;
    compactScroll.setVisibility(twoColumn ? View.GONE : View.VISIBLE);
    primaryScroll.setVisibility(twoColumn ? View.VISIBLE : View.GONE);
    secondaryScroll.setVisibility(twoColumn ? View.VISIBLE : View.GONE);
    ArrayList<ColumnGroup> groups = new ArrayList<>();
    if (detailView.getVisibility() == View.VISIBLE) {
      if (twoColumn) {
        // In two columns each group gets its own vertical LinearLayout holding its views; in the
        // compact column the group has no content and its views stay in their containers.
        groups.add(groupViews(detailView, detailView));
      } else {
        groups.add(new ColumnGroup(detailView, null));
      }
    }
    if (hourlyContainer.getVisibility() == View.VISIBLE) {
      boolean hourlyFirst = true;
      // Starts at index 1; the child at index 0 is moved into the first visible child's group so
      // the two stay together in one column.
      for (int i = 1; i < hourlyChildren.size(); i++) {
        View child = hourlyChildren.get(i);
        if (child.getVisibility() != View.VISIBLE) {
          continue;
        }
        groups.add(twoColumn
                ? hourlyFirst ? groupViews(child, hourlyChildren.get(0), child) : groupViews(child, child)
                : new ColumnGroup(child, null));
        hourlyFirst = false;
      }
    }
    if (dailyContainer.getVisibility() == View.VISIBLE) {
      boolean dailyFirst = true;
      // Daily children are read in pairs from index 1, a label followed by its companion; a label
      // that is not a ViewGroup or has no children skips the whole pair, and an odd trailing child
      // is ignored.
      for (int i = 1; i + 1 < dailyChildren.size(); ) {
        View label = dailyChildren.get(i);
        if (!(label instanceof ViewGroup) || ((ViewGroup) label).getChildCount() == 0) {
          i += 2;
          continue;
        }
        groups.add(twoColumn
                ? dailyFirst ? groupViews(label, dailyChildren.get(0), label, dailyChildren.get(i + 1)) : groupViews(label, label, dailyChildren.get(i + 1)) : new ColumnGroup(label, null));
        dailyFirst = false;
        i += 2;
      }
    }
    for (ColumnGroup group : groups) {
      laidOutViews.add(group.key);
    }
    if (twoColumn) {
      // Both columns get the narrower of the two widths minus the content padding, at least 1
      // pixel, so a group measures the same in either column.
      int columnWidth = Math.max(1, Math.min(layout.primary.width, layout.secondary.width) - primaryContent.getPaddingLeft() - primaryContent.getPaddingRight());
      int[] heights = new int[groups.size()];
      for (int i = 0; i < groups.size(); i++) {
        groups.get(i).content.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        heights[i] = groups.get(i).content.getMeasuredHeight();
      }
      // Split the groups where both columns come closest to the same total height.
      int split = heights.length;
      // Tries every split point and keeps the one with the smallest difference between the two
      // column totals; for heights 100, 300 and 200 the total is 600, split 1 gives difference 400
      // and split 2 gives 200, so the first two groups go left. Ties keep the earlier split, one
      // group stays at split 1 with everything left, and zero groups add nothing.
      if (split >= 2) {
        long total = 0L;
        for (int i = 0; i < heights.length; i++) {
          total += Math.max(0, heights[i]);
        }
        long prefix = 0L;
        long bestDifference = Long.MAX_VALUE;
        int bestSplit = 1;
        for (int i = 1; i < heights.length; i++) {
          prefix += Math.max(0, heights[i - 1]);
          long difference = Math.abs(total - 2L * prefix);
          if (difference < bestDifference) {
            bestDifference = difference;
            bestSplit = i;
          }
        }
        split = bestSplit;
      }
      for (int i = 0; i < groups.size(); i++) {
        (i < split ? primaryContent : secondaryContent).addView(groups.get(i).content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
      // Positions each scroll view inside host by the plan's margins and size.
      applyBounds(primaryScroll, plan.primary);
      applyBounds(secondaryScroll, plan.secondary);
    } else if (layout != null) {
      applyBounds(compactScroll, layout.primary);
    }
    if (scrollPending) {
      // The new token is stored before the listener is built, so this listener is the only one
      // holding the current token until the next cancel.
      final int token = ++layoutToken;
      preDrawListener = new ColumnsPreDrawListener(this, token);
      host.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
      host.requestLayout();
    }
  }

  /**
   * The first argument only identifies the group; the remaining views are moved in order into a
   * new vertical layout, so the key must be listed again to be included.
   */
  public ColumnGroup groupViews(View key, View... views) {
    LinearLayout group = new LinearLayout(host.getContext());
    group.setOrientation(LinearLayout.VERTICAL);
    for (View view : views) {
      moveViewTo(view, group);
    }
    return new ColumnGroup(key, group);
  }

  public void moveViewTo(View view, ViewGroup group) {
    // A view can have only one parent, so it is detached first.
    if (view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    group.addView(view, savedParams.get(view));
  }

  /**
   * Replaces the view's params with fixed-size FrameLayout params placed by left and top margins
   * at the top-left corner, which needs a FrameLayout parent such as host.
   */
  public static void applyBounds(View view, ColumnBounds bounds) {
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width, bounds.height);
    params.leftMargin = bounds.left;
    params.topMargin = bounds.top;
    params.gravity = Gravity.TOP | Gravity.LEFT;
    view.setLayoutParams(params);
  }
}
