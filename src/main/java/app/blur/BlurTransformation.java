/*
 * Blurs a decoded image as a Fresco postprocessor: the source is drawn at reduced size, blurred,
 * scaled to the destination's size and copied into it by the base class. Each result is stored in
 * the shared BitmapCache under the caller's id, so a later call with that id copies the stored
 * bitmap instead of blurring again. When a ValueListener is set, a Palette is built from the
 * source in the background and its swatch colour is passed to it.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.palette.graphics.Palette;

import app.util2.BitmapColor;
import app.util2.FastBlur;

import app.graphics.BitmapCache;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurTransformation extends BasePostprocessor {

    private Context appContext;
    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private int radius;
    private int sampling;
    private String cacheKey;
    private ValueListener listener;

    public BlurTransformation(Context context, String id, ValueListener reporter) {
        this(context, DEFAULT_RADIUS, DEFAULT_SAMPLING);
        cacheKey = id;
        listener = reporter;
    }

    /**
     * Keeps the application context rather than the one passed in; the cache id and the listener
     * stay null with this constructor.
     */
    public BlurTransformation(Context context, int radius, int sampling) {
        appContext = context.getApplicationContext();
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The key holds only radius and sampling, e.g. "radius=25,sampling=1" for the id
        // constructor, so the id does not change it.
        return new SimpleCacheKey("radius=" + radius + ",sampling=" + sampling);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void process(final Bitmap toTransform, final Bitmap fromTransform) {

        if (listener != null){
            // Started before the cache check, so the colour is reported on a cache hit as well as
            // on a fresh blur; the callback fires later, possibly after process has returned.
            Palette.generateAsync(fromTransform,
                    new Palette.PaletteAsyncListener()
                    {
                        @Override
                        public void onGenerated(Palette palette)
                        {
                            int swatch = BitmapColor.swatchColor(palette);
                            listener.onValue(swatch);
                        }
                    });
        }

        // Reuse an already blurred bitmap stored under the same key
        Bitmap cachedBitmap = BitmapCache.getInstance().getBitmap(cacheKey);
        if (cachedBitmap != null) {
            super.process(toTransform, cachedBitmap);
            return;
        }

        int width = fromTransform.getWidth();
        int height = fromTransform.getHeight();

        // Downsample the source before blurring
        final Bitmap scaledSource = Bitmap.createBitmap(width / sampling, height / sampling, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledSource);
        canvas.scale(1.0f / sampling, 1.0f / sampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(fromTransform, 0, 0, paint);

        Bitmap finalBlurred = FastBlur.blur(scaledSource, radius, true);
        // Scaled to the destination's exact width and height so the copy into toTransform lines up
        // even when it differs from the source size.
        Bitmap smallerFinalBlurred = Bitmap.createScaledBitmap(finalBlurred, toTransform.getWidth(),
                toTransform.getHeight(), true);
        finalBlurred.recycle();

        BitmapCache.getInstance().putBitmap(cacheKey, smallerFinalBlurred);

        super.process(toTransform, smallerFinalBlurred);
    }


}
