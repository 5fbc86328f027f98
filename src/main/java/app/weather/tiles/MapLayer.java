/*
 * Nine constants with no fields or behaviour; ordinal() follows the order listed, starting with
 * REFLECTIVITY.
 */
package app.weather.tiles;

/** The layers the radar map can show; the user orders them and turns them on or off. */
public enum MapLayer {
    REFLECTIVITY, PRECIPITATION, TEMPERATURE, WIND, CLOUDS, HUMIDITY, PRESSURE, UV_INDEX, AIR_QUALITY
}
