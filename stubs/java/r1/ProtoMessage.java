/*
 * Stand-in for the message base of ProtoLayout's protobuf-lite protos (androidx.wear.protolayout,
 * not served): every proto the watch tile builds extends it and is made through its Builder,
 * holding what is set on it.
 */
package r1;

public abstract class ProtoMessage {

    /** Builds one message: d_3 is the message being filled, h() hands it over. */
    public static final class Builder<M extends ProtoMessage> {

        public final M d_3;

        public Builder(M message) {
            d_3 = message;
        }

        /** Makes the message writable before a setter (protobuf copies on write); nothing is shared here. */
        public void j() {
        }

        public M h() {
            return d_3;
        }
    }
}
