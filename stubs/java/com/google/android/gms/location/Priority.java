/*
 * Lacks the low-power and passive priorities.
 */
package com.google.android.gms.location;

/**
 * Stand-in for Play services location, which can't run here: the location priorities the code
 * names, with the library's values.
 */
public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private Priority() {
    }
}
