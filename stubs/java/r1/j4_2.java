/* Stand-in for ProtoLayout's StringProp proto (not served): a static value, or a dynamic one. */
package r1;

public final class j4_2 extends ProtoMessage {

    public String value;
    public String dynamicValue;

    public static Builder<j4_2> F() {
        return new Builder<>(new j4_2());
    }

    public static void y(j4_2 prop, String value) {
        prop.value = value;
    }

    public boolean D() {
        return dynamicValue != null;
    }

    public boolean E() {
        return value != null;
    }

    public String B() {
        return dynamicValue;
    }
}
