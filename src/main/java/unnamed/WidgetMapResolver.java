/*
 * Adapts a radar fetch for a widget to a ListenableWorker result. attachCompleter reads the widget
 * id, provider class, place id, theme and size from the worker's input and asks RadarWorkerManager
 * for the image. It completes from the callback: retry when there is no image; otherwise cache,
 * broadcast and success.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import app.alerts.AppSettings;
import app.alerts.PlaceManager;
import app.weather.tiles.RadarSource;
import mobi.meldalio.weather.worker.RadarWorkerManager;
import weather.model.Location2;

/**
 * The work of WidgetMapWorker: fetches the radar image of a radar widget's place at the widget's
 * size and theme (RadarWorkerManager), keeps it in RadarImageCache under the widget and tells the
 * widget's provider (data_class_name) with a data_radar broadcast. Without an image the work is
 * retried.
 */
public class WidgetMapResolver implements CallbackToFutureAdapter.Resolver<ListenableWorker.Result> {

    private final ListenableWorker worker;

    public WidgetMapResolver(ListenableWorker worker) {
        this.worker = worker;
    }

    @Override
    public Object attachCompleter(final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        final Context context = worker.getApplicationContext();
        Data input = worker.getInputData();
        // This is -1 when the input lacks an id; the id is used only as a cache key part, a
        // broadcast extra and in the tag.
        final int widgetId = input.getInt("data_widget_id", -1);
        final String className = input.getString("data_class_name");
        final Location2 place = PlaceManager.getInstance().findPlace(input.getString("data_place_id"));
        if (place == null || className == null) {
            // A missing place or class ends the work as success, so it is not retried for a widget
            // that cannot be served.
            completer.set(ListenableWorker.Result.success());
            return "no place for widget " + widgetId;
        }
        // Read before the request, so the image is cached under the source in force when the work
        // started.
        final RadarSource source = AppSettings.getInstance().getRadarSource();
        RadarWorkerManager.requestRadarImage(context, place, input.getInt("data_widget_theme", 0),
                input.getInt("data_widget_width", 0), input.getInt("data_widget_height", 0), image -> {
                    if (image == null) {
                        // The request's backoff policy decides when it runs again.
                        completer.set(ListenableWorker.Result.retry());
                        return;
                    }
                    // The cache is written before the broadcast, so the provider finds the image
                    // when it reacts.
                    RadarImageCache.getInstance(context).putBitmap(place, source, widgetId, image);
                    context.sendBroadcast(new Intent().setClassName(context, className)
                            .putExtra("data_radar", true)
                            .putExtra("data_widget_id", widgetId)
                            .putExtra("extra_place_info", place));
                    completer.set(ListenableWorker.Result.success());
                });
        // The returned text only labels the future for debugging.
        return "radar image of widget " + widgetId;
    }
}
