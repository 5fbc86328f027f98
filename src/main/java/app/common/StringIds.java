/*
 * Gives the weather providers named constants for string resources, often several names for one
 * resource, so each provider can keep its own naming. The class holds nothing but constants.
 */
package app.common;

import mobi.meldalio.weather.R;

/**
 * String resource ids the weather providers use for condition names and for the parts of the
 * day and night summaries they build. Several names stand for the same string.
 */
public final class StringIds {

    // Condition names
    public static final int clear = R.string.clear;
    /**
     * Each condition name has its own resource, unlike the label groups below.
     */
    public static final int fair = R.string.fair;
    public static final int partlyCloudy = R.string.partly_cloudy;
    public static final int cloudy = R.string.cloudy;
    public static final int fog = R.string.fog;
    public static final int hazy = R.string.hazy;
    public static final int rain = R.string.rain;
    public static final int snow = R.string.snow;
    public static final int flurries = R.string.flurries;
    public static final int thunderstorm = R.string.thunderstorm;
    public static final int wind = R.string.wind;
    public static final int hot = R.string.hot;
    public static final int cold = R.string.cold;
    public static final int dust = R.string.dust;
    public static final int smoke = R.string.smoke;

    /**
     * The icon names reuse the condition strings and add sleet, hail and tornado, which no
     * condition name covers.
     */
    public static final int iconClear = R.string.clear;
    public static final int iconPartlyCloudy = R.string.partly_cloudy;
    public static final int iconCloudy = R.string.cloudy;
    public static final int iconFog = R.string.fog;
    public static final int iconRain = R.string.rain;
    public static final int iconSnow = R.string.snow;
    public static final int iconSleet = R.string.sleet;
    public static final int iconHail = R.string.hail;
    public static final int iconThunderstorm = R.string.thunderstorm;
    public static final int iconTornado = R.string.tornado;
    public static final int iconWind = R.string.wind;

    // The day's high, followed by the maximum temperature
    public static final int highLabel = R.string.temperature_high;
    /**
     * All six names in this group give the same high-temperature text, cloudCoverLabel and
     * CLOUD_COVER included.
     */
    public static final int maxTempLabel = R.string.temperature_high;
    public static final int dayLabel = R.string.temperature_high;
    public static final int dayTemperatureLabel = R.string.temperature_high;
    public static final int cloudCoverLabel = R.string.temperature_high;
    public static final int CLOUD_COVER = R.string.temperature_high;

    // The night's low, followed by the minimum temperature
    public static final int lowLabel = R.string.temperature_low;
    /**
     * Likewise all seven names here, dewPointLabel and DEW_POINT among them, give the
     * low-temperature text.
     */
    public static final int minTempLabel = R.string.temperature_low;
    public static final int nightLabel = R.string.temperature_low;
    public static final int nightTemperatureLabel = R.string.temperature_low;
    public static final int dewPointLabel = R.string.temperature_low;
    public static final int DEW_POINT = R.string.temperature_low;
    public static final int TEMPERATURE_LOW = R.string.temperature_low;

    // Wind sentence: direction, then speed
    public static final int windFormat = R.string.wind_summary;
    /**
     * The four wind names share one format string, so each takes the same arguments.
     */
    public static final int directionSpeedFormat = R.string.wind_summary;
    public static final int WIND_DESCRIPTION = R.string.wind_summary;
    public static final int WIND_FROM = R.string.wind_summary;

    // Chance of precipitation, followed by a percentage
    public static final int precipitationLabel = R.string.chance_of_precipitation;
    /**
     * Four names for the one precipitation-chance string.
     */
    public static final int precipitation = R.string.chance_of_precipitation;
    public static final int PRECIPITATION = R.string.chance_of_precipitation;
    public static final int rainChanceLabel = R.string.chance_of_precipitation;
}
