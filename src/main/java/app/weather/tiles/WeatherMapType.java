/*
 * Map kinds that layers build for; TwcLayer maps each to a product name.
 */
package app.weather.tiles;

public enum WeatherMapType {
    TEMPERATURE, CLOUDS, WIND, DEW_POINT, UV_INDEX, AIR_QUALITY, RADAR
}
