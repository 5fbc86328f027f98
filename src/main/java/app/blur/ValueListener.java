/*
 * Receives one int; the postprocessors in this package pass a Palette swatch colour.
 */
package app.blur;

public interface ValueListener {

    void onValue(int value);
}
