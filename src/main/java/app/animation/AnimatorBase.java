/*
 * Subclasses build their animator in createSet, keep it in set, and pass each frame's values to
 * the listener given at construction. setProgress and applyDuration return this, so calls can be
 * chained.
 */
package app.animation;

import android.animation.Animator;

import app.controller.AnimationHost;

/**
 * Base of the indicator animations: the listener that gets each frame's value, the animator the
 * subclass builds, and the duration it builds it with.
 */
public abstract class AnimatorBase<T extends Animator> {
    public static final long DEFAULT_DURATION = 350;

    protected final AnimationHost.AnimationListener listener;
    protected T set;
    protected long duration = DEFAULT_DURATION;

    public AnimatorBase(AnimationHost.AnimationListener listener) {
        this.listener = listener;
    }

    public abstract T createSet();

    /** Moves the animation to the given fraction (0 to 1) of its duration. */
    public abstract AnimatorBase<T> setProgress(float progress);

    /** Takes effect the next time the subclass builds its animator. */
    public AnimatorBase<T> applyDuration(long duration) {
        this.duration = duration;
        return this;
    }
}
