/*
 * Holds horizontal and vertical scale factors, both 1 after construction; subclasses can change
 * them through the protected fields, and the constructor also stores the update listener.
 */
package animation;

import android.animation.ValueAnimator;

public class ChartAnimator {

    protected float scaleX;
    protected float scaleY;

    private ValueAnimator.AnimatorUpdateListener updateListener;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener ul) {
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.updateListener = ul;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }
}
