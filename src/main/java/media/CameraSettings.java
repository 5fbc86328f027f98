/*
 * Serializable bundle of capture options: media source, saving, file prefix, size, mirroring,
 * compression, quality, preview, watermark and rotation, with defaults set on the fields.
 */
package media;

import java.io.Serializable;

public class CameraSettings implements Serializable {

    public MediaSource source;
    public boolean autoSave = true;
    public String filePrefix;
    public int width;
    public int height;
    public boolean mirror = false;
    public boolean compressed = false;
    public int quality = 200;
    public boolean showPreview = false;
    public String watermark = null;
    public int rotation = 0;
    public CameraSettings() {

    }
}
