/*
 * Stand-in for MPAndroidChart's ObjectPool (not served), under the name the project's LineChart
 * copy uses: it hands out a new object each time instead of reusing them.
 */
package unnamed;

import java.util.function.Supplier;

public class ObjectPool {

    private final Supplier<Object> factory;

    public ObjectPool(Supplier<Object> factory) {
        this.factory = factory;
    }

    public Object get() {
        return factory.get();
    }
}
