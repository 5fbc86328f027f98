package app.cache;

/**
 * Callbacks for cache activity; every callback except onCleared receives the CacheRequest
 * involved.
 */
public interface CacheEventListener {
    enum EvictionReason {
        CACHE_FULL, CONTENT_STALE, USER_FORCED, CACHE_MANAGER_TRIMMED
    }

    void onCleared();

    void onEviction(CacheRequest request);

    void onHit(CacheRequest request);

    void onMiss(CacheRequest request);

    void onReadException(CacheRequest request);

    void onWriteAttempt(CacheRequest request);

    void onWriteException(CacheRequest request);

    void onWriteSuccess(CacheRequest request);
}
