/*
 * Reuses pooled memory for bitmaps: allocate takes a bitmap from the pool, reshapes it to the
 * requested size and config, and returns it wrapped so the pool gets it back.
 */
package bitmappool;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.core.CloseableReferenceFactory;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imageutils.BitmapUtil;

/**
 * {@link BitmapAllocator} that needs to be used on API >= Lollipop.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PoolingBitmapAllocator extends BitmapAllocator {

  private final BitmapPool pool;
  private final CloseableReferenceFactory counter;

  public PoolingBitmapAllocator(BitmapPool pool, CloseableReferenceFactory counter) {
    this.pool = pool;
    this.counter = counter;
  }

  @Override
  public CloseableReference<Bitmap> allocate(int x, int y, Bitmap.Config config) {
    // For example, 100 by 50 in ARGB_8888 at 4 bytes per pixel asks the pool for 20000 bytes.
    final int size = BitmapUtil.getSizeInByteForBitmap(x, y, config);
    final Bitmap bitmap = this.pool.get(size);
    // A pooled bitmap smaller than width times height times pixel size fails here with
    // IllegalArgumentException, before reconfigure runs.
    Preconditions.checkArgument(bitmap.getAllocationByteCount() >= x * y * BitmapUtil.getPixelSizeForBitmapConfig(config));
    bitmap.reconfigure(x, y, config);
    // Passing the pool as releaser makes closing the reference hand the bitmap back to the pool
    // rather than freeing it.
    return this.counter.create(bitmap,this.pool);
  }
}
