/*
 * Builds a radar bitmap for a widget. A pool thread picks the radar layer and its newest past
 * frame, finds the tile covering the place, then downloads and decodes it. It crops the tile's
 * centre to the requested shape and scales it to size. The result, or null on any failure, is
 * posted back to the main thread.
 */
package mobi.meldalio.weather.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

import app.alerts.AppSettings;
import app.util2.WeatherClient;
import app.weather.model.TileTimeline;
import app.weather.tiles.MapLayer;
import app.weather.tiles.WeatherLayer;
import app.weather.tiles.WeatherMapType;
import mobi.meldalio.weather.activity.MapActivity;
import weather.model.Location2;

/**
 * The radar image of a radar widget: the latest radar frame of the radar source the map screen
 * shows, the map tile that holds the place at the zoom the map opens at, over the theme's
 * background (black for the dark theme 1, else white) and cut to the widget's shape.
 */
public final class RadarWorkerManager {

    /** The zoom the map screen opens a place at. */
    private static final int ZOOM = 6;

    /** Gets the image on the main thread; null when none could be fetched. */
    public interface RadarImageCallback {
        void onImage(Bitmap image);
    }

    private RadarWorkerManager() {
    }

    /** Fetches the image width by height pixels off the main thread. */
    public static void requestRadarImage(Context context, final Location2 place, final int theme, final int width, final int height,
                                         final RadarImageCallback callback) {
        // Bound to the main looper, so the callback always runs on the main thread whatever thread
        // calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Sizes are raised to at least 1, so bitmap creation and the crop scale never get
            // zero.
            Bitmap image = fetchRadarImage(place, theme, Math.max(1, width), Math.max(1, height));
            main.post(() -> callback.onImage(image));
        });
    }

    private static Bitmap fetchRadarImage(Location2 place, int theme, int width, int height) {
        WeatherLayer layer = MapActivity.getWeatherLayer(MapLayer.REFLECTIVITY, AppSettings.getInstance().getRadarSource());
        TileTimeline timeline = layer.buildTimeline(WeatherMapType.RADAR);
        // With no timeline or no frame times there is nothing to draw, and the callback gets null.
        if (timeline == null || timeline.getTimes().isEmpty()) {
            return null;
        }
        // The tile (x, y) at the zoom that holds the place, in the map's Web Mercator tiling.
        int tiles = 1 << ZOOM;
        double latitude = Math.toRadians(place.getLatitude());
        // Example: longitude 10 with 64 tiles gives 190 / 360 * 64 = 33.8, so x = 33.
        int x = (int) Math.floor((place.getLongitude() + 180) / 360 * tiles);
        // Latitude 0 gives ln(tan 0 + 1 / cos 0) = 0, so y = 64 / 2 = 32, the first row south of
        // the equator.
        int y = (int) Math.floor((1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * tiles);
        // Frame index pastCount - 1 is the newest past frame. x and y are clamped to 0..tiles-1
        // because latitudes near the poles give rows outside the grid.
        URL url = layer.createTileProvider(timeline, WeatherMapType.RADAR, Math.max(0, timeline.getPastCount() - 1))
                .getTileUrl(Math.max(0, Math.min(tiles - 1, x)), Math.max(0, Math.min(tiles - 1, y)), ZOOM);
        Bitmap tile;
        // The tile URL goes through WeatherClient.resolve before it is opened. Any exception while
        // fetching gives null, and the stream is closed either way.
        try (InputStream in = new URL(WeatherClient.resolve(url.toString())).openStream()) {
            tile = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (tile == null) {
            return null;
        }
        // The middle of the tile, in the widget's proportions.
        float scale = Math.min(tile.getWidth() / (float) width, tile.getHeight() / (float) height);
        int cropWidth = Math.round(width * scale);
        int cropHeight = Math.round(height * scale);
        int left = (tile.getWidth() - cropWidth) / 2;
        int top = (tile.getHeight() - cropHeight) / 2;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The background is filled first, so transparent parts of the tile show the theme colour.
        canvas.drawColor(theme == 1 ? Color.BLACK : Color.WHITE);
        // Bitmap filtering smooths the scaling from the crop size to the widget size.
        canvas.drawBitmap(tile, new Rect(left, top, left + cropWidth, top + cropHeight), new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return image;
    }
}
