/*
 * Static int and long min, max and clamp helpers plus range and pair builders. Each forwards its
 * arguments unchanged to the same-named MathBase method, and the final class adds no logic of its
 * own.
 */
package app.math;

public final class MathUtils extends MathBase {

    public static int min(int a, int b) {
        return MathBase.min(a, b);
    }

    public static long min(long a, long b) {
        return MathBase.min(a, b);
    }

    public static int max(int a, int b) {
        return MathBase.max(a, b);
    }

    public static long max(long a, long b) {
        return MathBase.max(a, b);
    }

    public static int clamp(int value, int min, int max) {
        return MathBase.clamp(value, min, max);
    }

    public static long clamp(long value, long min, long max) {
        return MathBase.clamp(value, min, max);
    }

    public static Range createRange(int a, int b) {
        return MathBase.createRange(a, b);
    }

    public static Range extendRange(Range range, int extend) {
        return MathBase.extendRange(range, extend);
    }

    public static Pair pairOf(int a, int b) {
        return MathBase.pairOf(a, b);
    }
}
