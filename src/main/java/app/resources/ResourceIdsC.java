/*
 * Holds three fixed int identifiers as public compile-time constants.
 */
package app.resources;

public final class ResourceIdsC {
    public static final int firstId = 2131296893;
    public static final int secondId = 2131296968;
    public static final int thirdId = 2131296983;
}
