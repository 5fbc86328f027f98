/*
 * Static forwarders: each method calls the same-lettered method on u1_2 with its arguments
 * unchanged, returning x_2 for a and b.
 */
package r7;

import java.util.concurrent.CancellationException;

public final class t1_2 {

    public static final x_2 a(q1_2 job) {
        return u1_2.a(job);
    }

    public static x_2 b(q1_2 job, int mask, Object msg) {
        return u1_2.b(job, mask, msg);
    }

    public static final void c(z6.g_2 $this$cancelCoroutine, CancellationException cause) {
        u1_2.c($this$cancelCoroutine, cause);
    }

    public static final void d(q1_2 $this$cancelJob) {
        u1_2.d($this$cancelJob);
    }

    public static final void e(z6.g_2 $this$cancelChildren) {
        u1_2.e($this$cancelChildren);
    }
}
