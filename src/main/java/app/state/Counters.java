/*
 * Holds three plain int values for layer.LayerState; the setters store any value unchecked, and
 * each value is zero until set.
 */
package app.state;

import layer.LayerState;

public class Counters implements LayerState {
    private int first;
    private int second;
    private int third;

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}
