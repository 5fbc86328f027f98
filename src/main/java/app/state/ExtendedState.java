/*
 * Adds a third unchecked int, zero until set, to PairHolder.
 */
package app.state;

public class ExtendedState extends PairHolder {
    private int third;

    public int getThird() {
        return third;
    }

    public void setThird(int third) {
        this.third = third;
    }
}
