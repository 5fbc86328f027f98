/*
 * Follows one touch sequence of MotionEvents. ACTION_DOWN records time and position and arms a
 * pending flag; a MOVE or UP beyond touch slop, or a CANCEL, disarms it; UP fires the listener if
 * the flag survived long enough. The constructor calls reset, which clears the listener, so
 * setListener must follow construction.
 */
package app.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Reports a long press on ACTION_UP only. This requires a prior ACTION_DOWN, a pointer that stayed
 * within touch slop, and a release no earlier than the long-press timeout after the down event.
 */
public class LongPressDetector {

    LongPressListener listener;
    boolean longPressPending;
    boolean pressed;
    final float touchSlop;

    long downTime;
    float downX;
    float downY;

    public LongPressDetector(Context context) {
        // ViewConfiguration scales touch slop for screen density, so the movement tolerance is in
        // pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        reset();
    }

    public static LongPressDetector create(Context context) {
        return new LongPressDetector(context);
    }

    public void reset() {
        listener = null;
        clearState();
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * Returns true on every path, so the caller consumes every event it forwards here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each axis is tested separately rather than by distance: with slop 8, a move of
                // dx 5 and dy 9 cancels.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    longPressPending = false;
                    break;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                longPressPending = false;
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    longPressPending = false;
                }
                // Fires only if still pending and the elapsed time reaches the timeout: with a 500
                // ms timeout and a down at 1000, an up at 1400 is ignored and an up at 1600 fires.
                // The listener's boolean result is ignored.
                if (!longPressPending || event.getEventTime() - downTime < ((long) ViewConfiguration.getLongPressTimeout())) {
                    longPressPending = false;
                } else {
                    longPressPending = false;
                    if (listener != null) {
                        listener.onLongPress();
                        return true;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                longPressPending = true;
                downTime = event.getEventTime();
                downX = event.getX();
                downY = event.getY();
                break;
        }
        return true;
    }

    /**
     * Clears press state but keeps the listener, unlike reset.
     */
    public void clearState() {
        pressed = false;
        longPressPending = false;
    }

    public void setListener(LongPressListener listener) {
        this.listener = listener;
    }

    public interface LongPressListener {
        boolean onLongPress();
    }

}
