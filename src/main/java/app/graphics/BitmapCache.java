/*
 * A lazily created singleton wraps one LruCache, whose budget and entry sizes are both counted in
 * kilobytes.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of bitmaps by key (app icons, blurred photos), holding at most an eighth of the
 * heap; the least recently used are dropped first.
 */
public class BitmapCache {

    private static BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // For example, a 256 MB heap gives 262144 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are in KB to match the budget. The minimum of 1 means a bitmap under 1 KB
                // still counts.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /** The bitmap stored under key, or null. */
    public Bitmap getBitmap(String key) {
        // LruCache rejects null keys, so a null key returns null before reaching it.
        return key == null ? null : cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
