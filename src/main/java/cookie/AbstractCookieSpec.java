/*
 * Looks up cookie attribute handlers by attribute name in a concurrent map filled once by the
 * constructor; subclasses reach handlers one at a time or all together.
 */
package cookie;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractCookieSpec implements httpcookie.CookieSpec {

    private final Map<String, httpcookie.CookieAttributeHandler> handlers;

    protected AbstractCookieSpec(final httpcookie.CommonCookieAttributeHandler... attribHandlerArray) {
        this.handlers = new ConcurrentHashMap<>(attribHandlerArray.length);
        for (final httpcookie.CommonCookieAttributeHandler handler: attribHandlerArray) {
            // When two handlers report the same attribute name, the later one in the array
            // replaces the earlier.
            this.handlers.put(handler.getAttributeName(), handler);
        }
    }

    protected httpcookie.CookieAttributeHandler getHandler(final String name) {
        // Returns null for a name no handler registered; lookup is case-sensitive.
        return this.handlers.get(name);
    }

    protected Collection<httpcookie.CookieAttributeHandler> getHandlers() {
        return this.handlers.values();
    }
}
