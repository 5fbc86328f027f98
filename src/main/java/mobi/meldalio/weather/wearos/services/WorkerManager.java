/*
 * Work job that hands its whole run to WorkerTask. startWork wraps the task in a future through
 * CallbackToFutureAdapter, and the job finishes with whatever result the task sets on the
 * completer it receives.
 */
package mobi.meldalio.weather.wearos.services;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import worker.WorkerTask;

public class WorkerManager extends ListenableWorker {
    public WorkerManager(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ListenableFuture<ListenableWorker.Result> startWork() {
        return CallbackToFutureAdapter.getFuture(new WorkerTask(this));
    }
}
