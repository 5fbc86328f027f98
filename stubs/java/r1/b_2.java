/* Stand-in for ProtoLayout's LaunchAction proto (not served): the activity a launch starts. */
package r1;

public final class b_2 extends ProtoMessage {

    public j_2 activity;

    public static Builder<b_2> F() {
        return new Builder<>(new b_2());
    }

    public static void z(b_2 launch, j_2 activity) {
        launch.activity = activity;
    }
}
