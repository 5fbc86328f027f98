/*
 * Stand-in for DragLinearLayout (com.jmedeisis:draglinearlayout), which the registry does not
 * serve: a vertical LinearLayout whose rows can be reordered by dragging each row's handle. No
 * animation; a dragged row follows the finger and swaps places with a neighbour once its middle
 * passes the neighbour's.
 */
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DragLinearLayout extends LinearLayout {

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Adds child as the last row; pressing dragHandle and moving drags the row. */
    public void addDragView(View child, View dragHandle) {
        addView(child);
        dragHandle.setOnTouchListener(new DragHandleListener(child));
    }

    /**
     * Until the pending layout runs, getTop still shows the old order, so a second swap is
     * skipped. The translation change keeps the row under the finger: a 100-high row at top 200
     * dragged to translation -110 has middle 140, passes the row above (top 100, middle 150), and
     * gets translation -10, so after layout at top 100 it still shows at 90.
     */
    private void swapIfPassed(View child) {
        if (isLayoutRequested()) {
            return;
        }
        int index = indexOfChild(child);
        float middle = child.getTop() + child.getTranslationY() + child.getHeight() / 2f;
        if (index > 0) {
            View above = getChildAt(index - 1);
            if (middle < above.getTop() + above.getHeight() / 2f) {
                moveChild(child, index - 1);
                child.setTranslationY(child.getTranslationY() + above.getHeight());
                return;
            }
        }
        if (index < getChildCount() - 1) {
            View below = getChildAt(index + 1);
            if (middle > below.getTop() + below.getHeight() / 2f) {
                moveChild(child, index + 1);
                child.setTranslationY(child.getTranslationY() - below.getHeight());
            }
        }
    }

    private void moveChild(View child, int newIndex) {
        removeView(child);
        addView(child, newIndex);
    }

    private final class DragHandleListener implements OnTouchListener {

        private final View child;
        private float lastRawY;

        DragHandleListener(View child) {
            this.child = child;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawY = event.getRawY();
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    child.setTranslationY(child.getTranslationY() + event.getRawY() - lastRawY);
                    lastRawY = event.getRawY();
                    swapIfPassed(child);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    child.setTranslationY(0);
                    requestDisallowInterceptTouchEvent(false);
                    return true;
                default:
                    return false;
            }
        }
    }
}
