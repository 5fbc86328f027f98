/*
 * Declares Guideline as a subtype of ThemeMode that adds no members of its own.
 */
package app.layout;

public class Guideline extends ThemeMode {
}
