/*
 * Reduces a bitmap to one representative colour. extractColor builds a Palette on the calling
 * thread, swatchColor walks its swatches in a fixed preference order with dark grey as the
 * fallback, and toHexColor formats the result as text.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

/**
 * Picks a colour that stands for an image, from its palette swatches.
 */
public class BitmapColor {

    /** Used when the image gives no swatch at all. */
    private static final int DEFAULT_COLOR = Color.DKGRAY;

    /**
     * The vibrant swatch, else the dark vibrant, muted, dark muted, then the dominant one.
     */
    public static int swatchColor(Palette palette) {
        if (palette == null) {
            return DEFAULT_COLOR;
        }
        // The order decides the winner: a palette with only muted and dominant swatches returns
        // the muted one, even when the dominant swatch covers more pixels.
        Palette.Swatch[] order = {palette.getVibrantSwatch(), palette.getDarkVibrantSwatch(),
                palette.getMutedSwatch(), palette.getDarkMutedSwatch(), palette.getDominantSwatch()};
        for (Palette.Swatch swatch : order) {
            if (swatch != null) {
                return swatch.getRgb();
            }
        }
        return DEFAULT_COLOR;
    }

    /** swatchColor of the bitmap's palette, worked out on the calling thread. */
    public static int extractColor(Bitmap bitmap) {
        if (bitmap == null) {
            return DEFAULT_COLOR;
        }
        return swatchColor(Palette.from(bitmap).generate());
    }

    /** "#RRGGBB", without the alpha. */
    public static String toHexColor(int color) {
        // The mask keeps the low 24 bits, so 0x80FF8000 becomes "#FF8000". %06X pads small values,
        // so 0x0000FF gives "#0000FF" rather than "#FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
