/*
 * Supplies WeatherConfig's starting cache expiry of 600,000 (60 * 10 * 1000) and cache size of
 * 500.
 */
package app.common;

class Defaults {
    public static int defaultCacheExpiry = 60 * 10 * 1000;
    public static int defaultCacheSize = 500;

}
