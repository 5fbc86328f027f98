/*
 * Base LayerState holding two unchecked int values, both zero until set; ExtendedState, PairState
 * and QuadState extend it.
 */
package app.state;

import layer.LayerState;

public class PairHolder implements LayerState {
    private int second;
    private int first;

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}
