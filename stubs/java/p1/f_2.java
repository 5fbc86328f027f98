/* Stand-in for ProtoLayout's DynamicBuilders (not served): a dynamic string from its proto. */
package p1;

public final class f_2 {

    private f_2() {
    }

    public static String g(String proto) {
        return proto;
    }
}
