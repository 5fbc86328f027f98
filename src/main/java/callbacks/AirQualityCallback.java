/*
 * Callback for one air-quality load; the default no-op methods let implementers override only
 * onResult and whatever else they need.
 */
package callbacks;

import app.airquality2.AirQualityResult;

/**
 * Answer of an air-quality fetch (AirQualityManager.fetch): onStart when the load begins, then
 * onResult or onError, then onComplete in either case. All run on the main thread.
 */
public interface AirQualityCallback {

    default void onStart() {
    }

    /**
     * isFromCache tells whether the result came from stored data rather than a fresh load.
     */
    void onResult(AirQualityResult result, boolean isFromCache);

    default void onError(String error, boolean isFromCache) {
    }

    default void onComplete() {
    }
}
