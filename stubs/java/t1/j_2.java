/* Stand-in for ProtoLayout's Tile proto (androidx.wear.tiles, not served): a tile's timeline and the version of the resources it names. */
package t1;

import r1.ProtoMessage;
import r1.x3_2;

public final class j_2 extends ProtoMessage {

    /**
     * Starts null here, where the proto's unset string reads as empty.
     */
    public String resourcesVersion;
    public x3_2 timeline;

    public static Builder<j_2> I() {
        return new Builder<>(new j_2());
    }

    public static void z(j_2 tile, String version) {
        tile.resourcesVersion = version;
    }

    public static void A(j_2 tile, x3_2 timeline) {
        tile.timeline = timeline;
    }
}
