package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather the stand-in weather hosts report: plausible and deterministic for a place
 * (latitude, longitude) and a time. Temperature follows latitude, season and the day/night cycle;
 * clouds, rain, wind and pressure follow smooth pseudo-random fields of place and time, so nearby
 * places and hours look alike and each request for the same place and time gets the same answer;
 * the UV index follows the sun's elevation; warnings are raised where the weather turns severe.
 * Units here are metric (degrees C, mm, m/s, hPa, km); each host converts to its API's units.
 *
 * A source's variant (its host or model name) shifts the fields slightly, as two real models of
 * the same place differ a little.
 */
final class SyntheticWeather {

    /** The kind of weather in an hour or a day. */
    enum Sky { CLEAR, PARTLY_CLOUDY, CLOUDY, FOG, WIND, RAIN, SLEET, SNOW, THUNDERSTORM }

    /** The weather in one hour. */
    static final class Hour {
        long time;               // epoch seconds
        double tempC, apparentC, dewPointC;
        double humidity;         // %
        double cloud;            // 0..1
        double precipMm, rainMm, snowCm;
        double precipProbability; // %
        double windMs, windDir, gustMs;
        double pressureHpa, surfacePressureHpa;
        double visibilityKm;
        double uvIndex;
        double sunElevation;     // degrees
        boolean day;
        Sky sky;
    }

    /** A part of a day (daytime 7-19 h or the night after it), as forecasts give them. */
    static final class Part {
        double tempC;            // the high for a daytime part, the low for a night part
        double apparentC;
        double precipProbability, precipMm, rainMm, snowCm;
        double windMs, windDir, gustMs;
        double humidity, cloud, uvIndex;
        Sky sky;
    }

    /** One local day. */
    static final class Day {
        long start;              // local midnight, epoch seconds
        long sunrise, sunset;    // epoch seconds; 0 when the sun does not rise or set that day
        double maxC, minC, apparentMaxC, apparentMinC;
        double precipMm, rainMm, snowCm, precipProbability;
        double windMaxMs, gustMaxMs, windDir;
        double uvMax, cloud, humidity;
        Sky sky;
        Part day, night;
    }

    /** A severe-weather warning over a span of hours. */
    static final class Warning {
        String kind;             // WIND, RAIN, THUNDERSTORM, HEAT, COLD, SNOW
        long start, end;         // epoch seconds
        double peak;             // gust m/s, rain mm/h, temperature C or snow cm/h
    }

    private SyntheticWeather() {
    }

    /** The weather at the time. */
    static Hour hour(double lat, double lon, long time, String variant) {
        return compute(lat, lon, time, seed(variant));
    }

    /** Hours from start (rounded down to the hour) on, one per hour. */
    static List<Hour> hours(double lat, double lon, long start, int count, String variant) {
        long seed = seed(variant);
        List<Hour> hours = new ArrayList<>();
        long first = Math.floorDiv(start, 3600) * 3600;
        for (int i = 0; i < count; i++) {
            hours.add(compute(lat, lon, first + i * 3600L, seed));
        }
        return hours;
    }

    /**
     * The local days from the one containing start on; offsetSeconds is the place's offset from
     * UTC that sets where its days begin.
     */
    static List<Day> days(double lat, double lon, long start, int count, int offsetSeconds, String variant) {
        long seed = seed(variant);
        List<Day> days = new ArrayList<>();
        long midnight = Math.floorDiv(start + offsetSeconds, 86400) * 86400 - offsetSeconds;
        for (int i = 0; i < count; i++) {
            days.add(day(lat, lon, midnight + i * 86400L, seed));
        }
        return days;
    }

    /** Warnings for the severe weather in the hours from start on. */
    static List<Warning> warnings(double lat, double lon, long start, int hours, String variant) {
        List<Warning> warnings = new ArrayList<>();
        Warning[] open = new Warning[6];
        String[] kinds = {"WIND", "RAIN", "THUNDERSTORM", "HEAT", "COLD", "SNOW"};
        for (Hour h : hours(lat, lon, start, hours, variant)) {
            double[] values = {h.gustMs, h.precipMm, h.sky == Sky.THUNDERSTORM ? h.precipMm : Double.NaN,
                    h.tempC, h.tempC, h.snowCm};
            boolean[] severe = {h.gustMs >= 20, h.precipMm >= 3 && h.sky != Sky.SNOW,
                    h.sky == Sky.THUNDERSTORM, h.tempC >= 33, h.tempC <= -18, h.snowCm >= 2};
            for (int k = 0; k < kinds.length; k++) {
                if (severe[k]) {
                    if (open[k] == null) {
                        open[k] = new Warning();
                        open[k].kind = kinds[k];
                        open[k].start = h.time;
                        open[k].peak = values[k];
                        warnings.add(open[k]);
                    }
                    open[k].end = h.time + 3600;
                    open[k].peak = k == 4 ? Math.min(open[k].peak, values[k]) : Math.max(open[k].peak, values[k]);
                } else {
                    open[k] = null;
                }
            }
        }
        return warnings;
    }

    /** The place's offset from UTC as its longitude gives it, in whole hours. */
    static int offsetSeconds(double lon) {
        // Real time zones follow borders, and some are offset by half or quarter hours. This gives
        // whole hours from longitude alone: lon 127 gives 127 / 15 = 8.47, which rounds to 8, so
        // 28800 seconds.
        return (int) Math.round(lon / 15.0) * 3600;
    }

    // ---- the model ----

    private static long seed(String variant) {
        return variant == null ? 0 : variant.hashCode();
    }

    private static Hour compute(double lat, double lon, long time, long seed) {
        Hour h = new Hour();
        h.time = time;
        double hours = time / 3600.0;
        double doy = dayOfYear(time);
        double solarHour = mod(hours + lon / 15.0, 24);

        // smooth fields of place and time
        // the variant's own field mixed in a little
        double wet = contrast(mix(fbm(lon / 7, lat / 7, hours / 10, 11), fbm(lon / 7, lat / 7, hours / 10, 1011 + seed)), 2.4);
        double storm = mix(fbm(lon / 4, lat / 4, hours / 6, 23), fbm(lon / 4, lat / 4, hours / 6, 1023 + seed));
        double windField = mix(fbm(lon / 9, lat / 9, hours / 14, 37), fbm(lon / 9, lat / 9, hours / 14, 1037 + seed));
        double dirField = fbm(lon / 12, lat / 12, hours / 30, 41);
        double anomaly = (fbm(lon / 10, lat / 10, hours / 48, 53) - 0.5) * 10;
        double bias = (lattice(seed, 1, 2, 3) - 0.5) * 1.0;

        h.cloud = clamp(wet * 1.1 - 0.05, 0, 1);

        double phi = Math.toRadians(lat);
        double meanC = -12 + 40 * Math.pow(Math.cos(phi), 1.2);
        double seasonal = 0.18 * Math.abs(lat) * Math.cos(2 * Math.PI * (doy - 200) / 365.25) * (lat >= 0 ? 1 : -1);
        double diurnal = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double range = 11 - 7 * h.cloud;
        double temp = meanC + seasonal + anomaly + range / 2 * diurnal + bias;

        double rate = wet > 0.72 ? (wet - 0.72) / 0.28 * 3.5 : 0;
        boolean thunder = storm > 0.66 && wet > 0.62 && temp > 16;
        if (thunder) {
            rate = Math.max(rate, 1 + (storm - 0.66) * 30);
        }
        temp -= Math.min(3, rate);
        h.tempC = temp;
        h.precipMm = rate;
        h.precipProbability = Math.round(clamp((wet - 0.45) / 0.32, 0, 1) * 100);
        if (thunder) {
            h.precipProbability = Math.max(h.precipProbability, 70);
        }
        if (rate > 0 && temp <= 0.5) {
            h.snowCm = rate * 0.7;
        } else if (rate > 0 && temp <= 2) {
            h.rainMm = rate / 2;
            h.snowCm = rate / 2 * 0.7;
        } else {
            h.rainMm = rate;
        }

        h.humidity = clamp(45 + 45 * h.cloud - 12 * diurnal + (rate > 0 ? 10 : 0), 15, 100);
        h.dewPointC = dewPoint(temp, h.humidity);

        double latWind = 0.6 + 0.7 * Math.sin(Math.abs(phi));
        h.windMs = 1 + 10 * Math.pow(windField, 1.6) * latWind + (thunder ? 4 : 0);
        h.gustMs = h.windMs * 1.45 + 1.5 * storm + (thunder ? 6 : 0);
        h.windDir = mod(360 * dirField * 2, 360);

        h.pressureHpa = 1013 + 26 * (0.5 - wet) + 8 * (windField - 0.5);
        h.surfacePressureHpa = h.pressureHpa - 4;

        h.visibilityKm = 24 - 14 * Math.min(1, rate / 3);
        boolean fog = rate == 0 && h.humidity >= 90 && h.windMs < 3.5 && solarHour >= 2 && solarHour <= 10;
        if (fog) {
            h.visibilityKm = 0.3 + 0.5 * windField;
        }

        h.sunElevation = sunElevation(lat, lon, time);
        h.day = h.sunElevation > -0.833;
        h.uvIndex = h.sunElevation > 0
                ? Math.round(11.5 * Math.pow(Math.sin(Math.toRadians(h.sunElevation)), 2.2) * (1 - 0.7 * h.cloud) * 10) / 10.0
                : 0;
        h.apparentC = apparent(temp, h.humidity, h.windMs);

        if (thunder) {
            h.sky = Sky.THUNDERSTORM;
        } else if (rate >= 0.1) {
            h.sky = h.snowCm > 0 && h.rainMm == 0 ? Sky.SNOW : h.snowCm > 0 ? Sky.SLEET : Sky.RAIN;
        } else if (fog) {
            h.sky = Sky.FOG;
        } else if (h.windMs >= 13) {
            h.sky = Sky.WIND;
        } else if (h.cloud < 0.2) {
            h.sky = Sky.CLEAR;
        } else if (h.cloud < 0.6) {
            h.sky = Sky.PARTLY_CLOUDY;
        } else {
            h.sky = Sky.CLOUDY;
        }
        return h;
    }

    private static Day day(double lat, double lon, long midnight, long seed) {
        Day d = new Day();
        d.start = midnight;
        List<Hour> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(compute(lat, lon, midnight + i * 3600L, seed));
        }
        d.maxC = Double.NEGATIVE_INFINITY;
        d.minC = Double.POSITIVE_INFINITY;
        d.apparentMaxC = Double.NEGATIVE_INFINITY;
        d.apparentMinC = Double.POSITIVE_INFINITY;
        double u = 0, v = 0;
        for (Hour h : hours) {
            d.maxC = Math.max(d.maxC, h.tempC);
            d.minC = Math.min(d.minC, h.tempC);
            d.apparentMaxC = Math.max(d.apparentMaxC, h.apparentC);
            d.apparentMinC = Math.min(d.apparentMinC, h.apparentC);
            d.precipMm += h.precipMm;
            d.rainMm += h.rainMm;
            d.snowCm += h.snowCm;
            d.precipProbability = Math.max(d.precipProbability, h.precipProbability);
            d.windMaxMs = Math.max(d.windMaxMs, h.windMs);
            d.gustMaxMs = Math.max(d.gustMaxMs, h.gustMs);
            d.uvMax = Math.max(d.uvMax, h.uvIndex);
            d.cloud += h.cloud / 24;
            d.humidity += h.humidity / 24;
            u += h.windMs * Math.sin(Math.toRadians(h.windDir));
            v += h.windMs * Math.cos(Math.toRadians(h.windDir));
        }
        d.windDir = mod(Math.toDegrees(Math.atan2(u, v)), 360);
        d.sky = summarize(hours.subList(0, 24), d.cloud);
        long[] sun = sunTimes(lat, lon, midnight + 12 * 3600L);
        d.sunrise = sun[0];
        d.sunset = sun[1];
        d.day = part(hours.subList(7, 19), true);
        List<Hour> night = new ArrayList<>(hours.subList(19, 24));
        for (int i = 0; i < 7; i++) {
            night.add(compute(lat, lon, midnight + (24 + i) * 3600L, seed));
        }
        d.night = part(night, false);
        return d;
    }

    private static Part part(List<Hour> hours, boolean daytime) {
        Part p = new Part();
        p.tempC = daytime ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        p.apparentC = p.tempC;
        double cloud = 0, u = 0, v = 0;
        for (Hour h : hours) {
            p.tempC = daytime ? Math.max(p.tempC, h.tempC) : Math.min(p.tempC, h.tempC);
            p.apparentC = daytime ? Math.max(p.apparentC, h.apparentC) : Math.min(p.apparentC, h.apparentC);
            p.precipProbability = Math.max(p.precipProbability, h.precipProbability);
            p.precipMm += h.precipMm;
            p.rainMm += h.rainMm;
            p.snowCm += h.snowCm;
            p.windMs += h.windMs / hours.size();
            p.gustMs = Math.max(p.gustMs, h.gustMs);
            p.humidity += h.humidity / hours.size();
            p.uvIndex = Math.max(p.uvIndex, h.uvIndex);
            cloud += h.cloud / hours.size();
            u += Math.sin(Math.toRadians(h.windDir));
            v += Math.cos(Math.toRadians(h.windDir));
        }
        p.cloud = cloud;
        p.windDir = mod(Math.toDegrees(Math.atan2(u, v)), 360);
        p.sky = summarize(hours, cloud);
        return p;
    }

    /** The weather that marks a span of hours: its worst precipitation, else fog, wind or cloud. */
    private static Sky summarize(List<Hour> hours, double meanCloud) {
        int thunder = 0, snow = 0, sleet = 0, rain = 0, fog = 0, wind = 0;
        double precip = 0;
        for (Hour h : hours) {
            precip += h.precipMm;
            switch (h.sky) {
                case THUNDERSTORM: thunder++; break;
                case SNOW: snow++; break;
                case SLEET: sleet++; break;
                case RAIN: rain++; break;
                case FOG: fog++; break;
                case WIND: wind++; break;
                default: break;
            }
        }
        if (thunder > 0) {
            return Sky.THUNDERSTORM;
        }
        if (precip >= 1 || rain + snow + sleet >= 3) {
            return snow >= rain && snow >= sleet ? Sky.SNOW : sleet >= rain ? Sky.SLEET : Sky.RAIN;
        }
        if (fog >= hours.size() / 3) {
            return Sky.FOG;
        }
        if (wind >= hours.size() / 3) {
            return Sky.WIND;
        }
        return meanCloud < 0.2 ? Sky.CLEAR : meanCloud < 0.6 ? Sky.PARTLY_CLOUDY : Sky.CLOUDY;
    }

    // ---- sun ----

    private static double dayOfYear(long time) {
        return mod(time / 86400.0 - 10957.5, 365.2422); // days since 2000-01-01, within the year
    }

    private static double declination(long time) {
        return 23.44 * Math.sin(2 * Math.PI * (dayOfYear(time) - 80) / 365.2422);
    }

    /** Minutes the sun runs ahead of the mean clock (the equation of time). */
    private static double equationOfTime(long time) {
        double b = 2 * Math.PI * (dayOfYear(time) - 81) / 364;
        return 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
    }

    static double sunElevation(double lat, double lon, long time) {
        double solarHour = (time % 86400) / 3600.0 + lon / 15.0 + equationOfTime(time) / 60.0;
        double hourAngle = Math.toRadians(15 * (solarHour - 12));
        double phi = Math.toRadians(lat);
        double delta = Math.toRadians(declination(time));
        double sin = Math.sin(phi) * Math.sin(delta) + Math.cos(phi) * Math.cos(delta) * Math.cos(hourAngle);
        return Math.toDegrees(Math.asin(clamp(sin, -1, 1)));
    }

    /**
     * Sunrise and sunset (epoch seconds) of the day around the given local noon; 0 for both in a
     * polar night or midnight sun.
     */
    static long[] sunTimes(double lat, double lon, long localNoon) {
        double phi = Math.toRadians(lat);
        double delta = Math.toRadians(declination(localNoon));
        double cos = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(delta)) / (Math.cos(phi) * Math.cos(delta));
        if (cos > 1 || cos < -1) {
            return new long[]{0, 0};
        }
        double halfDay = Math.toDegrees(Math.acos(cos)) / 15.0; // hours
        long utcMidnight = Math.floorDiv(localNoon, 86400) * 86400;
        double solarNoonUtc = 12 - lon / 15.0 - equationOfTime(localNoon) / 60.0;
        // the local noon may fall on the UTC day before or after
        double noonHours = (localNoon - utcMidnight) / 3600.0;
        while (solarNoonUtc - noonHours > 12) {
            solarNoonUtc -= 24;
        }
        while (noonHours - solarNoonUtc > 12) {
            solarNoonUtc += 24;
        }
        long rise = utcMidnight + Math.round((solarNoonUtc - halfDay) * 3600);
        long set = utcMidnight + Math.round((solarNoonUtc + halfDay) * 3600);
        return new long[]{rise, set};
    }

    // ---- physics ----

    /** Dew point from temperature (C) and relative humidity (%), by the Magnus formula. */
    static double dewPoint(double tempC, double humidity) {
        double a = 17.62, b = 243.12;
        double g = Math.log(Math.max(humidity, 1) / 100.0) + a * tempC / (b + tempC);
        return b * g / (a - g);
    }

    /** Wind chill in the cold, heat index in the heat, else the temperature. */
    static double apparent(double tempC, double humidity, double windMs) {
        double kmh = windMs * 3.6;
        if (tempC <= 10 && kmh > 4.8) {
            double p = Math.pow(kmh, 0.16);
            return 13.12 + 0.6215 * tempC - 11.37 * p + 0.3965 * tempC * p;
        }
        if (tempC >= 27) {
            // Only the Rothfusz regression is used, from 27 C up. It leaves out the National
            // Weather Service's first simple estimate and its adjustments for very dry or very
            // humid air, and the result is never allowed below the air temperature.
            double t = tempC * 9 / 5 + 32, r = humidity;
            double hi = -42.379 + 2.04901523 * t + 10.14333127 * r - 0.22475541 * t * r - 0.00683783 * t * t
                    - 0.05481717 * r * r + 0.00122874 * t * t * r + 0.00085282 * t * r * r - 0.00000199 * t * t * r * r;
            return Math.max(tempC, (hi - 32) * 5 / 9);
        }
        return tempC;
    }

    static double toF(double c) {
        return c * 9 / 5 + 32;
    }

    static double toMph(double ms) {
        return ms * 2.2369363;
    }

    static double toKmh(double ms) {
        return ms * 3.6;
    }

    static double toInHg(double hpa) {
        return hpa * 0.0295300;
    }

    static double toMiles(double km) {
        return km * 0.621371;
    }

    static double toInches(double mm) {
        return mm / 25.4;
    }

    // ---- noise ----

    private static double lattice(long x, long y, long z, long seed) {
        long h = seed * 0x9E3779B97F4A7C15L ^ x * 0xC2B2AE3D27D4EB4FL ^ y * 0x165667B19E3779F9L ^ z * 0x27D4EB2F165667C5L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    /** Value noise in [0, 1), smooth in x, y and z. */
    private static double noise(double x, double y, double z, long seed) {
        long x0 = (long) Math.floor(x), y0 = (long) Math.floor(y), z0 = (long) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double result = 0;
        for (int i = 0; i < 8; i++) {
            int dx = i & 1, dy = (i >> 1) & 1, dz = (i >> 2) & 1;
            double w = (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
            result += w * lattice(x0 + dx, y0 + dy, z0 + dz, seed);
        }
        return result;
    }

    private static double fbm(double x, double y, double z, long seed) {
        return 0.6 * noise(x, y, z, seed) + 0.3 * noise(2 * x + 17.3, 2 * y + 5.1, 2 * z, seed + 1)
                + 0.1 * noise(4 * x + 3.7, 4 * y + 11.9, 4 * z, seed + 2);
    }

    private static double mix(double base, double variant) {
        return 0.85 * base + 0.15 * variant;
    }

    /** Spreads a field around 0.5, clamped to [0, 1]. */
    private static double contrast(double value, double factor) {
        return clamp(0.5 + (value - 0.5) * factor, 0, 1);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double mod(double value, double m) {
        double r = value % m;
        return r < 0 ? r + m : r;
    }
}
