/* Stand-in for Wear Tiles' TileBuilders.Tile (not served): the answer to a tile request. */
package s1;

import t1.j_2;

public final class m_2 {

    public final j_2 proto;

    public m_2(j_2 proto) {
        this.proto = proto;
    }
}
