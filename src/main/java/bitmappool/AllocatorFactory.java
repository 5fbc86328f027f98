package bitmappool;

import com.facebook.imagepipeline.platform.j_2;

import imagerefs.CloseableReferenceFactory;

import imagememory.PoolFactory;

public class AllocatorFactory {

  public static BitmapAllocator createAllocator(PoolFactory poolFactory, j_2 platform,CloseableReferenceFactory counter) {
    // Always returns a PoolingBitmapAllocator backed by the factory's bitmap pool.
    PoolingBitmapAllocator allocator = new PoolingBitmapAllocator(poolFactory.getBitmapPool(), counter);
    return allocator;
  }
}
