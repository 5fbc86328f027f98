package app.cache;

public class NoOpCacheEventListener implements CacheEventListener {
    private static NoOpCacheEventListener instance = null;

    /**
     * Lazily creates one shared instance; the lock keeps concurrent first calls from creating two.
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

    public void onEviction(CacheRequest cacheRequest) {
    }

    public void onHit(CacheRequest cacheRequest) {
    }

    public void onMiss(CacheRequest cacheRequest) {
    }

    public void onReadException(CacheRequest cacheRequest) {
    }

    public void onWriteAttempt(CacheRequest cacheRequest) {
    }

    public void onWriteSuccess(CacheRequest cacheRequest) {
    }

    public void onWriteException(CacheRequest cacheRequest) {
    }
}
