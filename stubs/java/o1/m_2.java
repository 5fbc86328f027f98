/* Stand-in for ProtoLayout's DimensionBuilders (not served): expand(), the size that fills the parent. */
package o1;

import p1.h_2;

public final class m_2 {

    public static final Dimension a = new Dimension("expand");

    private m_2() {
    }

    /** A dimension: its proto (here its kind) and its fingerprint. */
    public static final class Dimension {

        public final String a;
        public final h_2 b;

        Dimension(String kind) {
            a = kind;
            b = new h_2(kind.hashCode());
        }
    }
}
