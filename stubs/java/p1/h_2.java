/*
 * Stand-in for ProtoLayout's Fingerprint (not served): a layout element's type and a value that
 * changes with each property recorded on it, so a host can tell a changed layout from the same one.
 */
package p1;

public final class h_2 {

    /** The element's type. */
    public final int a;
    /** What the recorded properties add up to. */
    public int b;

    public h_2(int type) {
        a = type;
    }

    /** Records a property: its field number and its value's own fingerprint. */
    public void a(int field, int value) {
        b = (b * 31 + field) * 31 + value;
    }
}
