/*
 * Configured through chained setters, then used through compressToBitmap, which makes two decoding
 * passes over the uri. The first pass reads only the size. The second decodes a subsampled image,
 * which is then scaled down exactly and re-encoded, and the encoded bytes are decoded into the
 * returned bitmap. Instances keep only the four settings, so one can serve several pictures.
 */
package compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shrinks a picture to fit within a maximum width and height (keeping its proportions) and
 * re-encodes it in the given format and quality.
 */
public class ImageCompressor {

    /**
     * Defaults: a 612 × 816 box, quality 80, JPEG.
     */
    private int maxWidth = 612;
    private int maxHeight = 816;
    private int quality = 80;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public ImageCompressor(Context context) {
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public ImageCompressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    /** The picture at uri, shrunk and re-encoded; null when it can't be decoded. */
    public Bitmap compressToBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the width and height; no pixels are allocated.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // A non-positive size means the data could not be read as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decode at the largest power-of-two reduction that still covers the maximum size.
        options.inSampleSize = 1;
        // Example: 4000 × 3000 into 612 × 816 stops at 2, because 3000 / 4 = 750 is below 816, so
        // 2000 × 1500 is decoded.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        // A second stream is needed because the first was read through for the bounds.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            return null;
        }
        // Capped at 1, so small pictures are never enlarged. For 2000 × 1500 the scale is
        // min(0.306, 0.544), giving 612 × 459.
        float scale = Math.min(1f, Math.min((float) maxWidth / decoded.getWidth(), (float) maxHeight / decoded.getHeight()));
        Bitmap scaled = decoded;
        if (scale < 1f) {
            // Math.max keeps each side at least one pixel for very narrow pictures.
            scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
            // The original is recycled only when a scaled copy has replaced it.
            decoded.recycle();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Lossless formats such as PNG ignore the quality value.
        scaled.compress(compressFormat, quality, out);
        scaled.recycle();
        byte[] bytes = out.toByteArray();
        // Decoding the encoded bytes makes the returned bitmap carry the compression's effect; a
        // failed decode gives null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
