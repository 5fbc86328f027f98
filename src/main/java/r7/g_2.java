/*
 * Static forwarders: each method passes its arguments unchanged to i_2 or h_2 in this package and
 * returns that result, with no logic of its own.
 */
package r7;

public final class g_2 {

    public static final <T> p0_2<T> a(i0_2 $this$async, z6.g_2 context, k0_2 start, h7.p_2<? super i0_2, ? super z6.d_2<? super T>, ? extends Object> block) {
        return i_2.a($this$async, context, start, block);
    }

    /**
     * Raw-typed counterpart of a that also passes mask and msg through to i_2.b.
     */
    public static p0_2 b(i0_2 $this$async, z6.g_2 context, k0_2 start, h7.p_2 block, int mask, Object msg) {
        return i_2.b($this$async, context, start, block, mask, msg);
    }

    public static final q1_2 c(i0_2 $this$launch, z6.g_2 context, k0_2 start,
            h7.p_2<? super i0_2, ? super z6.d_2<? super v6.p_2>, ? extends Object> block) {
        return i_2.c($this$launch, context, start, block);
    }

    /**
     * Raw-typed counterpart of c that also passes mask and msg through to i_2.d.
     */
    public static q1_2 d(i0_2 $this$launch, z6.g_2 context, k0_2 start, h7.p_2 block, int mask, Object msg) {
        return i_2.d($this$launch, context, start, block, mask, msg);
    }

    /**
     * Returns T directly rather than a p0_2, by calling h_2.a.
     */
    public static final <T> T e(z6.g_2 context, h7.p_2<? super i0_2, ? super z6.d_2<? super T>, ? extends Object> block) {
        return h_2.a(context, block);
    }

    public static Object f(z6.g_2 context, h7.p_2 block, int mask, Object msg) {
        return h_2.b(context, block, mask, msg);
    }

    /**
     * The only method here taking a $completion argument; its result comes back as Object.
     */
    public static final <T> Object g(z6.g_2 context, h7.p_2<? super i0_2, ? super z6.d_2<? super T>, ? extends Object> block, z6.d_2<? super T> $completion) {
        return i_2.e(context, block, $completion);
    }
}
