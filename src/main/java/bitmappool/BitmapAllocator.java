package bitmappool;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;

/**
 * Bitmap allocator used to allocate {@link Bitmap} objects.
 *
 */
public abstract class BitmapAllocator {

  /**
   * x and y are used as width and height in pixels. The caller owns the returned reference.
   */
  public abstract CloseableReference<Bitmap> allocate(int x, int y, Bitmap.Config config);
}
