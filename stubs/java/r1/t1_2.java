/* Stand-in for ProtoLayout's LayoutElement proto (not served): here the one element the tile uses, an image. */
package r1;

public final class t1_2 extends ProtoMessage {

    public r1_2 image;

    public static Builder<t1_2> T() {
        return new Builder<>(new t1_2());
    }

    public static void z(t1_2 element, r1_2 image) {
        element.image = image;
    }
}
