/*
 * Takes the memory pool from the given pool factory and wraps the factory's backing pool in an
 * IconResolver, keeping both for the chunk factory.
 */
package bitmappool;

import buffers.ByteBufferFactory;

import imagememory.PoolFactory;

public class PooledMemoryChunkFactory implements ByteBufferFactory {


    private final com.facebook.imagepipeline.memory.c_2 memoryPool;
    private final IconResolver backingPool;

    public PooledMemoryChunkFactory(PoolFactory poolFactory) {
        memoryPool = poolFactory.getMemoryPool();
        backingPool = new IconResolver(poolFactory.getBackingPool());
    }
}
