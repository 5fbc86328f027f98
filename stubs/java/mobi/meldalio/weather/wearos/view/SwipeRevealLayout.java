/*
 * Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout), kept in the
 * package the app imports it from; the registry does not serve the library. As in the library's
 * default (left drag edge), the first child is the view behind, the last child the main view, and
 * dragging the main view to the right reveals the one behind. No animation: on release the main
 * view settles open or closed, whichever is nearer.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /** slideOffset runs from 0 (closed) to 1 (open). */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final int touchSlop;
    private boolean lockDrag;
    private SwipeListener swipeListener;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startOffset;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** While locked the main view can't be dragged. */
    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private int range() {
        return getChildAt(0).getWidth();
    }

    private boolean canDrag() {
        return !lockDrag && getChildCount() > 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        trackDrag(ev);
        // Returning true once the slop is passed takes the rest of the gesture from the child,
        // which gets ACTION_CANCEL; later events reach onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return super.onTouchEvent(ev);
        }
        trackDrag(ev);
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = mainView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging && range() > 0) {
                    // Clamped to 0..range: with a 120 px view behind, an open row (start 120)
                    // dragged 200 px left lands at 0.
                    float offset = Math.max(0, Math.min(range(), startOffset + dx));
                    mainView().setTranslationX(offset);
                    if (swipeListener != null) {
                        swipeListener.onSlide(this, offset / range());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // At 61 of 120 it opens, at 60 it closes; a listener hears onOpened or
                    // onClosed on every release, even when the state stays the same.
                    boolean open = mainView().getTranslationX() > range() / 2f;
                    mainView().setTranslationX(open ? range() : 0);
                    if (swipeListener != null) {
                        if (open) {
                            swipeListener.onOpened(this);
                        } else {
                            swipeListener.onClosed(this);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
