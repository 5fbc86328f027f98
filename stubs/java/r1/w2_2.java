/* Stand-in for ProtoLayout's clickable id proto (not served): an id left at its default. */
package r1;

public final class w2_2 extends ProtoMessage {

    public String value = "";

    public static Builder<w2_2> F() {
        return new Builder<>(new w2_2());
    }
}
