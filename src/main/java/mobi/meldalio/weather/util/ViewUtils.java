/*
 * Renders a laid-out view into a bitmap and saves it as a PNG for sharing or keeping. The callback
 * always gets onStart first and then exactly one of onFailure or onSuccess. The PNG is written to
 * the cache directory and then copied byte for byte to the pictures location.
 */
package mobi.meldalio.weather.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.meldalio.weather.listener.ImageSaveCallback;

public class ViewUtils {

    /**
     * Draws the view as it is laid out into a PNG, written first to the cache directory and then
     * copied to the app's pictures directory.
     */
    public static void saveViewAsImage(View view, ImageSaveCallback callback) {
        callback.onStart();
        // A view that has not been laid out has zero size, and Bitmap.createBitmap throws on a
        // zero width or height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            callback.onFailure();
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The millisecond timestamp keeps separate saves from reusing one file name.
        String name = "view_" + System.currentTimeMillis() + ".png";
        File temp = new File(view.getContext().getCacheDir(), name);
        File dir = view.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not available, so the copy then
        // goes to internal storage.
        File file = new File(dir != null ? dir : view.getContext().getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(temp)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            callback.onFailure();
            return;
        }
        try (InputStream in = new FileInputStream(temp); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            callback.onFailure();
            return;
        }
        // The cache copy is not deleted here; both files are handed to the callback.
        callback.onSuccess(file, temp);
    }
}
