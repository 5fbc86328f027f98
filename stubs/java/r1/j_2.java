/* Stand-in for ProtoLayout's AndroidActivity proto (not served): the activity's class and package. */
package r1;

public final class j_2 extends ProtoMessage {

    public c_2 activityClass;

    public static Builder<j_2> D() {
        return new Builder<>(new j_2());
    }

    public static void z(j_2 activity, c_2 activityClass) {
        activity.activityClass = activityClass;
    }
}
