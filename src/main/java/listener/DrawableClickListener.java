/*
 * A callback telling the listener which of the four compound drawables on a text view was tapped.
 */
package listener;

/**
 * A tap on one of a text view's compound drawables (DrawableClickTextView).
 */
public interface DrawableClickListener {

    enum DrawablePosition {
        LEFT, TOP, RIGHT, BOTTOM
    }

    void onDrawableClick(DrawablePosition target);
}
