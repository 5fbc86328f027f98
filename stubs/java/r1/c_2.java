/* Stand-in for ProtoLayout's activity class-name proto (not served): a class name and its package. */
package r1;

public final class c_2 extends ProtoMessage {

    public String className;
    public String packageName;

    public static Builder<c_2> F() {
        return new Builder<>(new c_2());
    }

    public static void A(c_2 proto, String className) {
        proto.className = className;
    }

    public static void z(c_2 proto, String packageName) {
        proto.packageName = packageName;
    }
}
