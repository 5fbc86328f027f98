/*
 * Refreshes the watch place's forecast in the background, only when a place exists and its cached
 * forecast has expired.
 */
package x4;

import weather.forecast.ForecastDispatcher;
import weather.model.Location2;

/**
 * Refreshes, in the background, the forecast of the place the watch shows when its cached one has
 * expired, so the main screen finds fresh data when it comes back.
 */
public class DataRefreshTask implements Runnable {

    @Override
    public void run() {
        Location2 place = LocationHolder.instance.getFirst();
        // hasForecast answers the source's cache check: true when the cached forecast has expired.
        if (place != null && ForecastDispatcher.getInstance().hasForecast(place)) {
            ForecastDispatcher.getInstance().fetchForecast(place);
        }
    }
}
