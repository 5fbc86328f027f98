package mobi.meldalio.weather.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import unnamed.BaseListenableWorker;
import unnamed.FutureAdapter;
import unnamed.WidgetMapResolver;

/**
 * Prepares the map shown in home-screen widgets as background work.
 */
public final class WidgetMapWorker extends BaseListenableWorker {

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
        return FutureAdapter.getFuture(new WidgetMapResolver(18, this));
    }
}
