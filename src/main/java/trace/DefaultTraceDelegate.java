/*
 * Passes TraceLog's trace calls to android.os.Trace, so each trace must be closed by a reset on
 * the same thread.
 */
package trace;

import android.os.Trace;

/** Writes trace sections to the platform trace: trace opens a section, reset closes it. */
class DefaultTraceDelegate implements TraceLog.TraceDelegate {

    @Override
    public void trace(String message) {
        Trace.beginSection(message);
    }

    @Override
    public void reset() {
        Trace.endSection();
    }

    @Override
    public boolean isTracing() {
        return Trace.isEnabled();
    }
}
