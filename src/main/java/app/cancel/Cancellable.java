package app.cancel;

/**
 * Implemented by operations that can be stopped before they complete.
 */
public interface Cancellable {
    /**
     * Attempts to cancel the operation.
     * @return true if the operation was cancelled
     */
    boolean cancel();
}
