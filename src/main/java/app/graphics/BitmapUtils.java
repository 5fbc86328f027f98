/*
 * Static helpers that each allocate a new ARGB_8888 bitmap and draw into it with a Canvas.
 * trimBitmap and rotateBitmap instead cut or transform an existing bitmap. Drawables come through
 * loadDrawable, which mutates them before any colour filter is set. Several public methods only
 * forward to another with the same arguments. Input bitmaps are never recycled; only the
 * intermediates made inside createMarkerIcon are.
 */
package app.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Draws drawables, text and shapes into bitmaps, mostly for widgets and notifications, whose
 * RemoteViews take bitmaps rather than sized and tinted views. Methods answer null when there is
 * nothing to draw (a size below one pixel or a missing drawable).
 */
public class BitmapUtils {

    /**
     * ARGB black with alpha 0x80, about half opacity.
     */
    private static final int SHADOW_COLOR = 0x80000000;
    /**
     * On the 0 to 100 scale of Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * A drawable resource tinted with color and drawn at width x height. With shadow, the icon is
     * drawn a little smaller over a soft dark shadow that fills the rest of the box.
     */
    public static Bitmap createMarkerIcon(Context context, int resId, float width, float height, int color, boolean shadow) {
        // A size of 23.6 x 40.2 becomes a 24 x 40 bitmap. A side that rounds to 0 returns null.
        int w = Math.round(width);
        int h = Math.round(height);
        Drawable drawable = loadDrawable(context, resId);
        if (drawable == null || w <= 0 || h <= 0) {
            return null;
        }
        // SRC_IN keeps the drawable's alpha and replaces every colour with color, so a multicolour
        // icon becomes a one-colour silhouette.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!shadow) {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
        // The shadow takes a tenth of the smaller side, at least one pixel.
        int blur = Math.max(1, Math.min(w, h) / 10);
        // For 48 x 40 the blur is 4, so the icon is drawn into its own bitmap at 4..44 by 4..36.
        // That inset leaves room for the shadow to spread.
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(blur, blur, w - blur, h - blur);
        drawable.draw(new Canvas(icon));

        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(SHADOW_COLOR);
        shadowPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        // extractAlpha keeps only the icon's shape. Drawn with the blurred dark paint and moved
        // down by blur / 2 (2 pixels for a blur of 4), it becomes a shadow below the icon.
        Bitmap alpha = icon.extractAlpha();
        canvas.drawBitmap(alpha, 0, blur / 2f, shadowPaint);
        // The icon is drawn after the shadow so that it covers it.
        canvas.drawBitmap(icon, 0, 0, null);
        // The two intermediate bitmaps are freed at once; only the returned bitmap remains.
        alpha.recycle();
        icon.recycle();
        return bitmap;
    }

    /**
     * Same as createMarkerIcon, as is createIcon below.
     */
    public static Bitmap createIconBitmap(Context context, int resId, float width, float height, int color, boolean shadow) {
        return createMarkerIcon(context, resId, width, height, color, shadow);
    }

    public static Bitmap createIcon(Context context, int resId, float width, float height, int color, boolean shadow) {
        return createMarkerIcon(context, resId, width, height, color, shadow);
    }

    /** A bitmap filled with one colour; a transparent one keeps a row's height in a widget. */
    public static Bitmap createColorBitmap(int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor sets every pixel, alpha included, to color.
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Bitmap createBitmap(int width, int height, int color) {
        return createColorBitmap(width, height, color);
    }

    /** Rotated clockwise by degrees; the result grows to hold the rotated corners. */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // postRotate turns about the origin, and createBitmap shifts the result into a box that
        // holds all of it. At 90 degrees, 100 x 50 becomes 50 x 100; at 45 degrees it becomes
        // about 106 x 106. The true flag filters the resampled pixels.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        return rotateBitmap(bitmap, degrees);
    }

    /** Cut to the smallest box holding every pixel that is not fully transparent. */
    public static Bitmap trimBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Reads every pixel at once, width x height ints, about 4 MB for a 1000 x 1000 bitmap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The box starts empty, with left past the right edge and right before the left edge, and
        // each visible pixel widens it.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays -1 when no pixel is visible. That bitmap, and one whose box already covers
        // the whole bitmap, are returned as the same object rather than a copy.
        if (right < 0 || (left == 0 && top == 0 && right == width - 1 && bottom == height - 1)) {
            return bitmap;
        }
        // Visible pixels only at x 2..5 and y 3..7 give a 4 x 5 bitmap cut from (2, 3).
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public static Bitmap prepareIcon(Bitmap bitmap) {
        return trimBitmap(bitmap);
    }

    /** A drawable resource tinted with color, drawn at width x height. */
    public static Bitmap createTintedBitmap(Context context, int resId, int width, int height, int color) {
        Drawable drawable = loadDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // A non-positive width or height gives null here.
        return drawToBitmap(drawable, width, height);
    }

    public static Bitmap loadTintedBitmap(Context context, int resId, int width, int height, int color) {
        return createTintedBitmap(context, resId, width, height, color);
    }

    /** A drawable resource drawn as it is at width x height. */
    public static Bitmap loadDrawableBitmap(Context context, int resId, int width, int height) {
        Drawable drawable = loadDrawable(context, resId);
        return drawable == null ? null : drawToBitmap(drawable, width, height);
    }

    public static Bitmap createDrawableBitmap(Context context, int resId, int width, int height) {
        return loadDrawableBitmap(context, resId, width, height);
    }

    /**
     * The float sizes are rounded to whole pixels first.
     */
    public static Bitmap loadScaledBitmap(Context context, int resId, float width, float height) {
        return loadDrawableBitmap(context, resId, Math.round(width), Math.round(height));
    }

    public static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bounds stretch the drawable to fill the box.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Scaled to cover width x height and cut to it from the centre. */
    public static Bitmap scaleToThumbnail(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        // extractThumbnail scales until the box is covered, then crops the overflow evenly from
        // both sides.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        return roundCornersPerCorner(bitmap, radius, radius, radius, radius);
    }

    /** The corners are given clockwise from the top left. */
    public static Bitmap roundCornersPerCorner(Bitmap bitmap, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        if (bitmap == null) {
            return null;
        }
        // The shader paints the source's own pixels inside the rounded path. Outside the corners
        // the new bitmap stays transparent, and the source is left as it was.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawPath(roundRect(output.getWidth(), output.getHeight(),
                topLeft, topRight, bottomRight, bottomLeft), paint);
        return output;
    }

    /** A rectangle of one colour with its corners rounded clockwise from the top left. */
    public static Bitmap createRoundedRectBitmap(int width, int height, int color,
                                                 int topLeft, int topRight, int bottomRight, int bottomLeft) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawPath(roundRect(width, height, topLeft, topRight, bottomRight, bottomLeft), paint);
        return bitmap;
    }

    /** One line of text in the given typeface, size (pixels) and colour, as wide as the text. */
    public static Bitmap createTextBitmap(Context context, String text, Typeface typeface, float textSize, int color) {
        if (text == null || text.isEmpty() || textSize <= 0) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(color);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // ascent is negative, so ascent -37 and descent 10 give a bitmap 47 pixels high. Drawing
        // at y = -ascent, here 37, puts the tallest glyphs against the top edge. The width is the
        // measured advance, rounded up.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * Text centred in a size x size square, made smaller until it fits the width: a status bar
     * icon showing a short value such as a temperature.
     */
    public static Bitmap createSimpleTextBitmap(String text, int size, int color) {
        if (text == null || text.isEmpty() || size <= 0) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        float textSize = size;
        paint.setTextSize(textSize);
        // Only the width is fitted, one pixel of text size at a time. The loop stops at 1 even if
        // the text still overflows.
        while (textSize > 1 && paint.measureText(text) > size) {
            textSize -= 1;
            paint.setTextSize(textSize);
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the glyphs vertically: with size 24, ascent -18 and descent 5, the baseline is
        // 12 - (-13) / 2 = 18.5.
        float baseline = size / 2f - (metrics.ascent + metrics.descent) / 2f;
        new Canvas(bitmap).drawText(text, size / 2f, baseline, paint);
        return bitmap;
    }

    /** Lays the view out at exactly width x height and draws it. */
    public static Bitmap viewToBitmap(View view, int width, int height) {
        if (view == null || width <= 0 || height <= 0) {
            return null;
        }
        // EXACTLY forces this size whatever the view's own layout parameters ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // The pre-draw pass a window runs before drawing, in which some views lay out their content.
        view.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bitmap as JPEG bytes, for an upload. */
    public static InputStream toJpegStream(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap must not be null, since unlike the other inputs it is not checked here. The
        // whole JPEG is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static Drawable loadDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // mutate() keeps the tint off the drawable that other users of the resource share.
        return drawable == null ? null : drawable.mutate();
    }

    private static Path roundRect(int width, int height, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        Path path = new Path();
        // addRoundRect takes an x and a y radius for each corner in the order top-left, top-right,
        // bottom-right, bottom-left. Equal pairs make every corner a quarter circle.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{
                topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                Path.Direction.CW);
        return path;
    }
}
