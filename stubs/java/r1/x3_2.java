/* Stand-in for ProtoLayout's Timeline proto (not served): the tile's timeline entries. */
package r1;

import java.util.ArrayList;
import java.util.List;

public final class x3_2 extends ProtoMessage {

    public final List<y3_2> entries = new ArrayList<>();

    public static Builder<x3_2> C() {
        return new Builder<>(new x3_2());
    }

    public static void z(x3_2 timeline, y3_2 entry) {
        timeline.entries.add(entry);
    }
}
