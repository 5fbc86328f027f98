/*
 * Renders a laid-out view into a bitmap on the calling thread, writes it as a PNG with a fixed
 * name under the cache folder on a new thread, and reports the result through a handler on the
 * main looper. Every capture writes the same file. A second capture can therefore replace the
 * first before it is shared.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import share.ShareCallback;

/**
 * Captures a view as a PNG in the app's cache folder "share/", for a share intent (through a
 * FileProvider serving that folder).
 */
public class ViewShareHelper {

    static final String SHARE_FOLDER = "share";
    static final String FILE_NAME = "screenshot.png";

    /**
     * Draws the view on the calling (main) thread and writes the file on a worker thread. The
     * callback gets onStart at once, then onSuccess with the file or onError, on the main thread.
     */
    public static void captureView(View view, final ShareCallback callback) {
        // onStart comes before the size check, so even the early error path gives onStart and then
        // onError.
        callback.onStart();
        final Handler main = new Handler(Looper.getMainLooper());
        // A view not yet laid out has zero width or height, and createBitmap would throw for a
        // zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            callback.onError();
            return;
        }
        // Drawn as laid out on screen; measuring it again would move it in its parent.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // ARGB_8888 takes four bytes per pixel: a 1080 by 1920 view needs about 8.3 MB.
        view.draw(new Canvas(bitmap));
        final File folder = new File(view.getContext().getCacheDir(), SHARE_FOLDER);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(folder, FILE_NAME);
                boolean written = false;
                // The folder is created if it is missing. If that fails, written stays false and
                // the callback gets onError.
                if (folder.isDirectory() || folder.mkdirs()) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        // PNG is lossless, so quality 100 has no effect. compress returns false
                        // when it cannot encode or write.
                        written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        written = false;
                    }
                }
                // A final copy, because the inner Runnable can capture only effectively final
                // locals.
                final boolean ok = written;
                // The handler uses the main looper whatever thread captureView runs on, so every
                // result callback lands on the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(file);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }).start();
    }
}
