/* Stand-in for ProtoLayout's ImageResource proto (not served): here an inline image. */
package r1;

public final class q3_2 extends ProtoMessage {

    public r3_2 inline;

    public static Builder<q3_2> J() {
        return new Builder<>(new q3_2());
    }

    public static void z(q3_2 resource, r3_2 inline) {
        resource.inline = inline;
    }
}
