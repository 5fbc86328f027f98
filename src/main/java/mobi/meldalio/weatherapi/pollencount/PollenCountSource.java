/*
 * Enumerates the four named pollen count sources as fixed constants.
 */
package mobi.meldalio.weatherapi.pollencount;

public enum PollenCountSource {
    POLLEN_DOT_COM,
    ACCUWEATHER,
    BREEZOME,
    OPEN_METEO
}
