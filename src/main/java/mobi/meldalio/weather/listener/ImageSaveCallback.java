/*
 * Callbacks for saving a view as an image: onStart at the start, then onSuccess with both files or
 * onFailure at the end.
 */
package mobi.meldalio.weather.listener;

import java.io.File;

/** Progress of saving a view as an image. */
public interface ImageSaveCallback {

    void onStart();

    /** file is the saved image, temp the working copy it was written from. */
    void onSuccess(File file, File temp);

    void onFailure();
}
