/* Stand-in for ProtoLayout's Image proto (not served): its size, the resource it shows and its clickable. */
package r1;

public final class r1_2 extends ProtoMessage {

    public o0_2 width;
    public o0_2 height;
    public j4_2 resourceId;
    public u2_2 clickable;

    public static Builder<r1_2> Q() {
        return new Builder<>(new r1_2());
    }

    public static void C(r1_2 image, o0_2 width) {
        image.width = width;
    }

    public static void y(r1_2 image, o0_2 height) {
        image.height = height;
    }

    public static void B(r1_2 image, j4_2 resourceId) {
        image.resourceId = resourceId;
    }

    public static void z(r1_2 image, u2_2 clickable) {
        image.clickable = clickable;
    }
}
