/* Stand-in for ProtoLayout's ImageDimension proto (not served): here the expanded dimension. */
package r1;

public final class o0_2 extends ProtoMessage {

    public String dimension;

    public static Builder<o0_2> H() {
        return new Builder<>(new o0_2());
    }

    public static void z(o0_2 proto, String dimension) {
        proto.dimension = dimension;
    }
}
