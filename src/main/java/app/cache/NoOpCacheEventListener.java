/*
 * Cache event listener that ignores every callback, shared as one lazily created instance.
 */
package app.cache;

import com.facebook.cache.common.CacheEvent;

public class NoOpCacheEventListener implements CacheEventListener {
    private static NoOpCacheEventListener instance = null;

    /**
     * Lazily creates the single instance under the class lock; a synchronized static method
     * already holds that same lock, so concurrent first callers still receive one object.
     */
    public static synchronized NoOpCacheEventListener getInstance() {
        NoOpCacheEventListener noOpCacheEventListener;
        synchronized (NoOpCacheEventListener.class) {
            if (instance == null) {
                instance = new NoOpCacheEventListener();
            }
            noOpCacheEventListener = instance;
        }
        return noOpCacheEventListener;
    }

    private NoOpCacheEventListener() {
    }

    public void onCleared() {
    }

    public void onEviction(CacheEvent cacheRequest) {
    }

    public void onHit(CacheEvent cacheRequest) {
    }

    public void onMiss(CacheEvent cacheRequest) {
    }

    public void onReadException(CacheEvent cacheRequest) {
    }

    public void onWriteAttempt(CacheEvent cacheRequest) {
    }

    public void onWriteSuccess(CacheEvent cacheRequest) {
    }

    public void onWriteException(CacheEvent cacheRequest) {
    }
}
