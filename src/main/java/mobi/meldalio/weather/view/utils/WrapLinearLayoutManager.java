/*
 * Lets a LinearLayoutManager wrap its content: unless both measure specs are exact, onMeasure
 * measures children one at a time with measureChild, adds their sizes along the orientation axis,
 * stops once the spec size is reached, and reports that total plus padding, capped by the spec.
 * measuredDimensions is shared scratch state holding the last measured child's size, and a
 * position that is not measured reuses it. markInsetsDirty uses reflection on
 * RecyclerView.LayoutParams so decoration insets are computed afresh for each measured child.
 */
package mobi.meldalio.weather.view.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public class WrapLinearLayoutManager extends LinearLayoutManager
{
    /**
     * Static, so one failed lookup turns reflection off for every instance for the rest of the
     * process.
     */
    private static boolean reflectionEnabled = true;
    private static Field insetsDirtyField;
    /**
     * Index 0 is width and index 1 is height, both including margins and decorations.
     */
    private int[] measuredDimensions = new int[2];
    private Rect decorRect = new Rect();
    private RecyclerView recyclerView;
    private int scrollOrientation;
    private boolean skipChildMeasure;
    private int fallbackSize;

    protected WrapLinearLayoutManager()
    {
        // The inherited constructor gets a null context; it sets vertical orientation without
        // reversed layout.
        super(null);
    }

    private void initMeasuredSizes(int widthSize, int heightSize, boolean vertical)
    {
        // Seeds only when both sizes are zero, as on the first measure or after setOrientation
        // clears them: the cross axis takes the spec size and the scroll axis takes fallbackSize.
        if (measuredDimensions[0] == 0 && measuredDimensions[1] == 0)
        {
            if (vertical)
            {
                measuredDimensions[0] = widthSize;
                measuredDimensions[1] = fallbackSize;
            }
            else
            {
                measuredDimensions[0] = fallbackSize;
                measuredDimensions[1] = heightSize;
            }
        }
    }

    // Called for positions past the state's item count; does nothing.
    private void onSkippedChild(int position)
    {
    }

    // Sets the layout params' field "mInsetsDirty" to true through reflection; turned off after the first failure.
    private static void markInsetsDirty(RecyclerView.LayoutParams lp)
    {
        if (!reflectionEnabled)
            return;

        try
        {
            if (insetsDirtyField == null)
            {
                // Looked up once by the name "mInsetsDirty" and cached. A NoSuchFieldException
                // turns reflection off, and later calls then return at once.
                insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                insetsDirtyField.setAccessible(true);
            }
            insetsDirtyField.set(lp, true);
        }
        catch (NoSuchFieldException | IllegalAccessException e)
        {
            disableReflection();
        }
    }

    public static int unspecifiedMeasureSpec()
    {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Measures one child against the parent sizes, writes its decorated size plus margins into the
     * given array and gives the view back to the recycler; if the recycler throws for the
     * position, the array keeps its earlier values.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int parentWidth, int parentHeight, int[] measuredDimensions)
    {
        View child;
        try
        {
            child = recycler.getViewForPosition(position);
        }
        catch (IndexOutOfBoundsException e)
        {
            // No view for this position; skip the child.
            return;
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

        int widthPadding = getPaddingLeft() + getPaddingRight();
        int heightPadding = getPaddingTop() + getPaddingBottom();
        int widthMargin = layoutParams.leftMargin + layoutParams.rightMargin;
        int heightMargin = layoutParams.topMargin + layoutParams.bottomMargin;
        int widthDecoration, heightDecoration;
        int childWidthSpec;
        int childHeightSpec;


        // Marked dirty before the decoration pass so calculateItemDecorationsForChild computes the
        // insets anew rather than reusing values cached for the view.
        markInsetsDirty(layoutParams);

        calculateItemDecorationsForChild(child, decorRect);

        widthDecoration = getLeftDecorationWidth(child) + getRightDecorationWidth(child);
        heightDecoration = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        // The spec size is reduced by padding, margins and decoration; the canScroll flag makes
        // the scrolling axis measure a child without a fixed size unbounded.
        childWidthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(parentWidth, widthPadding + widthMargin + widthDecoration, layoutParams.width, canScrollHorizontally());
        childHeightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(parentHeight, heightPadding + heightMargin + heightDecoration, layoutParams.height, canScrollVertically());

        child.measure(childWidthSpec, childHeightSpec);

        // getDecoratedMeasured values include decoration insets but not margins, so the margins
        // are added here.
        measuredDimensions[0] = getDecoratedMeasuredWidth(child) + layoutParams.leftMargin + layoutParams.rightMargin;
        measuredDimensions[1] = getDecoratedMeasuredHeight(child) + layoutParams.bottomMargin + layoutParams.topMargin;

        // Marked dirty again so the real layout pass recomputes insets instead of reusing the ones
        // from this measurement.
        markInsetsDirty(layoutParams);

        recycler.recycleView(child);
    }

    private static void disableReflection()
    {
        reflectionEnabled = false;
    }

    @Override
    public void setOrientation(int orientation)
    {
        // Sizes are cleared only when the argument differs from getOrientation(), so initMeasuredSizes seeds
        // them again on the next measure.
        if(measuredDimensions != null && getOrientation() != orientation)
        {
            measuredDimensions[0] = 0;
            measuredDimensions[1] = 0;
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec)
    {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width;
        int height;
        final boolean widthUnlimited = widthMode == View.MeasureSpec.UNSPECIFIED;
        final boolean heightUnlimited = heightMode == View.MeasureSpec.UNSPECIFIED;
        final boolean widthExact = widthMode == View.MeasureSpec.EXACTLY;
        final boolean heightExact = heightMode == View.MeasureSpec.EXACTLY;

        int unspecified = unspecifiedMeasureSpec();

        // Both sizes are fixed, so there is nothing to wrap and the normal LinearLayoutManager
        // measure is used.
        final boolean structureAlreadyDetermined = widthExact && heightExact;
        if (structureAlreadyDetermined)
        {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        final boolean vertical = getOrientation() == VERTICAL;

        initMeasuredSizes(widthSize, heightSize, vertical);

        // Empties the recycler's scrap and cached views before children are fetched for measuring.
        recycler.clear();

        final int itemCount = state.getItemCount();
        // itemCount is the state's count and childCount the adapter's; positions at or beyond
        // itemCount are not measured but still add the previous child's size.
        final int childCount = getItemCount();

        int measuredWidth = 0;
        int measuredHeight = 0;

        for (int i = 0; i < childCount; i++)
        {
            if (vertical)
            {
                if (!skipChildMeasure)
                    if (i < itemCount)   // only positions the state knows of are measured
                    {
                        measureChild(recycler, i, widthSize, unspecified, measuredDimensions);
                    }
                    else
                    {
                        onSkippedChild(i);
                    }

                // Example: vertical, AT_MOST height 500, children 120 tall: after five children
                // the total is 600, the loop stops, and height later becomes min(600 + padding,
                // 500) = 500.
                measuredHeight += measuredDimensions[1];
                if (i == 0)
                {
                    // The cross-axis size comes from the first child only.
                    measuredWidth = measuredDimensions[0];
                }

                if (!heightUnlimited && measuredHeight >= heightSize)
                {
                    break;
                }
            }
            else
            {
                if (!skipChildMeasure)
                    if (i < itemCount)   // only positions the state knows of are measured
                    {
                        measureChild(recycler, i, unspecified, heightSize, measuredDimensions);
                    }
                    else
                    {
                        onSkippedChild(i);
                    }

                measuredWidth += measuredDimensions[0];
                if (i == 0)
                {
                    measuredHeight = measuredDimensions[1];
                }

                if (!widthUnlimited && measuredWidth >= widthSize)
                {
                    break;
                }
            }
        }

        if(widthExact)
        {
            width = widthSize;
        } else {
            width = measuredWidth + (getPaddingLeft() + getPaddingRight());

            // AT_MOST caps the wrapped size at the spec, while UNSPECIFIED leaves it uncapped.
            if (!widthUnlimited)
                width = Math.min(width, widthSize);
        }

        if(heightExact)
        {
            height = heightSize;
        } else {
            height = measuredHeight + (getPaddingTop() + getPaddingBottom());

            if (!heightUnlimited)
                height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);

        if(recyclerView != null)
            if(scrollOrientation == 1)
            {
                // Wrapped means the content is smaller than the space along the orientation axis,
                // or that axis is unbounded; over-scroll mode 2 is OVER_SCROLL_NEVER and 0 is
                // OVER_SCROLL_ALWAYS.
                boolean sizeWrapped = (vertical && (heightUnlimited || height < heightSize))
                        || (!vertical && (widthUnlimited || width < widthSize));
                ViewCompat.setOverScrollMode(recyclerView, sizeWrapped ? 2 : 0);
            }
    }
}
