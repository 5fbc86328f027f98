/*
 * Cache key contract: string form, URI matching and resource-id flag.
 */
package app.cache;

import android.net.Uri;

public interface CacheKey {
    boolean containsUri(Uri uri);

    String getKey();

    boolean isResourceId();
}
