/*
 * Holds an indicator's drawing and behavior settings as mutable fields with plain setters and
 * getters that check nothing, so any value, negative or zero, is stored as given. Numeric fields
 * start at Java defaults of zero or false, except pointerId at -1 and pageLimit at 3. Three
 * getters, for orientation, visibility mode and scale type, replace a null field with a default
 * value and store it, so a null passed to their setter is replaced on the next read. The item
 * count, selected position and touchable flag have setters here but no getters.
 */
package indicator;

import app.animation.ScaleType;

public class RenderConfig {

    /**
     * Stays null until set or until getOrientation first fills in HORIZONTAL.
     */
    private Orientation orientation;
    private int radius;
    private int strokeWidth;
    private int paddingStart;
    private int paddingEnd;
    private int paddingTop;
    private int paddingBottom;
    private int spacing;
    /**
     * Stays null until set or until getVisibilityMode first fills in Off.
     */
    private VisibilityMode visibilityMode;
    /**
     * Starts at 0 unless setScale is called; nothing here raises it.
     */
    private float scale;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int selectedPosition;
    /**
     * Starts at 0 milliseconds unless setAnimationDuration is called.
     */
    private long animationDuration;
    private long startDelay;
    private boolean enabled;
    private boolean reverse;
    private boolean animated;
    private boolean looping;
    private int itemCount;
    private boolean touchable;
    /**
     * Starts at -1 and changes only through setPointerId.
     */
    private int pointerId = -1;
    /**
     * Starts at 3 and changes only through setPageLimit.
     */
    private int pageLimit = 3;
    /**
     * Stays null until set or until getScaleType first fills in NONE.
     */
    private ScaleType scaleType;
    private int cornerRadius;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Any int is kept as given, including 0 or negative values.
     */
    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setVisibilityMode(VisibilityMode visibilityMode) {
        this.visibilityMode = visibilityMode;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public ScaleType getScaleType() {
        // A null field is replaced by NONE and stored, so later reads skip this branch.
        if (scaleType == null) {
            scaleType = ScaleType.NONE;
        }
        return scaleType;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public Orientation getOrientation() {
        // A null field is replaced by HORIZONTAL and stored, so the getter never returns null.
        if (orientation == null) {
            orientation = Orientation.HORIZONTAL;
        }
        return orientation;
    }

    public int getRadius() {
        return radius;
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getSpacing() {
        return spacing;
    }

    public VisibilityMode getVisibilityMode() {
        // A null field is replaced by Off and stored, so the getter never returns null.
        if (visibilityMode == null) {
            visibilityMode = VisibilityMode.Off;
        }
        return visibilityMode;
    }

    public float getScale() {
        return scale;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getPointerId() {
        return pointerId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    /**
     * Passing null resets to the default, since getScaleType turns null into NONE on the next
     * read.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
