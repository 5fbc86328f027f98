/*
 * Helpers for equals and hashCode: a null-safe comparison, plus a multiply-by-37-and-add step that
 * callers chain field by field from a seed.
 */
package app.util;

/** Null-safe equality and the hash-combining steps used by equals/hashCode implementations. */
public final class HashUtils {
    private static final int HASH_OFFSET = 37;

    private HashUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashInt(int seed, int hashcode) {
        // Example: seed 17 and field hash 5 give 17*37+5 = 634. Int overflow on long chains simply
        // wraps.
        return seed * HASH_OFFSET + hashcode;
    }

    public static int hashObject(int seed, Object obj) {
        return hashInt(seed, obj != null ? obj.hashCode() : 0);
    }
}
