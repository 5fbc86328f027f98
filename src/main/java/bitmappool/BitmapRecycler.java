/*
 * Releases bitmaps by recycling them, through one lazily created shared instance.
 */
package bitmappool;

import android.graphics.Bitmap;

import com.facebook.common.references.ResourceReleaser;

public class BitmapRecycler implements ResourceReleaser<Bitmap> {

    private static BitmapRecycler instance;

    /**
     * The instance is created on the first call and then returned by every later call.
     */
    public static BitmapRecycler getInstance() {
        if (instance == null) {
            instance = new BitmapRecycler();
        }
        return instance;
    }

    private BitmapRecycler() {


    }

    @Override
    public void release(Bitmap bitmap) {
        // After recycling, the bitmap's pixel memory is freed and the bitmap can no longer be
        // drawn.
        bitmap.recycle();
    }
}
