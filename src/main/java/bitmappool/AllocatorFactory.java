/*
 * Builds the bitmap allocator from a pool factory: the result takes its bitmaps from the factory's
 * bitmap pool and wraps them using the given reference factory.
 */
package bitmappool;

import com.facebook.imagepipeline.core.CloseableReferenceFactory;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.PlatformDecoder;

public class AllocatorFactory {

  public static BitmapAllocator createAllocator(PoolFactory poolFactory, PlatformDecoder platform,CloseableReferenceFactory counter) {
    PoolingBitmapAllocator allocator = new PoolingBitmapAllocator(poolFactory.getBitmapPool(), counter);
    return allocator;
  }
}
