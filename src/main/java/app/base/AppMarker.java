/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package app.base;

public class AppMarker {
}
