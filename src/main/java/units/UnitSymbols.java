/*
 * Holds the degree sign, U+00B0, as a shared constant.
 */
package units;

public class UnitSymbols {
    public static final String DEGREE = "\u00B0";
}
