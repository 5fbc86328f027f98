/*
 * Approximates a Gaussian blur on ARGB pixels by running three box blurs. Each box blur is a
 * horizontal pass from the pixel array into a scratch buffer, then a vertical pass back. Running
 * sums keep every pass linear in the pixel count whatever the radius. The result is written into
 * the bitmap chosen at the start, which is either the source or an ARGB_8888 copy.
 */
package app.util2;

import android.graphics.Bitmap;

/**
 * Blur close to a Gaussian one: three box blurs in a row, each run across the rows and then down
 * the columns, with running sums so the cost does not grow with the radius.
 */
public class FastBlur {

    private static final int PASSES = 3;

    /**
     * Blurs the bitmap by radius pixels. With canReuseInBitmap and a mutable bitmap the pixels
     * are written back into it; otherwise a copy is blurred. Answers null for a radius below 1.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return null;
        }
        // Immutable sources are copied because setPixels needs a mutable bitmap. In that case the
        // source is left untouched and the caller gets the new copy.
        Bitmap bitmap = canReuseInBitmap && source.isMutable()
                ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Alternating between the two arrays keeps a pass from reading pixels it has already
        // overwritten in the same line.
        int[] buffer = new int[pixels.length];
        // Three passes of a box a third as wide make about the same spread as one Gaussian pass.
        int boxRadius = Math.max(1, radius / PASSES);
        // Example: radius 7 gives boxRadius 2, a 5-pixel window per pass. Radii 1 to 5 all end up
        // with boxRadius 1.
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, boxRadius, true);
            boxBlur(buffer, pixels, width, height, boxRadius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur along rows (horizontal) or columns, from src into dst. Pixels past the edge
     * repeat the edge pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // The window is the number of pixels summed, and each channel average divides by it:
        // radius 2 sums 5 pixels.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // Rows start at line*width and step by 1; columns start at line and step by width. The
            // same loop therefore serves both directions.
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums with the window centred on index 0; negative indices clamp to the
            // first pixel, so the edge pixel counts radius+1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates, so channel averages round down. Each sum stays below
                // 256*window, which fits easily in an int.
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: the pixel at i-radius leaves and the one at
                // i+radius+1 enters, both clamped to the ends of the line.
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
