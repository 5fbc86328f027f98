/*
 * Turns a reading's icon code into a condition key, then either builds a query URL for the stock
 * host or picks a built-in drawable. Day or night comes from the day's sunrise and sunset, as
 * epoch seconds, when they are given. Otherwise it comes from whether the icon code ends in
 * "night".
 */
package app.stock;

import android.text.TextUtils;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;

/**
 * Where the stock photos come from: the stock host, which lists photos for a weather condition,
 * time of day and country, and the built-in photo for each condition, shown when the host has
 * none.
 */
public class AppHolder {

    private static final String BASE_URL = "https://forecastapp.example";

    /** The stock host; the paths in its lists are relative to it. */
    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * The stock host's list for the place's current condition, or null when the reading has no
     * condition. today (the day's reading, with sunrise and sunset) decides day or night when set.
     */
    public static String buildStockUrl(Location2 place, Reading current, Reading today) {
        String condition = conditionOf(current);
        if (TextUtils.isEmpty(condition)) {
            return null;
        }
        // An icon code of "rain-night" with no today reading gives BASE_URL +
        // "/stock/photos?condition=rain&period=night".
        String url = BASE_URL + "/stock/photos?condition=" + condition
                + "&period=" + (isNight(current, today) ? "night" : "day");
        // The country parameter is left out when the place has no country code.
        if (!TextUtils.isEmpty(place.getCountryCode())) {
            url += "&country=" + place.getCountryCode();
        }
        return url;
    }

    /** The built-in photo (a drawable resource) for the reading's condition. */
    public static int buildImageUrl(Location2 place, Reading current) {
        String condition = conditionOf(current);
        // today is passed as null, so only the icon code decides whether it is night.
        boolean night = isNight(current, null);
        if (condition == null) {
            return night ? R.drawable.stock_clear_night : R.drawable.stock_clear_day;
        }
        // The order of checks matters: "thunder-rain" matches storm before the rain check, and a
        // condition containing both "snow" and "rain" gives snow.
        if (condition.contains("thunder") || condition.equals("tornado") || condition.equals("hurricane")) {
            return R.drawable.stock_storm;
        }
        if (condition.contains("snow") || condition.equals("sleet") || condition.equals("hail")
                || condition.equals("frigid")) {
            return R.drawable.stock_snow;
        }
        if (condition.contains("rain")) {
            return R.drawable.stock_rain;
        }
        if (condition.equals("fog") || condition.equals("smoke") || condition.equals("dust")) {
            return R.drawable.stock_fog;
        }
        // "partly-cloudy-day" becomes the condition "partly-cloudy" and picks the day or night
        // partly cloudy photo.
        if (condition.startsWith("partly")) {
            return night ? R.drawable.stock_partly_cloudy_night : R.drawable.stock_partly_cloudy_day;
        }
        if (condition.equals("cloudy") || condition.equals("wind")) {
            return R.drawable.stock_cloudy;
        }
        // Any condition not matched above, such as "clear", falls through to the clear photo.
        return night ? R.drawable.stock_clear_night : R.drawable.stock_clear_day;
    }

    /** The reading's condition key without its day or night ending, e.g. "partly-cloudy". */
    private static String conditionOf(Reading reading) {
        if (reading == null || TextUtils.isEmpty(reading.getIconCode())) {
            return null;
        }
        // Removes "-night" and "-day" wherever they occur, so "partly-cloudy-night" becomes
        // "partly-cloudy".
        return reading.getIconCode().replace("-night", "").replace("-day", "");
    }

    private static boolean isNight(Reading current, Reading today) {
        // Both times must be positive; otherwise the icon code decides.
        if (today != null && today.getSunrise() > 0 && today.getSunset() > 0) {
            long now = System.currentTimeMillis() / 1000;
            // The current time in seconds is night when it is before sunrise or at or after
            // sunset, so the exact moment of sunset already counts as night.
            return now < today.getSunrise() || now >= today.getSunset();
        }
        // The fallback tests the suffix "night", so it matches with or without a hyphen before it.
        return current != null && current.getIconCode() != null && current.getIconCode().endsWith("night");
    }
}
