/*
 * Marks which source, CAMERA or GALERY, supplies media for CameraSettings.
 */
package media;

import java.io.Serializable;

public enum MediaSource implements Serializable {
    CAMERA,GALERY
}
