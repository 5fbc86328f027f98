/*
 * Resolves a daily-notification place from the "data_place_id" input. Once the widget and request
 * checks pass, it queues a one-time WorkerManager job that carries the place and request ids on to
 * the next step. Eligibility requires these checks together with the base class's own checks. The
 * queued work is unique per place, so a newer request for the same place replaces one that is
 * still pending.
 */
package mobi.meldalio.weather.worker;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import app.alerts.PlaceManager;
import mobi.meldalio.weather.reciver.DailyNotificationReceiver;
import weather.model.Location2;

public final class DailyNotificationLocationWorker extends LocationWorkerManager {

    public DailyNotificationLocationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final Location2 getPlaceInfo() {
        // The place id comes from the work input, so a request without "data_place_id" resolves
        // whatever PlaceManager returns for null.
        String placeId = getInputData().getString("data_place_id");
        return PlaceManager.getInstance().findPlace(placeId);
    }

    @Override
    public final void enqueueNotification() {
        // The checks run again here, so nothing is queued if the widget was disabled or the
        // request was refused after the eligibility check.
        if (!isRequestValid())
            return;

        Context context = getApplicationContext();

        String placeId = this.getInputData().getString("data_place_id");
        String requestId = this.getInputData().getString("widget_request_id");

        // The place and request ids pass through unchanged. The widget id is fixed at 0 and the
        // type at 5, and DailyNotificationReceiver is named as the class.
        Data dataInput = new Data.Builder()
                .putInt("data_widget_id", 0)
                .putString("data_place_id", placeId)
                .putString("widget_request_id", requestId)
                .putInt("data_widget_type", 5)
                .putString("data_class_name", DailyNotificationReceiver.class.getName())
                .build();

        // Work runs only with a connected network.
        Constraints myConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        // Retries back off exponentially, starting from WorkManager's default delay of 30 seconds.
        OneTimeWorkRequest widgetWork = new OneTimeWorkRequest.Builder(WorkerManager.class)
                .setConstraints(myConstraints)
                .setInputData(dataInput)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .build();

        // The name is the receiver class name plus "_" plus the place id. A null id gives a name
        // ending in "_null", so all such requests share one slot. REPLACE cancels any pending work
        // with the same name.
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniqueWork(DailyNotificationReceiver.class.getName() + "_" + placeId,
                        ExistingWorkPolicy.REPLACE,
                        widgetWork);
    }

    @Override
    public final boolean isEligible() {
        return isRequestValid() && super.isEligible();
    }

    /**
     * Both WorkerChecks calls are keyed by the receiver class name. The first also uses the place
     * id and the second the request id, and the request check is skipped when the widget check
     * fails.
     */
    public final boolean isRequestValid() {
        String className = DailyNotificationReceiver.class.getName();
        String placeId = this.getInputData().getString("data_place_id");
        return WorkerChecks.isWidgetEnabled(className, placeId)
                && WorkerChecks.isRequestAllowed(getApplicationContext(), className, this.getInputData().getString("widget_request_id"));
    }
}
