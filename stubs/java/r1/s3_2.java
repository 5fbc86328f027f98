/* Stand-in for ProtoLayout's Resources proto (not served): a version and the images by resource id. */
package r1;

import java.util.LinkedHashMap;
import java.util.Map;

public final class s3_2 extends ProtoMessage {

    /**
     * Starts null here, where the proto's unset string reads as empty.
     */
    public String version;
    public final Map<String, q3_2> images = new LinkedHashMap<>();

    public static Builder<s3_2> D() {
        return new Builder<>(new s3_2());
    }

    public static void z(s3_2 resources, String version) {
        resources.version = version;
    }

    /** The images by resource id, to put into. */
    public static Map<String, q3_2> A(s3_2 resources) {
        return resources.images;
    }
}
