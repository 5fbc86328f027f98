/*
 * A worker that asks LocationHelper for one background position, hands it to PlaceManager to apply
 * to the place, and blocks its own thread on a latch until either step ends or the timeout passes.
 * The work always reports success, even when no position came, so it is never retried. Subclasses
 * override getPlaceInfo, isEligible and enqueueNotification. enqueueNotification runs after the
 * wait whatever the outcome.
 */
package mobi.meldalio.weather.worker;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.alerts.LocationHelper;
import app.alerts.PlaceManager;
import app.callback.LocationResultCallback;
import app.callback.Callback;
import mobi.meldalio.weather.fragment.ExtendedWeatherFragment;
import weather.model.Location2;

/**
 * Background work that keeps the current place ("-1") where the device is: it takes one position
 * and, when the device has moved, stores it on the place (PlaceManager then redraws the widgets and
 * the notification that show it). Subclasses choose the place and act once it is located.
 */
public class LocationWorkerManager extends Worker {

    /** How long the work waits for a position and for the place's new name. */
    private static final long LOCATE_TIMEOUT_SECONDS = 60;

    public LocationWorkerManager(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!isEligible()) {
            return Result.success();
        }
        final Location2 place = getPlaceInfo();
        final Context context = getApplicationContext();
        // Counted down once, by whichever callback ends the attempt, so await returns early.
        final CountDownLatch done = new CountDownLatch(1);
        // Only the current place is located; for any other place the callback gets null at once.
        LocationHelper.getInstance().requestLocationInBackground(context, place, new LocationResultCallback() {
            @Override
            public void onLocation(Location location) {
                if (location == null) {
                    done.countDown();
                    return;
                }
                // The latch is released only when PlaceManager calls back. If it never does, the
                // wait runs for the full timeout.
                PlaceManager.getInstance().applyLocationToPlace(context, location, place, new Callback() {
                    @Override
                    public void handle(Location2 updated) {
                        done.countDown();
                    }
                });
            }
        });
        try {
            // The timed-out result is ignored: the work goes on the same way whether or not a
            // position arrived.
            done.await(LOCATE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
        }
        enqueueNotification();
        return Result.success();
    }

    /**
     * The place this work locates: the current place.
     */
    public Location2 getPlaceInfo() {
        return PlaceManager.getInstance().getCurrentPlace();
    }

    /**
     * Runs once the place is located (or could not be). Nothing more is needed for the current
     * place itself: PlaceManager redraws what shows it when it moves.
     */
    public void enqueueNotification() {
    }

    /**
     * False when there is no place, or when it is the current place and the user has switched that
     * off.
     */
    public boolean isEligible() {
        Location2 place = getPlaceInfo();
        // A place that is not the unknown current place is always eligible. The current place is
        // eligible only while it is not switched off.
        return place != null && (!place.isPlaceUnknown() || !ExtendedWeatherFragment.isCurrentPlaceTurnedOff());
    }
}
