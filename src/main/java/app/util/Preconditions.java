/*
 * Argument guard that throws IllegalArgumentException naming a null argument and otherwise hands
 * the argument back, so the check can sit inline in an assignment.
 */
package app.util;

/** Argument checks that name the argument in their message. */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T notNull(T argument, String name) {
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }
}
