package mobi.meldalio.weather.worker;

import android.content.Context;
import android.os.Build;

import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.LinkedHashSet;

import mobi.meldalio.weather.reciver.DailyNotificationReceiver;
import mobi.meldalio.weatherapi.model.PlaceInfo;

import unnamed.BackoffPolicy;
import unnamed.Constraints;
import unnamed.ExistingWorkPolicy;
import unnamed.EmptySetHolder;
import unnamed.NetworkType;
import unnamed.OneTimeRequestBuilder;
import unnamed.OneTimeWorkRequest;
import unnamed.PlaceRepository;
import unnamed.SetHelper;
import unnamed.WorkInputData;
import unnamed.WorkManagerImpl;
import unnamed.WorkRequestBuilder;
import unnamed.WorkerChecks;

/**
 * Location worker for the daily notification; it schedules the weather fetch once the place is
 * known.
 */
public final class DailyNotificationLocationWorker extends LocationWorkerManager {

    public DailyNotificationLocationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final PlaceInfo getPlaceInfo() {
        // The place id comes from the work input, so a request without "data_place_id" resolves
        // whatever the repository returns for null.
        String placeId = getInputData().getString("data_place_id");
        return PlaceRepository.instance.getPlace(placeId);
    }

    @Override
    public final void enqueueNotification() {
        // Checked again here because the notification may have been turned off or the request
        // replaced since this work was queued.
        if (!isRequestValid())
            return;

        Context context = getApplicationContext();

        String placeId = this.getInputData().getString("data_place_id");
        String requestId = this.getInputData().getString("widget_request_id");

        HashMap<String, Object> values = new HashMap<>();
        // Widget id 0 and type 5 tell the weather worker that this request is for a notification,
        // not a home-screen widget.
        values.put("data_widget_id", 0);
        values.put("data_place_id", placeId);
        values.put("widget_request_id", requestId);
        values.put("data_widget_type", 5);
        values.put("data_class_name", DailyNotificationReceiver.class.getName());
        WorkInputData dataInput = new WorkInputData(values);
        // The built input is passed through the byte-array conversion, but the result is not kept.
        WorkInputData.toByteArrayInternal(dataInput);

        // Work runs only with a connected network; -1 leaves both content-trigger delays unset.
        Constraints myConstraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? SetHelper.copyOf(new LinkedHashSet<>())
                        : EmptySetHolder.EMPTY_SET);

        WorkRequestBuilder builder = new OneTimeRequestBuilder(WeatherWorkerManager.class);
        builder.workSpec.constraints = myConstraints;
        builder.workSpec.input = dataInput;
        OneTimeWorkRequest widgetWork = (OneTimeWorkRequest) ((OneTimeRequestBuilder) builder
                .setBackoffPolicy(BackoffPolicy.EXPONENTIAL)).build();

        // The unique name is per place, so REPLACE drops a pending fetch for the same place and
        // keeps one for each other place.
        WorkManagerImpl.getInstance(context.getApplicationContext())
                .enqueueUniqueWork(DailyNotificationReceiver.class.getName() + "_" + placeId,
                        ExistingWorkPolicy.REPLACE,
                        widgetWork);
    }

    @Override
    public final boolean isEligible() {
        // The request checks run first, so the parent check is skipped for disabled or outdated
        // requests.
        return isRequestValid() && super.isEligible();
    }

    /**
     * Valid only while the notification is enabled for this place and the request id in the input
     * is still the one allowed.
     */
    public final boolean isRequestValid() {
        String className = DailyNotificationReceiver.class.getName();
        String placeId = this.getInputData().getString("data_place_id");
        return WorkerChecks.isWidgetEnabled(className, placeId)
                && WorkerChecks.isRequestAllowed(getApplicationContext(), className, this.getInputData().getString("widget_request_id"));
    }
}
