/*
 * Points the parsing inherited from OpenMeteoProvider2 at one Open-Meteo forecast model and labels
 * the result KNMI, overriding only the request URL and the provider value.
 */
package weather.provider;

import app.common.WeatherProvider;
import app.util2.Logger;
import weather.model.Location2;

public class OpenMeteoProvider extends OpenMeteoProvider2 {

    private static OpenMeteoProvider instance4;

    public static OpenMeteoProvider getInstance() {
        if (instance4 == null) {
            instance4 = new OpenMeteoProvider();
        }
        return instance4;
    }

    @Override
    public String getLocationId(Location2 location2) {
        // The query fixes temperatures in Fahrenheit, wind in m/s, Unix-time timestamps and 16
        // forecast days, so whatever parses the response receives values in those units.
        String url = String.format("https://api.open-meteo.com/v1/forecast?latitude=%s&longitude=%s&hourly=temperature_2m,is_day,precipitation_probability,relativehumidity_2m,dewpoint_2m,surface_pressure,precipitation,weather_code,cloudcover,windspeed_10m,winddirection_10m,windgusts_10m&daily=weather_code,precipitation_probability_max,temperature_2m_max,temperature_2m_min,sunrise,sunset,precipitation_sum,windspeed_10m_max,winddirection_10m_dominant&current=temperature_2m,relative_humidity_2m,is_day,weather_code,surface_pressure,wind_speed_10m,wind_direction_10m,wind_gusts_10m&temperature_unit=fahrenheit&windspeed_unit=ms&timeformat=unixtime&forecast_days=16&models=knmi_seamless",
                location2.getLatitude(), location2.getLongitude());
        Logger.log("urlKNMI", url + "");
        return url;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.KNMI;
    }
}
