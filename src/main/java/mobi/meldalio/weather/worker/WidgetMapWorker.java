package mobi.meldalio.weather.worker;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import unnamed.WidgetMapResolver;

/**
 * Prepares the map shown in home-screen widgets as background work: the radar widget's image
 * (WidgetMapResolver).
 */
public final class WidgetMapWorker extends ListenableWorker {

    /**
     * Background work that prepares the map shown in home-screen widgets.
     */
    public WidgetMapWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableFuture startWork() {
        // Work is done by the resolver; the adapter turns its result into the future that
        // WorkManager waits on.
        return CallbackToFutureAdapter.getFuture(new WidgetMapResolver(this));
    }
}
