/* Stand-in for ProtoLayout's TimelineEntry proto (not served): one layout of the tile's timeline. */
package r1;

public final class y3_2 extends ProtoMessage {

    public s1_2 layout;

    public static Builder<y3_2> E() {
        return new Builder<>(new y3_2());
    }

    public static void y(y3_2 entry, s1_2 layout) {
        entry.layout = layout;
    }
}
