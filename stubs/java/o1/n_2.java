/* Stand-in for ProtoLayout's fingerprint-to-proto conversion (not served): the proto is the fingerprint itself here. */
package o1;

import p1.h_2;

public final class n_2 {

    private n_2() {
    }

    public static final class r_2 {

        private r_2() {
        }

        public static final class a_2 {

            private a_2() {
            }

            public static h_2 a(h_2 fingerprint) {
                return fingerprint;
            }
        }
    }
}
