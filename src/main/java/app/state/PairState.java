package app.state;

/**
 * Adds two unchecked int fields to PairHolder, both starting at zero.
 */
public class PairState extends PairHolder {
    private int fourth;
    private int third;

    public int getThird() {
        return third;
    }

    public int getFourth() {
        return fourth;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }
}
