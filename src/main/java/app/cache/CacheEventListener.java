package app.cache;

import com.facebook.cache.common.CacheEvent;

/**
 * Callbacks for cache activity; every callback except onCleared receives the CacheEvent
 * involved.
 */
public interface CacheEventListener {
    enum EvictionReason {
        CACHE_FULL, CONTENT_STALE, USER_FORCED, CACHE_MANAGER_TRIMMED
    }

    void onCleared();

    void onEviction(CacheEvent request);

    void onHit(CacheEvent request);

    void onMiss(CacheEvent request);

    void onReadException(CacheEvent request);

    void onWriteAttempt(CacheEvent request);

    void onWriteException(CacheEvent request);

    void onWriteSuccess(CacheEvent request);
}
