/*
 * LayerState holding one int, stored unchecked and zero until set.
 */
package app.state;

import layer.LayerState;

public class ValueHolder implements LayerState {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
