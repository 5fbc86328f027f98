/*
 * Supplies the CMA variant of the fallback provider as a singleton created on first use.
 * getLocationId returns a complete Open-Meteo forecast URL for the location's coordinates rather
 * than an id. The URL asks the cma_grapes_global model for current, hourly and 16 days of daily
 * values in Fahrenheit, m/s wind and Unix time. It carries no key, so it is logged in full.
 */
package weather.provider;

import app.common.WeatherProvider;
import app.util2.Logger;
import weather.model.Location2;

public class CmaProvider extends FallbackProvider {
    private static CmaProvider instance;

    public static CmaProvider getInstance() {
        if (instance == null) {
            instance = new CmaProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.CMA;
    }

    @Override
    public String getLocationId(Location2 location) {
        String url = String.format("https://api.open-meteo.com/v1/forecast?latitude=%s&longitude=%s&hourly=temperature_2m,is_day,precipitation_probability,relativehumidity_2m,dewpoint_2m,surface_pressure,precipitation,weather_code,cloudcover,windspeed_10m,winddirection_10m,windgusts_10m&daily=weather_code,precipitation_probability_max,temperature_2m_max,temperature_2m_min,sunrise,sunset,precipitation_sum,windspeed_10m_max,winddirection_10m_dominant&current=temperature_2m,relative_humidity_2m,is_day,weather_code,surface_pressure,wind_speed_10m,wind_direction_10m,wind_gusts_10m&temperature_unit=fahrenheit&windspeed_unit=ms&timeformat=unixtime&forecast_days=16&models=cma_grapes_global", location.getLatitude(), location.getLongitude());
        Logger.log("urlCMA", "" + url);
        return url;
    }
}
