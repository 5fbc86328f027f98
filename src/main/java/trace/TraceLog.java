/*
 * Forwards trace, reset and isTracing2 calls to one delegate, which getDelegate creates on first
 * use through double-checked locking.
 */
package trace;

/** Static entry point that forwards trace calls to a lazily created delegate. */
public class TraceLog {

    public static final TraceLogger noOpLogger = new NoOpTraceLogger();
    /**
     * volatile ensures a delegate written inside the lock is seen fully constructed by threads
     * that read it without the lock.
     */
    private static volatile TraceDelegate delegate = null;

    /** Placeholder marker */
    public interface TraceLogger { }

    private static final class NoOpTraceLogger implements TraceLogger { }

    public static void trace(String message) {
        getDelegate().trace(message);
    }

    public static void reset() {
        getDelegate().reset();
    }

    private static TraceDelegate getDelegate() {
        if (delegate == null) {
            synchronized (TraceLog.class) {
                // Rechecked under the lock so that two racing threads cannot both create a
                // delegate.
                if (delegate == null) {
                    delegate = new DefaultTraceDelegate();
                }
            }
        }
        return delegate;
    }

    public static boolean isTracing2() {
        return getDelegate().isTracing();
    }

    private TraceLog() { }

    public interface TraceDelegate {
        void trace(String message);
        void reset();
        boolean isTracing();
    }
}
