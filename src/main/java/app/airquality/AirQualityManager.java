/*
 * Chooses the provider again on every call from the configured source, so a changed setting takes
 * effect with the next fetch. Any source other than OPEN_METEO falls back to the aqicn provider.
 * Results reach the callback through that provider's own background task.
 */
package app.airquality;

import app.airapi.AirApiSource;
import app.common.WeatherConfig;
import callbacks.AirQualityCallback;
import weather.model.Location2;

/** Fetches a place's air quality from the source the user picked (WeatherConfig's AQI source). */
public class AirQualityManager {

    private static AirQualityManager instance;

    public static synchronized AirQualityManager getInstance() {
        if (instance == null) {
            instance = new AirQualityManager();
        }
        return instance;
    }

    public BaseAirQualityProvider getProvider() {
        if (WeatherConfig.requireInstance().getAqiSource() == AirApiSource.OPEN_METEO) {
            return OpenMeteoAirProvider.getInstance();
        }
        return AqicnAirProvider.getInstance();
    }

    public void fetch(Location2 location, AirQualityCallback callback) {
        getProvider().fetch(location, callback);
    }
}
