/*
 * Both calls carry the Location2, so one callback can tell apart the answers for several places.
 */
package app.common;

import weather.model.Location2;
import weather.model.WeatherData;

/**
 * Answer to a forecast request. Both methods run on the main thread: onStart when the request is
 * taken, onComplete with the forecast, or with null when no source could give one.
 */
public interface ForecastCallback {

    void onStart(Location2 location);

    void onComplete(Location2 location, WeatherData data);
}
