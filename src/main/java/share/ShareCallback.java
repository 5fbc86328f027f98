/*
 * The contract a capture reports through: onStart first, then onSuccess with the file or onError.
 */
package share;

import java.io.File;

/**
 * Progress of a view capture for sharing (see app.graphics.ViewShareHelper); every method runs on
 * the main thread.
 */
public interface ShareCallback {

    void onStart();

    /** The image file, ready to be shared. */
    void onSuccess(File file);

    void onError();
}
