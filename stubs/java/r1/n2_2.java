/* Stand-in for ProtoLayout's Action proto (not served): a launch action and the activity it starts. */
package r1;

public final class n2_2 extends ProtoMessage {

    public boolean launch;
    public b_2 target;

    public static Builder<n2_2> F() {
        return new Builder<>(new n2_2());
    }

    /** Makes it a launch action. */
    public static void z(n2_2 action) {
        action.launch = true;
    }

    public static void A(n2_2 action, b_2 target) {
        action.target = target;
    }
}
