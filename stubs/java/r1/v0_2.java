/* Stand-in for ProtoLayout's layout-fingerprint proto (not served): the root's fingerprint. */
package r1;

import p1.h_2;

public final class v0_2 extends ProtoMessage {

    public h_2 root;

    public static Builder<v0_2> A() {
        return new Builder<>(new v0_2());
    }

    public static void z(v0_2 proto, h_2 root) {
        proto.root = root;
    }
}
