package app.state;

/**
 * Adds four int fields to PairHolder; setters store any value unchecked, and every field starts at
 * zero until set.
 */
public class QuadState extends PairHolder {
    private int third;
    private int fourth;
    private int fifth;
    private int sixth;

    public int getThird() {
        return third;
    }

    public int getFourth() {
        return fourth;
    }

    public int getFifth() {
        return fifth;
    }

    public int getSixth() {
        return sixth;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }

    public void setFifth(int fifth) {
        this.fifth = fifth;
    }

    public void setSixth(int sixth) {
        this.sixth = sixth;
    }
}
