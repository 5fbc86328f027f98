/*
 * Animates a shared pair of integers, first and second, which start at centerX minus and plus
 * radius. Two ValueAnimators play one after the other, and each pushes its value into the pair and
 * hands the pair to the listener. animateTo stores the geometry, builds a fresh AnimatorSet only
 * when an input changed, and splits the inherited duration in half between the children.
 * setProgress scrubs that set by hand, so it does nothing until animateTo has built one.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import app.controller.AnimationHost;
import app.state.PairHolder;

public class RectAnimator extends AnimatorBase<AnimatorSet> {
    int centerX;
    int centerY;
    int radius;
    boolean reversed;

    int left;
    int right;

    private PairHolder coords = new PairHolder();

    public RectAnimator(AnimationHost.AnimationListener animationListener) {
        super(animationListener);
    }

    /**
     * yLeft and reversed together choose the slot. With reversed false, the first child (yLeft
     * false) writes first and the second child writes second; reversed swaps them. The same holder
     * goes to the listener on every frame, so the listener sees one mutable object, not a
     * snapshot.
     */
    private void applyValue(PairHolder coords, ValueAnimator animation, boolean yLeft) {
        int value = (int) animation.getAnimatedValue();
        
        if (reversed) {
            if (!yLeft) {
                coords.setSecond(value);
            } else {
                coords.setFirst(value);
            }
        } else if (!yLeft) {
            coords.setFirst(value);
        } else {
            coords.setSecond(value);
        }

        AnimationHost.AnimationListener animationListener = this.listener;
        if (null != animationListener) {
            animationListener.onValueChanged(coords);
        }
    }

    @Override
    public AnimatorSet createSet() {
        AnimatorSet newSet = new AnimatorSet();
        newSet.setInterpolator(new AccelerateDecelerateInterpolator());
        return newSet;
    }

    /**
     * In the reversed branch neg is -1, so every sign flips. With center (100, 50) and radius 10,
     * reversed gives start 110, 60 and end 90, 40; unreversed gives start 90, 40 and end 110, 60.
     */
    Bounds computeBounds(boolean reversed) {
        int fromX;
        int fromY;
        int toX;
        int toY;

        if (reversed) {
            int neg = -1; 
            fromX = centerX - neg * radius;
            fromY = centerY - neg * radius;
            toX = centerX + neg * radius;
            toY = centerY + neg * radius;
        } else {
            fromX = centerX - radius;
            fromY = centerY - radius;
            toX = centerX + radius;
            toY = centerY + radius;
        }

        return new Bounds(fromX, fromY, toX, toY);
    }

    ValueAnimator buildAnimator(int start, int end, long duration, boolean yLeft, PairHolder coords) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyValue(coords, animation, yLeft);
            }
        });
        return animator;
    }

    public RectAnimator setDuration(long duration) {
        super.applyDuration(duration);
        return this;
    }

    /**
     * All four inputs take part. The fields start at 0 and false, so a first animateTo(0, 0, 0,
     * false) counts as unchanged and builds no set.
     */
    boolean hasChanged(int centerX, int centerY, int radius, boolean reversed) {
        if (this.centerX != centerX || this.centerY != centerY) return true;
        if (this.radius != radius) return true;
        return this.reversed != reversed;
    }

    @Override
    public RectAnimator setProgress(float progress) {
        AnimatorSet set = this.set;
        
        if (null == set) return this;

        // Elapsed time is handed out child by child in play order. With duration 1000, halves of
        // 500 and progress 0.7, elapsed is 700, so the first child seeks to 500 and the second to
        // 200. The cast holds because animateTo only adds ValueAnimators.
        long elapsed = (long) (duration * progress);

        for (Animator animator : set.getChildAnimations()) {
            ValueAnimator valueAnimator = (ValueAnimator) animator;

            long playTime = valueAnimator.getDuration();
            long remaining = Math.min(elapsed, playTime);

            valueAnimator.setCurrentPlayTime(remaining);
            elapsed -= remaining;
        }

        return this;
    }

    public RectAnimator animateTo(int centerX, int centerY, int radius, boolean reversed) {
        if (!hasChanged(centerX, centerY, radius, reversed)) return this;

        set = createSet();

        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        this.reversed = reversed;

        left = centerX - radius;
        right = centerX + radius;

        // The holder is reset to the new left and right before the children are built, so it does
        // not carry over end values from the previous animation.
        coords.setFirst(left);
        coords.setSecond(right);

        Bounds bounds = computeBounds(reversed);
        // halfDuration is taken from duration at this call. Integer halving drops an odd
        // millisecond: 1001 gives two children of 500 each.
        long halfDuration = duration / 2;

        // animator1 runs from startX to startY and animator2 from endX to endY. In the unreversed
        // example above, first moves from 90 to 40, then second moves from 110 to 60.
        ValueAnimator animator1 = buildAnimator(bounds.startX, bounds.startY, halfDuration, false, coords);
        ValueAnimator animator2 = buildAnimator(bounds.endX, bounds.endY, halfDuration, true, coords);

        set.playSequentially(animator1, animator2);
        return this;
    }

    /**
     * Holds the two start and two end values that computeBounds produces; animateTo pairs startX
     * with startY and endX with endY.
     */
    class Bounds {
        final int startX;
        final int startY;
        final int endX;
        final int endY;

        Bounds(int startX, int startY, int endX, int endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
}
