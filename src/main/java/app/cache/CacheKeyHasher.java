/*
 * Turns cache keys into SHA-1 digests encoded as Base64, either for one key or for each part of a
 * MultiCacheKey.
 */
package app.cache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import com.facebook.common.util.SecureHashUtil;

public final class CacheKeyHasher {
    /**
     * Hashes only the first sub-key of a MultiCacheKey and hashes even resource-id keys; an empty
     * key list throws IndexOutOfBoundsException.
     */
    public static String hashFirstKey(CacheKey cacheKey) {
        try {
            if (cacheKey instanceof MultiCacheKey) {
                return hashKey(((MultiCacheKey) cacheKey).getKeys().get(0));
            }
            return hashKey(cacheKey);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    public static List<String> hashAllKeys(CacheKey cacheKey) {
        try {
            List<String> result;
            if (cacheKey instanceof MultiCacheKey) {
                List<CacheKey> keys = ((MultiCacheKey) cacheKey).getKeys();
                result = new ArrayList<>(keys.size());
                for (int i = 0; i < keys.size(); i++) {
                    result.add(hashKey(keys.get(i)));
                }
            } else {
                result = new ArrayList<>(1);
                // A lone resource-id key keeps its raw string, while sub-keys of a MultiCacheKey
                // are always hashed.
                result.add(cacheKey.isResourceId() ? cacheKey.getKey() : hashKey(cacheKey));
            }
            return result;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    private static String hashKey(CacheKey cacheKey) throws UnsupportedEncodingException {
        // UTF-8 is a charset every Java platform must support, so the UnsupportedEncodingException
        // the callers wrap cannot arise here.
        return SecureHashUtil.makeSHA1HashBase64(cacheKey.getKey().getBytes("UTF-8"));
    }
}
