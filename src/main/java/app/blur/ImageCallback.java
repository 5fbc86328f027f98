/*
 * Callback contract reporting either a loaded bitmap or a failure for an ImageTask.
 */
package app.blur;

import android.graphics.Bitmap;

import image.ImageTask;

public interface ImageCallback {
    public void onImage(ImageTask task, Bitmap bitmap);

    public void onFailed(ImageTask task);
}
