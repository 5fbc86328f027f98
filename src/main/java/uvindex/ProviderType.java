/*
 * UV index sources; a value's name prefixes the cache keys in UvIndexProvider.
 */
package uvindex;

public enum ProviderType {
    WEATHER_DOT_COM
}
