/*
 * Non-instantiable holder of AnimationListener, through which animators hand their host a
 * LayerState on each frame.
 */
package app.controller;

import layer.LayerState;

/** Holds the listener type through which animations report their frames. */
public final class AnimationHost {

    private AnimationHost() {
    }

    public interface AnimationListener {
        /** Called on every frame with the animation's current values. */
        void onValueChanged(LayerState value);
    }
}
