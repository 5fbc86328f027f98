/*
 * Holds four fixed int identifiers as public constants, inlined at compile time wherever
 * referenced.
 */
package app.resources;

public final class ResourceIdsA {
    public static final int firstId = 2131099699;
    public static final int secondId = 2131099810;
    public static final int thirdId = 2131099811;
    public static final int fourthId = 2131099812;
}
