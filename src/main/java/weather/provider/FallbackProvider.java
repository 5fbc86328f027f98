/*
 * Gives the Open-Meteo fallback a shared instance and two entry points, fetch and loadWeather,
 * both returning getCached's result for the place.
 */
package weather.provider;

import weather.model.Location2;
import weather.model.WeatherData;

/**
 * The Open-Meteo forecast the other sources fall back on; its subclasses ask Open-Meteo for one
 * model (getLocationId) under their own provider.
 */
public class FallbackProvider extends OpenMeteoProvider2 {

    private static FallbackProvider instance;

    /**
     * Created on the first call and shared afterwards; each subclass keeps its own instance.
     */
    public static FallbackProvider getInstance() {
        if (instance == null) {
            instance = new FallbackProvider();
        }
        return instance;
    }

    /**
     * getCached under the names its callers use: fetches, parses and caches the forecast.
     */
    public WeatherData fetch(Location2 location) {
        return getCached(location);
    }

    public WeatherData loadWeather(Location2 location) {
        return getCached(location);
    }
}
