/*
 * Stores one radar bitmap per key, built from place id, radar source and widget id, in an
 * eight-entry memory LRU and an 8 MiB disk LRU under the app cache. Reads try memory, then disk.
 * Writes go to memory first and then to disk, so an image survives in memory when the disk write
 * fails. The singleton opens the disk cache once, with the first Context it gets.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import app.weather.tiles.RadarSource;
import weather.model.Location2;

/**
 * The radar images the background work fetched for the radar widgets, one a widget, place and
 * radar source, kept in memory and on disk (in the app's cache) until the widget fetches again.
 */
public class RadarImageCache {

    private static RadarImageCache instance;

    /**
     * The default LruCache size counts entries, so at most eight bitmaps stay in memory.
     */
    public final LruCache<String, Bitmap> memoryCache = new LruCache<>(8);
    /** Null when the cache folder can't be opened; the images are then kept in memory only. */
    public DiskLruCache diskCache;

    public static synchronized RadarImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new RadarImageCache();
            try {
                // The arguments are app version 1, one file per entry, and 8L << 20 = 8,388,608
                // bytes in all.
                instance.diskCache = DiskLruCache.open(new File(context.getCacheDir(), "radar_widget"), 1, 1, 8L << 20);
            } catch (IOException e) {
                instance.diskCache = null;
            }
        }
        return instance;
    }

    /** The key of a widget's image, in the letters, digits, '_' and '-' that a disk cache key takes. */
    public static String getCacheKey(Location2 place, RadarSource source, int appWidgetId) {
        // For example, place id "Abc.1", a source whose text is "X" and widget 42 give
        // "abc-1_x_42".
        return (place.getPlaceId() + "_" + source + "_" + appWidgetId).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "-");
    }

    public Bitmap getBitmap(Location2 place, RadarSource source, int appWidgetId) {
        String key = getCacheKey(place, source, appWidgetId);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap == null && diskCache != null) {
            try {
                DiskLruCache.Value value = diskCache.get(key);
                // A disk hit is decoded from its file each time and is not put back into
                // memoryCache.
                bitmap = value == null ? null : BitmapFactory.decodeFile(value.getFile(0).getPath());
            } catch (IOException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    public void putBitmap(Location2 place, RadarSource source, int appWidgetId, Bitmap bitmap) {
        String key = getCacheKey(place, source, appWidgetId);
        memoryCache.put(key, bitmap);
        if (diskCache != null) {
            try {
                // Null while another write of the key is under way.
                DiskLruCache.Editor editor = diskCache.edit(key);
                if (editor != null) {
                    try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // The entry is committed after the stream is closed, so its file is complete.
                    editor.commit();
                }
            } catch (IOException e) {
                // Kept in memory only.
            }
        }
    }
}
