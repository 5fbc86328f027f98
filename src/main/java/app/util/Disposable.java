/*
 * A Closeable whose close() throws no checked IOException, so callers need no catch.
 */
package app.util;

import java.io.Closeable;

public interface Disposable extends Closeable {
    @Override
    void close();
}
