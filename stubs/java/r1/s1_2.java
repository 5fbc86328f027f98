/* Stand-in for ProtoLayout's Layout proto (not served): the root element and its fingerprint. */
package r1;

public final class s1_2 extends ProtoMessage {

    public t1_2 root;
    public v0_2 fingerprint;

    public static Builder<s1_2> E() {
        return new Builder<>(new s1_2());
    }

    public static void z(s1_2 layout, t1_2 root) {
        layout.root = root;
    }

    public static void A(s1_2 layout, v0_2 fingerprint) {
        layout.fingerprint = fingerprint;
    }
}
