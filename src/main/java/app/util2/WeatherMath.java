/*
 * Converts the stored units (°F, m/s, mbar, miles, mm) into display units. It derives dew point,
 * heat index and wind chill, and turns numbers into display text. Every method is static; the only
 * shared state is the constant icon and source sets. The formulas work internally in Celsius or
 * mph but return °F, so their results can go straight to the format helpers. NaN marks a missing
 * value throughout: helpers either pass it on or turn it into a placeholder. Only
 * formatPrecipitation reads settings, through the WeatherFormatter and AppSettings singletons.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;
import app.common.WeatherProvider;
import mobi.meldalio.weather.R;
import weather.model.Reading;

/**
 * Static unit conversions, weather formulas and text helpers. Readings keep temperatures in °F,
 * wind in m/s, pressure in mbar, distance in miles and precipitation amounts in mm.
 */
public class WeatherMath {

    /**
     * Icon codes are matched exactly and case-sensitively; a null code is simply not found, so
     * isRainIcon(null) is false.
     */
    private static final Set<String> RAIN_ICONS = new HashSet<>(Arrays.asList(
            "rain", "rain-night", "thunderstorm", "thunderstorm-night",
            "sleet", "sleet-night", "hail", "hail-night"));
    private static final Set<String> SNOW_ICONS = new HashSet<>(Arrays.asList("snow", "snow-night"));

    /** Sources fetched in the chosen units, or whose summaries carry the chosen wind-speed unit. */
    private static final Set<WeatherProvider> UNIT_DEPENDENT_SOURCES = new HashSet<>(Arrays.asList(
            WeatherProvider.THE_WEATHER_CHANNEL,
            WeatherProvider.TODAY_WEATHER_FLEX,
            WeatherProvider.WEATHER_COMPANY_DATA,
            WeatherProvider.HERE_NEW_NEW,
            WeatherProvider.NATIONAL_WEATHER_SERVICE,
            WeatherProvider.WEATHER_CA,
            WeatherProvider.ACCUWEATHER,
            WeatherProvider.ACCUWEATHER_72,
            WeatherProvider.TODAY_WEATHER_ACCU,
            WeatherProvider.APPLE_WEATHERKIT,
            WeatherProvider.TODAY_WEATHER));

    // Temperature

    public static double celsiusToFahrenheit(double celsius) {
        // celsius * 9 is already a double, so the division keeps its fraction: 20 gives 68, and 37
        // gives 98.6.
        return celsius * 9 / 5 + 32;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    /** Whole degrees, half up; NaN stays NaN. */
    public static double roundTemperature(double temperature) {
        // Math.round rounds .5 toward positive infinity, so 71.5 gives 72 but -2.5 gives -2.
        return Double.isNaN(temperature) ? temperature : Math.round(temperature);
    }

    /** Dew point (°F) from temperature (°F) and relative humidity as a 0..1 fraction (Magnus). */
    public static double dewPoint(double temperatureF, double humidity) {
        // Example: 68°F (20°C) at 0.5 gives gamma = -0.693 + 1.340 = 0.647. The dew point is then
        // 243.04 × 0.647 / 16.978 ≈ 9.3°C ≈ 48.7°F. A humidity of 0 makes log(0) infinite and the
        // result NaN.
        double t = fahrenheitToCelsius(temperatureF);
        double gamma = Math.log(humidity) + 17.625 * t / (243.04 + t);
        return celsiusToFahrenheit(243.04 * gamma / (17.625 - gamma));
    }

    /**
     * Heat index (°F) from temperature (°F) and relative humidity as a 0..1 fraction, by the NWS
     * regression; below 80°F the temperature itself is returned.
     */
    public static double heatIndex(double temperatureF, double humidity) {
        double t = temperatureF;
        // The regression expects percent, so 0.5 becomes 50.
        double rh = humidity * 100;
        if (Double.isNaN(rh) || t < 80) {
            return t;
        }
        // At 90°F and 50% this gives about 95°F.
        double hi = -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh
                - 0.00683783 * t * t - 0.05481717 * rh * rh + 0.00122874 * t * t * rh
                + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh;
        if (rh < 13 && t <= 112) {
            // Dry-air correction: at 100°F and 10% it subtracts 0.75 × sqrt(12/17) ≈ 0.63.
            hi -= ((13 - rh) / 4) * Math.sqrt((17 - Math.abs(t - 95)) / 17);
        } else if (rh > 85 && t <= 87) {
            // Humid correction, which applies only from 80 up to 87°F: at 85°F and 90% it adds 0.5
            // × 0.4 = 0.2.
            hi += ((rh - 85) / 10) * ((87 - t) / 5);
        }
        return hi;
    }

    /**
     * Wind chill (°F) from temperature (°F) and wind speed in m/s, by the NWS formula; it applies
     * at 50°F or below with at least 3 mph of wind, otherwise the temperature is returned.
     */
    public static double windChill(double temperatureF, double windSpeed) {
        double mph = mpsToMph(windSpeed);
        // The negated test also sends a NaN wind speed back as the plain temperature.
        if (temperatureF > 50 || !(mph >= 3)) {
            return temperatureF;
        }
        double v = Math.pow(mph, 0.16);
        // Example: 20°F with 4.47 m/s (10 mph) gives v ≈ 1.445 and a wind chill of about 9°F.
        return 35.74 + 0.6215 * temperatureF - 35.75 * v + 0.4275 * temperatureF * v;
    }

    // Pressure, distance, speed, precipitation

    public static double mbarToInHg(double mbar) {
        // 1013.25 mbar gives 29.92 inHg.
        return mbar * 0.0295299830714;
    }

    public static double mbarToPsi(double mbar) {
        return mbar * 0.0145037738;
    }

    public static double mbarToBar(double mbar) {
        return mbar / 1000;
    }

    public static double mbarToMmHg(double mbar) {
        return mbar * 0.750061683;
    }

    public static double mbarToKpa(double mbar) {
        // 1013.25 mbar is 101.325 kPa and, through mbarToBar, 1.01325 bar.
        return mbar / 10;
    }

    public static double milesToKm(double miles) {
        return miles * 1.609344;
    }

    /** m/s to kilometres per hour (the kph and km/h settings both use it). */
    public static double mpsToKph(double mps) {
        // 10 m/s gives 36 km/h; the same speed is 22.37 mph through mpsToMph and 19.44 kn through
        // mpsToKnots.
        return mps * 3.6;
    }

    public static double mpsToMph(double mps) {
        return mps * 2.2369362921;
    }

    public static double mpsToKnots(double mps) {
        return mps * 1.9438444924;
    }

    public static double inchesToMm(double inches) {
        return inches * 25.4;
    }

    /** Millimetres to inches, for the "in" precipitation setting. */
    public static double convertMeasure(double mm) {
        // 25.4 mm gives 1 in; inchesToMm is its inverse.
        return mm / 25.4;
    }

    /** Sum of two amounts, skipping a NaN one; NaN only when both are NaN. */
    public static double totalPrecip(double first, double second) {
        // Example: NaN and 2.0 give 2.0; two NaNs give NaN.
        if (Double.isNaN(first)) return second;
        if (Double.isNaN(second)) return first;
        return first + second;
    }

    /**
     * The reading's precipitation amount in mm: the total when set, else its rain plus snow
     * amounts.
     */
    public static double getPrecipitationAmount(Reading reading) {
        double amount = reading.getAvgTemp();
        // The negated test counts a NaN amount as none, as well as zero or below.
        if (!(amount > 0)) {
            double parts = totalPrecip(reading.getMaxTemp(), reading.getMinTemp());
            // A sum that is zero or NaN leaves the first value in place, so the result can still
            // be NaN or 0.
            if (parts > 0) {
                amount = parts;
            }
        }
        return amount;
    }

    public static boolean hasPrecipitationChance(Reading reading) {
        // Uses the reading's rounded value, so a chance that rounds to 0 counts as none.
        return reading.getRainfallRounded() > 0;
    }

    public static boolean hasPrecipAmount(Reading reading) {
        return getPrecipitationAmount(reading) > 0;
    }

    /** True for a precipitation chance (percent) above 30. */
    public static boolean hasPrecipitation(double chance) {
        // Exactly 30 is not enough; 31 is.
        return chance > 30;
    }

    /** Circular mean of wind directions in degrees (0..360); NaN entries are skipped. */
    public static double averageDirection(List<Double> directions) {
        double sin = 0;
        double cos = 0;
        int count = 0;
        for (Double direction : directions) {
            // Null entries are skipped along with NaN ones; they add nothing to the sums or the
            // count.
            if (direction == null || Double.isNaN(direction)) continue;
            double radians = Math.toRadians(direction);
            sin += Math.sin(radians);
            cos += Math.cos(radians);
            count++;
        }
        // An empty list, or one holding only null and NaN, gives NaN.
        if (count == 0) return Double.NaN;
        // Unit vectors are summed, so 350° and 10° average to about 0° (possibly just under 360)
        // rather than 180°. Opposite directions such as 90° and 270° cancel out, leaving a result
        // that depends only on rounding. atan2 returns -180..180, which the next line shifts into
        // 0..360.
        double mean = Math.toDegrees(Math.atan2(sin, cos));
        return mean < 0 ? mean + 360 : mean;
    }

    // Icon codes

    /** Rain, thunderstorm, sleet and hail icons, day or night. */
    public static boolean isRainIcon(String icon) {
        return RAIN_ICONS.contains(icon);
    }

    public static boolean isSnowIcon(String icon) {
        return SNOW_ICONS.contains(icon);
    }

    // Text

    /** Upper-cases the first character; null and empty text come back unchanged. */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text;
        // Upper-cases using the device's default locale, so letters such as "i" can map
        // differently from one locale to another.
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Whole number, half up: 12.5 gives "13"; NaN gives "N/A". */
    public static String formatRounded(double value) {
        if (Double.isNaN(value)) return "N/A";
        // Halves round toward positive infinity: -0.5 gives "0".
        return String.valueOf(Math.round(value));
    }

    /** Two decimals: 29.9213 gives "29.92". */
    public static String formatDecimal(double value) {
        if (Double.isNaN(value)) return "N/A";
        // DecimalFormat rounds half-even and uses the default locale's symbols, so 2.125 gives
        // "2.12" and some locales show "29,92".
        return new DecimalFormat("0.00").format(value);
    }

    /** Whole degrees with a degree sign and no unit letter: 71.6 gives "72°"; NaN gives a bullet. */
    public static String formatTemperature(double temperature) {
        if (Double.isNaN(temperature)) return "\u2022";
        // Rounding is half up here too, so -0.4 gives "0°".
        return Math.round(temperature) + "\u00B0";
    }

    /**
     * An amount in mm as text in the chosen precipitation unit, e.g. "2.5 mm" or "0.1 in"; empty
     * for no amount.
     */
    public static String formatPrecipitation(double mm) {
        // The negated test also returns empty for NaN, zero and negative amounts.
        if (!(mm > 0)) return "";
        String number = WeatherFormatter.getInstance().formatNumber(mm);
        if (TextUtils.isEmpty(number)) return "";
        // Only a rain setting of 1 gives " in"; any other value gives " mm". This method passes mm
        // to the formatter without converting it.
        return number + (AppSettings.getInstance().getRain() == 1 ? " in" : " mm");
    }

    /** Localised 16-point compass name for a direction in degrees. */
    public static String windDirectionName(Context context, double degrees) {
        String[] bearings = context.getResources().getStringArray(R.array.wind_bearing);
        // Folds any angle into 0..360, so -10 gives 350 and 370 gives 10. 350 / 22.5 = 15.6 rounds
        // to 16, so the array needs 17 entries. A NaN angle rounds to index 0.
        double normalized = ((degrees % 360) + 360) % 360;
        // 22.5° sectors centred on each point; index 16 is north again
        return bearings[(int) Math.round(normalized / 22.5)];
    }

    // Sources

    /** Whether cached data of the source must be fetched again after a unit change. */
    public static boolean needsDataRefresh(WeatherProvider provider) {
        // Providers outside the set give false, so their cached data is kept after a unit change.
        return UNIT_DEPENDENT_SOURCES.contains(provider);
    }
}
