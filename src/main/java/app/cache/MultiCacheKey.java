/*
 * Composite cache key that matches a URI if any sub-key does and uses its first sub-key as its
 * string form.
 */
package app.cache;

import android.net.Uri;

import java.util.List;

public class MultiCacheKey implements CacheKey {
    List<CacheKey> keys;

    public String getKey() {
        // Throws IndexOutOfBoundsException when keys is empty.
        return this.keys.get(0).getKey();
    }

    public List<CacheKey> getKeys() {
        return this.keys;
    }

    /**
     * Delegates to List.equals, so two composites are equal only with equal sub-keys in the same
     * order; hashCode follows the same list.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MultiCacheKey) {
            return this.keys.equals(((MultiCacheKey) o).keys);
        }
        return false;
    }

    public int hashCode() {
        return this.keys.hashCode();
    }

    public boolean containsUri(Uri uri) {
        for (int index = 0; index < this.keys.size(); index++) {
            if (this.keys.get(index).containsUri(uri)) {
                return true;
            }
        }
        return false;
    }

    public String toString() {
        return "MultiCacheKey:" + this.keys.toString();
    }

    public boolean isResourceId() {
        return false;
    }
}
