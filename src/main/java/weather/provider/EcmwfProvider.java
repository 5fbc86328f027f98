/*
 * Supplies the Open-Meteo request for the ECMWF model under the ECMWF provider tag; fetching,
 * parsing and caching stay in the parent classes.
 */
package weather.provider;

import java.util.Locale;

import app.common.WeatherProvider;
import app.util2.Logger;
import weather.model.Location2;

/**
 * The ECMWF model's forecast through Open-Meteo; only the request URL and the provider tag differ
 * from the parent.
 */
public class EcmwfProvider extends FallbackProvider {
    private static EcmwfProvider instance;

    /**
     * Created on first call and shared afterwards.
     */
    public static EcmwfProvider getInstance() {
        if (instance == null) {
            instance = new EcmwfProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.ECMWF;
    }

    @Override
    public String getLocationId(Location2 location) {
        // The URL stands in the place of a location id. Formatting with Locale.ENGLISH keeps a dot
        // as the decimal separator in the coordinates whatever the device language. The request
        // asks for Fahrenheit temperatures, wind in m/s, unix-time stamps, 16 days of forecast and
        // the ecmwf_ifs025 model.
        String url = String.format(Locale.ENGLISH, "https://api.open-meteo.com/v1/forecast?latitude=%s&longitude=%s&hourly=temperature_2m,is_day,precipitation_probability,relativehumidity_2m,dewpoint_2m,surface_pressure,precipitation,weather_code,cloudcover,windspeed_10m,winddirection_10m,windgusts_10m&daily=weather_code,precipitation_probability_max,temperature_2m_max,temperature_2m_min,sunrise,sunset,precipitation_sum,windspeed_10m_max,winddirection_10m_dominant&current=temperature_2m,relative_humidity_2m,is_day,weather_code,surface_pressure,wind_speed_10m,wind_direction_10m,wind_gusts_10m&temperature_unit=fahrenheit&windspeed_unit=ms&timeformat=unixtime&forecast_days=16&models=ecmwf_ifs025", location.getLatitude(), location.getLongitude());
        Logger.log("urlECMWF", url);
        return url;
    }
}
