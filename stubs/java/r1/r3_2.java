/* Stand-in for ProtoLayout's InlineImageResource proto (not served): the image bytes, size and format. */
package r1;

import androidx.wear.protolayout.protobuf.h_2;

public final class r3_2 extends ProtoMessage {

    public h_2 data;
    public int widthPx;
    public int heightPx;
    public p3_2 format;

    public static Builder<r3_2> I() {
        return new Builder<>(new r3_2());
    }

    public static void y(r3_2 image, h_2 data) {
        image.data = data;
    }

    public static void z(r3_2 image, int widthPx) {
        image.widthPx = widthPx;
    }

    public static void A(r3_2 image, int heightPx) {
        image.heightPx = heightPx;
    }

    public static void B(r3_2 image, p3_2 format) {
        image.format = format;
    }
}
