/*
 * Intercepts touch releases, maps the release point to the edge area of a compound drawable, and
 * calls the listener instead of the normal text view handling when one is hit.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import listener.DrawableClickListener;

/**
 * A text view that reports taps on its compound drawables (left, top, right, bottom) to a
 * DrawableClickListener; other taps are handled as usual.
 */
public class DrawableClickTextView extends AppCompatTextView {

    private DrawableClickListener drawableClickListener;

    public DrawableClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release (ACTION_UP) is checked, so presses and drags still reach the
        // superclass; with no listener set, every event goes through as usual.
        if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            DrawableClickListener.DrawablePosition target = drawableAt((int) event.getX(), (int) event.getY());
            if (target != null) {
                drawableClickListener.onDrawableClick(target);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private DrawableClickListener.DrawablePosition drawableAt(int x, int y) {
        Drawable[] drawables = getCompoundDrawables();
        // Checks run left, top, right, then bottom, and the first hit wins, so in a corner covered
        // by two drawables the left or top one is reported. The hit area is the padding plus the
        // drawable's bounds: padding 8 and width 24 catch x up to 32.
        if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
            return DrawableClickListener.DrawablePosition.LEFT;
        }
        if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
            return DrawableClickListener.DrawablePosition.TOP;
        }
        if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
            return DrawableClickListener.DrawablePosition.RIGHT;
        }
        if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
            return DrawableClickListener.DrawablePosition.BOTTOM;
        }
        // Null lets the touch fall through to the normal text view handling.
        return null;
    }
}
