/* Stand-in for ProtoLayout's Clickable proto (not served): its id and the action a tap runs. */
package r1;

public final class u2_2 extends ProtoMessage {

    public n2_2 onClick;
    public w2_2 id;

    public static Builder<u2_2> S() {
        return new Builder<>(new u2_2());
    }

    public static void z(u2_2 clickable, n2_2 action) {
        clickable.onClick = action;
    }

    public static void A(u2_2 clickable, w2_2 id) {
        clickable.id = id;
    }
}
