/*
 * NONE is the only value the enum declares.
 */
package app.animation;

/** Animation applied to the indicator's dots. */
public enum ScaleType {
    NONE
}
