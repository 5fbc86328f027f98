/*
 * Configures Glide with an in-memory LRU resource cache sized from the app's memory class and a
 * preference for RGB_565 decoding. Glide calls applyOptions, which computes the cache size and
 * applies both settings to the builder; registerComponents adds nothing.
 */
package mobi.meldalio.weather;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

/**
 * Configure Glide
 */

public class MyGlideModule implements GlideModule {


    private int computeMemoryCacheSize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass reports megabytes, so this converts the per-app heap limit to bytes.
        final int maxMemory = Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
        int memoryCacheSize = 0;

        if (maxMemory < 32 * 1024 * 1024) {
            memoryCacheSize = 5 * 1024 * 1024;
        } else if (maxMemory < 64 * 1024 * 1024) {
            memoryCacheSize = 7 * 1024 * 1024;
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                memoryCacheSize = 8 * 1024 * 1024;
            } else {
                // For example, a 128 MB memory class yields a 32 MB cache.
                memoryCacheSize = maxMemory / 4;
            }
        }
        return memoryCacheSize;
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        int memoryCacheSize = computeMemoryCacheSize(context);
        builder.setMemoryCache( new LruResourceCache( memoryCacheSize ) );
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, halving bitmap
        // memory.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
    }
}
