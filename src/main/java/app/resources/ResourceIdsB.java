/*
 * Holds two fixed int identifiers as public compile-time constants.
 */
package app.resources;

public final class ResourceIdsB {
    public static final int firstId = 2131165607;
    public static final int secondId = 2131165608;
}
