/*
 * Cache key wrapping one non-null string plus a resource-id flag.
 */
package app.cache;

import android.net.Uri;

import com.facebook.common.internal.Preconditions;

public class ParamsDescription implements CacheKey {
    final String key;
    final boolean resourceId;

    public ParamsDescription(String key) {
        this(key, false);
    }

    public ParamsDescription(String key, boolean resourceId) {
        // A null key fails here with NullPointerException instead of later in equals or hashCode.
        this.key = Preconditions.checkNotNull(key);
        this.resourceId = resourceId;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Compares the key string only, ignoring the resource-id flag, so ("a", true) equals ("a",
     * false) and both hash alike.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ParamsDescription) {
            return this.key.equals(((ParamsDescription) o).key);
        }
        return false;
    }

    public int hashCode() {
        return this.key.hashCode();
    }

    /**
     * True when the URI's full string appears anywhere inside the key, not only on exact equality.
     */
    public boolean containsUri(Uri uri) {
        return this.key.contains(uri.toString());
    }

    public String toString() {
        return this.key;
    }

    public boolean isResourceId() {
        return this.resourceId;
    }
}
