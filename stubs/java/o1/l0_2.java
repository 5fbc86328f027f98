/* Stand-in for ProtoLayout's ResourceBuilders.Resources (not served): the answer to a resources request. */
package o1;

import r1.s3_2;

public final class l0_2 {

    public final s3_2 proto;

    public l0_2(s3_2 proto) {
        this.proto = proto;
    }
}
