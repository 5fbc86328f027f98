/*
 * Lays indicator items out horizontally or vertically.
 */
package indicator;

public enum  Orientation {
    HORIZONTAL,
    VERTICAL
}
