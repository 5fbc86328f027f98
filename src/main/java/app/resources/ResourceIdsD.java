/*
 * Holds two fixed int identifiers as public compile-time constants.
 */
package app.resources;

public final class ResourceIdsD {
    public static final int firstId = 2131492970;
    public static final int secondId = 2131493221;
}
