/* Stand-in for ProtoLayout's copy of protobuf's ByteString (not served): bytes that don't change. */
package androidx.wear.protolayout.protobuf;

import java.util.Arrays;

public final class h_2 {

    private final byte[] bytes;

    private h_2(byte[] bytes) {
        this.bytes = bytes;
    }

    /** A copy of length bytes of data from offset. */
    public static h_2 h(int offset, int length, byte[] data) {
        return new h_2(Arrays.copyOfRange(data, offset, offset + length));
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
