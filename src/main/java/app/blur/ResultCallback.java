/*
 * Single-method callback that hands back a finished ImageTask.
 */
package app.blur;

import image.ImageTask;

public interface ResultCallback {
    public void onResult(ImageTask task);
}
