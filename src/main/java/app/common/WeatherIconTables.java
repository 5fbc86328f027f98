/*
 * Resolves weather condition keys such as rain-night or partly-cloudy-day into three things:
 * drawable ids for a chosen icon pack and theme, localized display text, and, separately, a wind
 * speed into an animation asset path. Dozens of public static HashMaps, filled once by the static
 * initializer, do the work: some turn codes from many input formats into condition keys, some map
 * those keys to drawables per pack and theme, and some map keys or raw codes to string resources.
 * The getCurrent methods read the pack from WeatherConfig and call getIcon, getSecondaryIcon or
 * getAltIcon. They turn any exception into R.drawable.defaultIcon, and getIcon hands packs other
 * than 1 to 4 to getIconForPack. Each getTextFor method sends a code through one alias table into
 * conditionStringIds (numericCodeStringIds for getTextForWmoCode), reads the string through
 * WeatherConfig's context, passes it to WeatherMath.capitalize, and returns N/A on a miss.
 */
package app.common;

import android.text.TextUtils;

import java.util.HashMap;

import app.util2.WeatherMath;
import mobi.meldalio.weather.R;

public class WeatherIconTables {

    /**
     * Each Integer-valued table maps a condition key to a drawable resource id, and each is filled
     * with the same 32 keys: sixteen conditions, each with a day key and a night key (clear-day
     * and partly-cloudy-day carry the day suffix, the rest are bare). Within this class,
     * pack0Icons, pack5Icons, pack7Icons and pack8Icons are read only by getIconForPack, which
     * uses them for both themes. A key outside the 32, such as frigid, looks up to null, and the
     * int-returning methods cannot unbox that. They either throw NullPointerException or return
     * the default icon, depending on which method catches it.
     */
    public static HashMap<String, Integer> pack0Icons = new HashMap<>();
    public static HashMap<String, Integer> pack5Icons = new HashMap<>();
    public static HashMap<String, Integer> pack7Icons = new HashMap<>();
    public static HashMap<String, Integer> pack8Icons = new HashMap<>();
    /**
     * For PACK_1, these two are the tables that getAltIcon and the theme branch of getIconForPack
     * read: the dark one for ThemeMode.DARK and the light one for any other theme value, null
     * included. Despite the plain names, they are the alternate set for pack 1, because pack 1
     * swaps plain and Alt compared with packs 2 to 4.
     */
    public static HashMap<String, Integer> darkPack1Icons = new HashMap<>();
    public static HashMap<String, Integer> lightPack1Icons = new HashMap<>();
    public static HashMap<String, Integer> pack6Icons = new HashMap<>();
    /**
     * Within this class, these two Alt tables are what getIcon returns for PACK_1, and so what
     * getCurrentIcon shows for that pack. pack1AltIcons is the theme-less table that
     * getSecondaryIcon uses for the same pack.
     */
    public static HashMap<String, Integer> darkPack1AltIcons = new HashMap<>();
    public static HashMap<String, Integer> lightPack1AltIcons = new HashMap<>();
    public static HashMap<String, Integer> pack1AltIcons = new HashMap<>();

    /**
     * Each String-valued table here and below turns a code or phrase from one input format into a
     * condition key used by the icon and text tables. Lookups are exact HashMap matches, so case,
     * zero padding and separators must agree with the stored keys. No table stores a null key, so
     * a null code looks up to null, which the text methods treat as empty and answer with N/A.
     */
    public static HashMap<String, String> sourceAliases = new HashMap<>();
    /**
     * Read in this class by getTextForTextCondition, whose result is the string for the condition
     * this table yields.
     */
    public static HashMap<String, String> textConditions = new HashMap<>();
    /**
     * Read in this class by getTextForNumericCode.
     */
    public static HashMap<String, String> numericCodeAliases = new HashMap<>();
    /**
     * Read in this class by getTextForIconCode.
     */
    public static HashMap<String, String> numericIconCodes = new HashMap<>();
    /**
     * Read in this class by getTextForLongCondition.
     */
    public static HashMap<String, String> longConditionNames = new HashMap<>();
    public static HashMap<String, String> numericCodeNames = new HashMap<>();
    public static HashMap<String, String> dayNightCodes = new HashMap<>();
    public static HashMap<String, String> shortConditionCodes = new HashMap<>();
    public static HashMap<String, String> iconCodeSuffixes = new HashMap<>();
    /**
     * Read in this class by getTextForLetterCode.
     */
    public static HashMap<String, String> codeLetterPrefixes = new HashMap<>();
    public static HashMap<String, String> skyCoverCodes = new HashMap<>();
    public static HashMap<String, String> compactCodes = new HashMap<>();

    /**
     * Of the tables declared from here to canonicalNames, only numericCodeAliasesB is read inside
     * this class, by getTextForNumericCodeB. Every table in the group yields condition keys in the
     * same vocabulary as the icon tables.
     */
    public static HashMap<String, String> numericCodeAliasesB = new HashMap<>();
    public static HashMap<String, String> numericCodeNamesB = new HashMap<>();
    public static HashMap<String, String> twoDigitCodes = new HashMap<>();
    public static HashMap<String, String> snakeCaseNames = new HashMap<>();
    public static HashMap<String, String> prefixedCodes = new HashMap<>();
    public static HashMap<String, String> shortNumericCodes = new HashMap<>();
    public static HashMap<String, String> dayConditions = new HashMap<>();
    public static HashMap<String, String> suffixedNumericCodes = new HashMap<>();
    public static HashMap<String, String> dayNightNumericCodes = new HashMap<>();
    public static HashMap<String, String> groupedNumericCodes = new HashMap<>();
    public static HashMap<String, String> wmoCodes = new HashMap<>();
    public static HashMap<String, String> offsetNightCodes = new HashMap<>();
    public static HashMap<String, String> camelCaseNames = new HashMap<>();
    public static HashMap<String, String> fourDigitCodes = new HashMap<>();
    public static HashMap<String, String> canonicalNames = new HashMap<>();

    /**
     * conditionStringIds maps a condition key to a string resource id and is the last step of
     * every text method except getTextForWmoCode. That method reads numericCodeStringIds by the
     * raw code instead, with no condition key in between.
     */
    public static HashMap<String, Integer> conditionStringIds = new HashMap<>();
    public static HashMap<String, Integer> numericCodeStringIds = new HashMap<>();
    /**
     * For packs 2 to 4, darkPackNIcons and lightPackNIcons are what getIcon returns. The matching
     * darkPackNAltIcons and lightPackNAltIcons are what getAltIcon and the theme branch of
     * getIconForPack return, and packNAltIcons is the theme-less table for getSecondaryIcon. Pack
     * 1 uses the opposite naming, so when changing a pack, check which method reads which table
     * before editing.
     */
    public static HashMap<String, Integer> darkPack2Icons = new HashMap<>();
    public static HashMap<String, Integer> lightPack2Icons = new HashMap<>();
    public static HashMap<String, Integer> pack2AltIcons = new HashMap<>();
    public static HashMap<String, Integer> darkPack2AltIcons = new HashMap<>();
    public static HashMap<String, Integer> lightPack2AltIcons = new HashMap<>();
    public static HashMap<String, Integer> darkPack3Icons = new HashMap<>();
    public static HashMap<String, Integer> lightPack3Icons = new HashMap<>();
    public static HashMap<String, Integer> pack3AltIcons = new HashMap<>();
    public static HashMap<String, Integer> darkPack3AltIcons = new HashMap<>();
    public static HashMap<String, Integer> lightPack3AltIcons = new HashMap<>();
    public static HashMap<String, Integer> darkPack4Icons = new HashMap<>();
    public static HashMap<String, Integer> lightPack4Icons = new HashMap<>();
    public static HashMap<String, Integer> pack4AltIcons = new HashMap<>();
    public static HashMap<String, Integer> darkPack4AltIcons = new HashMap<>();
    public static HashMap<String, Integer> lightPack4AltIcons = new HashMap<>();

    static {
        // Icon pack 0
        pack0Icons.put("clear-day", R.drawable.pack0ClearDay);
        // Pattern shared by every icon table below: hot and cold reuse the clear drawables, smoke
        // and dust reuse fog, and hurricane reuses thunderstorm, each in its day and night form.
        // Adding a condition therefore means adding both keys to every table, or lookups for it
        // return null. Pack 0 gives every night key its own drawable. Example:
        // getIconForPack("dust-night", PACK_0, DARK) finds pack0Icons and returns
        // R.drawable.pack0FogNight.
        pack0Icons.put("clear-night", R.drawable.pack0ClearNight);
        pack0Icons.put("hot", R.drawable.pack0ClearDay);
        pack0Icons.put("hot-night", R.drawable.pack0ClearNight);
        pack0Icons.put("cold", R.drawable.pack0ClearDay);
        pack0Icons.put("cold-night", R.drawable.pack0ClearNight);
        pack0Icons.put("rain", R.drawable.pack0Rain);
        pack0Icons.put("rain-night", R.drawable.pack0RainNight);
        pack0Icons.put("snow", R.drawable.pack0Snow);
        pack0Icons.put("snow-night", R.drawable.pack0SnowNight);
        pack0Icons.put("sleet", R.drawable.pack0Sleet);
        pack0Icons.put("sleet-night", R.drawable.pack0SleetNight);
        pack0Icons.put("wind", R.drawable.pack0Wind);
        pack0Icons.put("wind-night", R.drawable.pack0WindNight);
        pack0Icons.put("fog", R.drawable.pack0Fog);
        pack0Icons.put("fog-night", R.drawable.pack0FogNight);
        pack0Icons.put("smoke", R.drawable.pack0Fog);
        pack0Icons.put("smoke-night", R.drawable.pack0FogNight);
        pack0Icons.put("dust", R.drawable.pack0Fog);
        pack0Icons.put("dust-night", R.drawable.pack0FogNight);
        pack0Icons.put("cloudy", R.drawable.pack0Cloudy);
        pack0Icons.put("cloudy-night", R.drawable.pack0CloudyNight);
        pack0Icons.put("partly-cloudy-day", R.drawable.pack0PartlyCloudyDay);
        pack0Icons.put("partly-cloudy-night", R.drawable.pack0PartlyCloudyNight);
        pack0Icons.put("hail", R.drawable.pack0Hail);
        pack0Icons.put("hail-night", R.drawable.pack0HailNight);
        pack0Icons.put("thunderstorm", R.drawable.pack0Thunderstorm);
        pack0Icons.put("thunderstorm-night", R.drawable.pack0ThunderstormNight);
        pack0Icons.put("hurricane", R.drawable.pack0Thunderstorm);
        pack0Icons.put("hurricane-night", R.drawable.pack0ThunderstormNight);
        pack0Icons.put("tornado", R.drawable.pack0Tornado);
        pack0Icons.put("tornado-night", R.drawable.pack0TornadoNight);

        // Icon pack 5
        pack5Icons.put("clear-day", R.drawable.pack5ClearDay);
        // Pack 5 follows pack 0's layout, but its tornado and tornado-night entries point at
        // pack0Tornado and pack0TornadoNight. Renaming or removing those pack 0 drawables
        // therefore also changes what pack 5 shows for a tornado.
        pack5Icons.put("clear-night", R.drawable.pack5ClearNight);
        pack5Icons.put("hot", R.drawable.pack5ClearDay);
        pack5Icons.put("hot-night", R.drawable.pack5ClearNight);
        pack5Icons.put("cold", R.drawable.pack5ClearDay);
        pack5Icons.put("cold-night", R.drawable.pack5ClearNight);
        pack5Icons.put("rain", R.drawable.pack5Rain);
        pack5Icons.put("rain-night", R.drawable.pack5RainNight);
        pack5Icons.put("snow", R.drawable.pack5Snow);
        pack5Icons.put("snow-night", R.drawable.pack5SnowNight);
        pack5Icons.put("sleet", R.drawable.pack5Sleet);
        pack5Icons.put("sleet-night", R.drawable.pack5SleetNight);
        pack5Icons.put("wind", R.drawable.pack5Wind);
        pack5Icons.put("wind-night", R.drawable.pack5WindNight);
        pack5Icons.put("fog", R.drawable.pack5Fog);
        pack5Icons.put("fog-night", R.drawable.pack5FogNight);
        pack5Icons.put("smoke", R.drawable.pack5Fog);
        pack5Icons.put("smoke-night", R.drawable.pack5FogNight);
        pack5Icons.put("dust", R.drawable.pack5Fog);
        pack5Icons.put("dust-night", R.drawable.pack5FogNight);
        pack5Icons.put("cloudy", R.drawable.pack5Cloudy);
        pack5Icons.put("cloudy-night", R.drawable.pack5CloudyNight);
        pack5Icons.put("partly-cloudy-day", R.drawable.pack5PartlyCloudyDay);
        pack5Icons.put("partly-cloudy-night", R.drawable.pack5PartlyCloudyNight);
        pack5Icons.put("hail", R.drawable.pack5Hail);
        pack5Icons.put("hail-night", R.drawable.pack5HailNight);
        pack5Icons.put("thunderstorm", R.drawable.pack5Thunderstorm);
        pack5Icons.put("thunderstorm-night", R.drawable.pack5ThunderstormNight);
        pack5Icons.put("hurricane", R.drawable.pack5Thunderstorm);
        pack5Icons.put("hurricane-night", R.drawable.pack5ThunderstormNight);
        pack5Icons.put("tornado", R.drawable.pack0Tornado);
        pack5Icons.put("tornado-night", R.drawable.pack0TornadoNight);

        // Icon pack 7
        pack7Icons.put("clear-day", R.drawable.pack7ClearDay);
        // In pack 7, wind-night and tornado-night reuse the day drawables pack7Wind and
        // pack7Tornado. darkPack1Icons also points at those two drawables for all four of its wind
        // and tornado keys, so they serve two packs.
        pack7Icons.put("clear-night", R.drawable.pack7ClearNight);
        pack7Icons.put("hot", R.drawable.pack7ClearDay);
        pack7Icons.put("hot-night", R.drawable.pack7ClearNight);
        pack7Icons.put("cold", R.drawable.pack7ClearDay);
        pack7Icons.put("cold-night", R.drawable.pack7ClearNight);
        pack7Icons.put("rain", R.drawable.pack7Rain);
        pack7Icons.put("rain-night", R.drawable.pack7RainNight);
        pack7Icons.put("snow", R.drawable.pack7Snow);
        pack7Icons.put("snow-night", R.drawable.pack7SnowNight);
        pack7Icons.put("sleet", R.drawable.pack7Sleet);
        pack7Icons.put("sleet-night", R.drawable.pack7SleetNight);
        pack7Icons.put("wind", R.drawable.pack7Wind);
        pack7Icons.put("wind-night", R.drawable.pack7Wind);
        pack7Icons.put("fog", R.drawable.pack7Fog);
        pack7Icons.put("fog-night", R.drawable.pack7FogNight);
        pack7Icons.put("smoke", R.drawable.pack7Fog);
        pack7Icons.put("smoke-night", R.drawable.pack7FogNight);
        pack7Icons.put("dust", R.drawable.pack7Fog);
        pack7Icons.put("dust-night", R.drawable.pack7FogNight);
        pack7Icons.put("cloudy", R.drawable.pack7Cloudy);
        pack7Icons.put("cloudy-night", R.drawable.pack7CloudyNight);
        pack7Icons.put("partly-cloudy-day", R.drawable.pack7PartlyCloudyDay);
        pack7Icons.put("partly-cloudy-night", R.drawable.pack7PartlyCloudyNight);
        pack7Icons.put("hail", R.drawable.pack7Hail);
        pack7Icons.put("hail-night", R.drawable.pack7HailNight);
        pack7Icons.put("thunderstorm", R.drawable.pack7Thunderstorm);
        pack7Icons.put("thunderstorm-night", R.drawable.pack7ThunderstormNight);
        pack7Icons.put("hurricane", R.drawable.pack7Thunderstorm);
        pack7Icons.put("hurricane-night", R.drawable.pack7ThunderstormNight);
        pack7Icons.put("tornado", R.drawable.pack7Tornado);
        pack7Icons.put("tornado-night", R.drawable.pack7Tornado);

        // Icon pack 8
        pack8Icons.put("clear-day", R.drawable.pack8ClearDay);
        // Pack 8 has a distinct night drawable for every night key, tornado-night and wind-night
        // included. So getIconForPack("tornado-night", PACK_8, DARK) returns
        // R.drawable.pack8TornadoNight rather than the day tornado.
        pack8Icons.put("clear-night", R.drawable.pack8ClearNight);
        pack8Icons.put("hot", R.drawable.pack8ClearDay);
        pack8Icons.put("hot-night", R.drawable.pack8ClearNight);
        pack8Icons.put("cold", R.drawable.pack8ClearDay);
        pack8Icons.put("cold-night", R.drawable.pack8ClearNight);
        pack8Icons.put("rain", R.drawable.pack8Rain);
        pack8Icons.put("rain-night", R.drawable.pack8RainNight);
        pack8Icons.put("snow", R.drawable.pack8Snow);
        pack8Icons.put("snow-night", R.drawable.pack8SnowNight);
        pack8Icons.put("sleet", R.drawable.pack8Sleet);
        pack8Icons.put("sleet-night", R.drawable.pack8SleetNight);
        pack8Icons.put("wind", R.drawable.pack8Wind);
        pack8Icons.put("wind-night", R.drawable.pack8WindNight);
        pack8Icons.put("fog", R.drawable.pack8Fog);
        pack8Icons.put("fog-night", R.drawable.pack8FogNight);
        pack8Icons.put("smoke", R.drawable.pack8Fog);
        pack8Icons.put("smoke-night", R.drawable.pack8FogNight);
        pack8Icons.put("dust", R.drawable.pack8Fog);
        pack8Icons.put("dust-night", R.drawable.pack8FogNight);
        pack8Icons.put("cloudy", R.drawable.pack8Cloudy);
        pack8Icons.put("cloudy-night", R.drawable.pack8CloudyNight);
        pack8Icons.put("partly-cloudy-day", R.drawable.pack8PartlyCloudyDay);
        pack8Icons.put("partly-cloudy-night", R.drawable.pack8PartlyCloudyNight);
        pack8Icons.put("hail", R.drawable.pack8Hail);
        pack8Icons.put("hail-night", R.drawable.pack8HailNight);
        pack8Icons.put("thunderstorm", R.drawable.pack8Thunderstorm);
        pack8Icons.put("thunderstorm-night", R.drawable.pack8ThunderstormNight);
        pack8Icons.put("hurricane", R.drawable.pack8Thunderstorm);
        pack8Icons.put("hurricane-night", R.drawable.pack8ThunderstormNight);
        pack8Icons.put("tornado", R.drawable.pack8Tornado);
        pack8Icons.put("tornado-night", R.drawable.pack8TornadoNight);

        // Dark icon pack 1
        darkPack1Icons.put("clear-day", R.drawable.darkPack1ClearDay);
        // darkPack1Icons gives separate night drawables only to clear and partly-cloudy and to the
        // hot and cold aliases of clear. Every other night key reuses its day drawable, and the
        // wind and tornado keys borrow pack 7's drawables. Example: getAltIcon("rain-night",
        // PACK_1, DARK) returns R.drawable.darkPack1Rain, the same id as for "rain", while
        // "clear-night" returns the distinct darkPack1ClearNight.
        darkPack1Icons.put("clear-night", R.drawable.darkPack1ClearNight);
        darkPack1Icons.put("hot", R.drawable.darkPack1ClearDay);
        darkPack1Icons.put("hot-night", R.drawable.darkPack1ClearNight);
        darkPack1Icons.put("cold", R.drawable.darkPack1ClearDay);
        darkPack1Icons.put("cold-night", R.drawable.darkPack1ClearNight);
        darkPack1Icons.put("rain", R.drawable.darkPack1Rain);
        darkPack1Icons.put("rain-night", R.drawable.darkPack1Rain);
        darkPack1Icons.put("snow", R.drawable.darkPack1Snow);
        darkPack1Icons.put("snow-night", R.drawable.darkPack1Snow);
        darkPack1Icons.put("sleet", R.drawable.darkPack1Sleet);
        darkPack1Icons.put("sleet-night", R.drawable.darkPack1Sleet);
        darkPack1Icons.put("wind", R.drawable.pack7Wind);
        darkPack1Icons.put("wind-night", R.drawable.pack7Wind);
        darkPack1Icons.put("fog", R.drawable.darkPack1Fog);
        darkPack1Icons.put("fog-night", R.drawable.darkPack1Fog);
        darkPack1Icons.put("smoke", R.drawable.darkPack1Fog);
        darkPack1Icons.put("smoke-night", R.drawable.darkPack1Fog);
        darkPack1Icons.put("dust", R.drawable.darkPack1Fog);
        darkPack1Icons.put("dust-night", R.drawable.darkPack1Fog);
        darkPack1Icons.put("cloudy", R.drawable.darkPack1Cloudy);
        darkPack1Icons.put("cloudy-night", R.drawable.darkPack1Cloudy);
        darkPack1Icons.put("partly-cloudy-day", R.drawable.darkPack1PartlyCloudyDay);
        darkPack1Icons.put("partly-cloudy-night", R.drawable.darkPack1PartlyCloudyNight);
        darkPack1Icons.put("hail", R.drawable.darkPack1Hail);
        darkPack1Icons.put("hail-night", R.drawable.darkPack1Hail);
        darkPack1Icons.put("thunderstorm", R.drawable.darkPack1Thunderstorm);
        darkPack1Icons.put("thunderstorm-night", R.drawable.darkPack1Thunderstorm);
        darkPack1Icons.put("hurricane", R.drawable.darkPack1Thunderstorm);
        darkPack1Icons.put("hurricane-night", R.drawable.darkPack1Thunderstorm);
        darkPack1Icons.put("tornado", R.drawable.pack7Tornado);
        darkPack1Icons.put("tornado-night", R.drawable.pack7Tornado);

        // Light icon pack 1
        lightPack1Icons.put("clear-day", R.drawable.lightPack1ClearDay);
        // The light counterpart of darkPack1Icons. It folds night keys onto day drawables in the
        // same way, but has its own wind and tornado drawables instead of pack 7's. getAltIcon and
        // getIconForPack choose it for PACK_1 whenever the theme is not ThemeMode.DARK.
        lightPack1Icons.put("clear-night", R.drawable.lightPack1ClearNight);
        lightPack1Icons.put("hot", R.drawable.lightPack1ClearDay);
        lightPack1Icons.put("hot-night", R.drawable.lightPack1ClearNight);
        lightPack1Icons.put("cold", R.drawable.lightPack1ClearDay);
        lightPack1Icons.put("cold-night", R.drawable.lightPack1ClearNight);
        lightPack1Icons.put("rain", R.drawable.lightPack1Rain);
        lightPack1Icons.put("rain-night", R.drawable.lightPack1Rain);
        lightPack1Icons.put("snow", R.drawable.lightPack1Snow);
        lightPack1Icons.put("snow-night", R.drawable.lightPack1Snow);
        lightPack1Icons.put("sleet", R.drawable.lightPack1Sleet);
        lightPack1Icons.put("sleet-night", R.drawable.lightPack1Sleet);
        lightPack1Icons.put("wind", R.drawable.lightPack1Wind);
        lightPack1Icons.put("wind-night", R.drawable.lightPack1Wind);
        lightPack1Icons.put("fog", R.drawable.lightPack1Fog);
        lightPack1Icons.put("fog-night", R.drawable.lightPack1Fog);
        lightPack1Icons.put("smoke", R.drawable.lightPack1Fog);
        lightPack1Icons.put("smoke-night", R.drawable.lightPack1Fog);
        lightPack1Icons.put("dust", R.drawable.lightPack1Fog);
        lightPack1Icons.put("dust-night", R.drawable.lightPack1Fog);
        lightPack1Icons.put("cloudy", R.drawable.lightPack1Cloudy);
        lightPack1Icons.put("cloudy-night", R.drawable.lightPack1Cloudy);
        lightPack1Icons.put("partly-cloudy-day", R.drawable.lightPack1PartlyCloudyDay);
        lightPack1Icons.put("partly-cloudy-night", R.drawable.lightPack1PartlyCloudyNight);
        lightPack1Icons.put("hail", R.drawable.lightPack1Hail);
        lightPack1Icons.put("hail-night", R.drawable.lightPack1Hail);
        lightPack1Icons.put("thunderstorm", R.drawable.lightPack1Thunderstorm);
        lightPack1Icons.put("thunderstorm-night", R.drawable.lightPack1Thunderstorm);
        lightPack1Icons.put("hurricane", R.drawable.lightPack1Thunderstorm);
        lightPack1Icons.put("hurricane-night", R.drawable.lightPack1Thunderstorm);
        lightPack1Icons.put("tornado", R.drawable.lightPack1Tornado);
        lightPack1Icons.put("tornado-night", R.drawable.lightPack1Tornado);

        // pack6Icons folds night keys the same way as the pack 1 tables: clear, partly-cloudy, hot
        // and cold keep separate night drawables, and the rest reuse the day drawable. For
        // example, cloudy-night gives R.drawable.pack6Cloudy and hurricane-night gives
        // pack6Thunderstorm.
        pack6Icons.put("clear-day", R.drawable.pack6ClearDay);
        pack6Icons.put("clear-night", R.drawable.pack6ClearNight);
        pack6Icons.put("hot", R.drawable.pack6ClearDay);
        pack6Icons.put("hot-night", R.drawable.pack6ClearNight);
        pack6Icons.put("cold", R.drawable.pack6ClearDay);
        pack6Icons.put("cold-night", R.drawable.pack6ClearNight);
        pack6Icons.put("rain", R.drawable.pack6Rain);
        pack6Icons.put("rain-night", R.drawable.pack6Rain);
        pack6Icons.put("snow", R.drawable.pack6Snow);
        pack6Icons.put("snow-night", R.drawable.pack6Snow);
        pack6Icons.put("sleet", R.drawable.pack6Sleet);
        pack6Icons.put("sleet-night", R.drawable.pack6Sleet);
        pack6Icons.put("wind", R.drawable.pack6Wind);
        pack6Icons.put("wind-night", R.drawable.pack6Wind);
        pack6Icons.put("fog", R.drawable.pack6Fog);
        pack6Icons.put("fog-night", R.drawable.pack6Fog);
        pack6Icons.put("smoke", R.drawable.pack6Fog);
        pack6Icons.put("smoke-night", R.drawable.pack6Fog);
        pack6Icons.put("dust", R.drawable.pack6Fog);
        pack6Icons.put("dust-night", R.drawable.pack6Fog);
        pack6Icons.put("cloudy", R.drawable.pack6Cloudy);
        pack6Icons.put("cloudy-night", R.drawable.pack6Cloudy);
        pack6Icons.put("partly-cloudy-day", R.drawable.pack6PartlyCloudyDay);
        pack6Icons.put("partly-cloudy-night", R.drawable.pack6PartlyCloudyNight);
        pack6Icons.put("hail", R.drawable.pack6Hail);
        pack6Icons.put("hail-night", R.drawable.pack6Hail);
        pack6Icons.put("thunderstorm", R.drawable.pack6Thunderstorm);
        pack6Icons.put("thunderstorm-night", R.drawable.pack6Thunderstorm);
        pack6Icons.put("hurricane", R.drawable.pack6Thunderstorm);
        pack6Icons.put("hurricane-night", R.drawable.pack6Thunderstorm);
        pack6Icons.put("tornado", R.drawable.pack6Tornado);
        pack6Icons.put("tornado-night", R.drawable.pack6Tornado);

        // Dark alt icon pack 1
        darkPack1AltIcons.put("clear-day", R.drawable.darkPack1AltClearDay);
        // darkPack1AltIcons is what getIcon returns for ThemeMode.DARK and PACK_1, and therefore
        // what getCurrentIcon shows when WeatherConfig holds pack 1. Night keys fold onto day
        // drawables except for clear, partly-cloudy, hot and cold. Example:
        // getCurrentIcon("snow-night", DARK) with pack PACK_1 returns R.drawable.darkPack1AltSnow.
        darkPack1AltIcons.put("clear-night", R.drawable.darkPack1AltClearNight);
        darkPack1AltIcons.put("hot", R.drawable.darkPack1AltClearDay);
        darkPack1AltIcons.put("hot-night", R.drawable.darkPack1AltClearNight);
        darkPack1AltIcons.put("cold", R.drawable.darkPack1AltClearDay);
        darkPack1AltIcons.put("cold-night", R.drawable.darkPack1AltClearNight);
        darkPack1AltIcons.put("rain", R.drawable.darkPack1AltRain);
        darkPack1AltIcons.put("rain-night", R.drawable.darkPack1AltRain);
        darkPack1AltIcons.put("snow", R.drawable.darkPack1AltSnow);
        darkPack1AltIcons.put("snow-night", R.drawable.darkPack1AltSnow);
        darkPack1AltIcons.put("sleet", R.drawable.darkPack1AltSleet);
        darkPack1AltIcons.put("sleet-night", R.drawable.darkPack1AltSleet);
        darkPack1AltIcons.put("wind", R.drawable.darkPack1AltWind);
        darkPack1AltIcons.put("wind-night", R.drawable.darkPack1AltWind);
        darkPack1AltIcons.put("fog", R.drawable.darkPack1AltFog);
        darkPack1AltIcons.put("fog-night", R.drawable.darkPack1AltFog);
        darkPack1AltIcons.put("smoke", R.drawable.darkPack1AltFog);
        darkPack1AltIcons.put("smoke-night", R.drawable.darkPack1AltFog);
        darkPack1AltIcons.put("dust", R.drawable.darkPack1AltFog);
        darkPack1AltIcons.put("dust-night", R.drawable.darkPack1AltFog);
        darkPack1AltIcons.put("cloudy", R.drawable.darkPack1AltCloudy);
        darkPack1AltIcons.put("cloudy-night", R.drawable.darkPack1AltCloudy);
        darkPack1AltIcons.put("partly-cloudy-day", R.drawable.darkPack1AltPartlyCloudyDay);
        darkPack1AltIcons.put("partly-cloudy-night", R.drawable.darkPack1AltPartlyCloudyNight);
        darkPack1AltIcons.put("hail", R.drawable.darkPack1AltHail);
        darkPack1AltIcons.put("hail-night", R.drawable.darkPack1AltHail);
        darkPack1AltIcons.put("thunderstorm", R.drawable.darkPack1AltThunderstorm);
        darkPack1AltIcons.put("thunderstorm-night", R.drawable.darkPack1AltThunderstorm);
        darkPack1AltIcons.put("hurricane", R.drawable.darkPack1AltThunderstorm);
        darkPack1AltIcons.put("hurricane-night", R.drawable.darkPack1AltThunderstorm);
        darkPack1AltIcons.put("tornado", R.drawable.darkPack1AltTornado);
        darkPack1AltIcons.put("tornado-night", R.drawable.darkPack1AltTornado);

        // Light alt icon pack 1
        lightPack1AltIcons.put("clear-day", R.drawable.lightPack1AltClearDay);
        // lightPack1AltIcons serves getIcon for PACK_1 under any theme other than ThemeMode.DARK,
        // a null theme included. It folds night keys the same way as its dark counterpart, so fog,
        // smoke and dust in both forms all give lightPack1AltFog.
        lightPack1AltIcons.put("clear-night", R.drawable.lightPack1AltClearNight);
        lightPack1AltIcons.put("hot", R.drawable.lightPack1AltClearDay);
        lightPack1AltIcons.put("hot-night", R.drawable.lightPack1AltClearNight);
        lightPack1AltIcons.put("cold", R.drawable.lightPack1AltClearDay);
        lightPack1AltIcons.put("cold-night", R.drawable.lightPack1AltClearNight);
        lightPack1AltIcons.put("rain", R.drawable.lightPack1AltRain);
        lightPack1AltIcons.put("rain-night", R.drawable.lightPack1AltRain);
        lightPack1AltIcons.put("snow", R.drawable.lightPack1AltSnow);
        lightPack1AltIcons.put("snow-night", R.drawable.lightPack1AltSnow);
        lightPack1AltIcons.put("sleet", R.drawable.lightPack1AltSleet);
        lightPack1AltIcons.put("sleet-night", R.drawable.lightPack1AltSleet);
        lightPack1AltIcons.put("wind", R.drawable.lightPack1AltWind);
        lightPack1AltIcons.put("wind-night", R.drawable.lightPack1AltWind);
        lightPack1AltIcons.put("fog", R.drawable.lightPack1AltFog);
        lightPack1AltIcons.put("fog-night", R.drawable.lightPack1AltFog);
        lightPack1AltIcons.put("smoke", R.drawable.lightPack1AltFog);
        lightPack1AltIcons.put("smoke-night", R.drawable.lightPack1AltFog);
        lightPack1AltIcons.put("dust", R.drawable.lightPack1AltFog);
        lightPack1AltIcons.put("dust-night", R.drawable.lightPack1AltFog);
        lightPack1AltIcons.put("cloudy", R.drawable.lightPack1AltCloudy);
        lightPack1AltIcons.put("cloudy-night", R.drawable.lightPack1AltCloudy);
        lightPack1AltIcons.put("partly-cloudy-day", R.drawable.lightPack1AltPartlyCloudyDay);
        lightPack1AltIcons.put("partly-cloudy-night", R.drawable.lightPack1AltPartlyCloudyNight);
        lightPack1AltIcons.put("hail", R.drawable.lightPack1AltHail);
        lightPack1AltIcons.put("hail-night", R.drawable.lightPack1AltHail);
        lightPack1AltIcons.put("thunderstorm", R.drawable.lightPack1AltThunderstorm);
        lightPack1AltIcons.put("thunderstorm-night", R.drawable.lightPack1AltThunderstorm);
        lightPack1AltIcons.put("hurricane", R.drawable.lightPack1AltThunderstorm);
        lightPack1AltIcons.put("hurricane-night", R.drawable.lightPack1AltThunderstorm);
        lightPack1AltIcons.put("tornado", R.drawable.lightPack1AltTornado);
        lightPack1AltIcons.put("tornado-night", R.drawable.lightPack1AltTornado);

        // Alt icon pack 1
        pack1AltIcons.put("clear-day", R.drawable.pack1AltClearDay);
        // pack1AltIcons is read by getSecondaryIcon for PACK_1 with no theme involved, so the same
        // drawable is returned in dark and light. Example: getSecondaryIcon("fog-night", PACK_1)
        // returns R.drawable.pack1AltFog, identical to "fog", because night keys other than clear
        // and partly-cloudy fold onto day drawables.
        pack1AltIcons.put("clear-night", R.drawable.pack1AltClearNight);
        pack1AltIcons.put("hot", R.drawable.pack1AltClearDay);
        pack1AltIcons.put("hot-night", R.drawable.pack1AltClearNight);
        pack1AltIcons.put("cold", R.drawable.pack1AltClearDay);
        pack1AltIcons.put("cold-night", R.drawable.pack1AltClearNight);
        pack1AltIcons.put("rain", R.drawable.pack1AltRain);
        pack1AltIcons.put("rain-night", R.drawable.pack1AltRain);
        pack1AltIcons.put("snow", R.drawable.pack1AltSnow);
        pack1AltIcons.put("snow-night", R.drawable.pack1AltSnow);
        pack1AltIcons.put("sleet", R.drawable.pack1AltSleet);
        pack1AltIcons.put("sleet-night", R.drawable.pack1AltSleet);
        pack1AltIcons.put("wind", R.drawable.pack1AltWind);
        pack1AltIcons.put("wind-night", R.drawable.pack1AltWind);
        pack1AltIcons.put("fog", R.drawable.pack1AltFog);
        pack1AltIcons.put("fog-night", R.drawable.pack1AltFog);
        pack1AltIcons.put("smoke", R.drawable.pack1AltFog);
        pack1AltIcons.put("smoke-night", R.drawable.pack1AltFog);
        pack1AltIcons.put("dust", R.drawable.pack1AltFog);
        pack1AltIcons.put("dust-night", R.drawable.pack1AltFog);
        pack1AltIcons.put("cloudy", R.drawable.pack1AltCloudy);
        pack1AltIcons.put("cloudy-night", R.drawable.pack1AltCloudy);
        pack1AltIcons.put("partly-cloudy-day", R.drawable.pack1AltPartlyCloudyDay);
        pack1AltIcons.put("partly-cloudy-night", R.drawable.pack1AltPartlyCloudyNight);
        pack1AltIcons.put("hail", R.drawable.pack1AltHail);
        pack1AltIcons.put("hail-night", R.drawable.pack1AltHail);
        pack1AltIcons.put("thunderstorm", R.drawable.pack1AltThunderstorm);
        pack1AltIcons.put("thunderstorm-night", R.drawable.pack1AltThunderstorm);
        pack1AltIcons.put("hurricane", R.drawable.pack1AltThunderstorm);
        pack1AltIcons.put("hurricane-night", R.drawable.pack1AltThunderstorm);
        pack1AltIcons.put("tornado", R.drawable.pack1AltTornado);
        pack1AltIcons.put("tornado-night", R.drawable.pack1AltTornado);

        // Dark alt icon pack 2
        darkPack2AltIcons.put("clear-day", R.drawable.darkPack2AltClearDay);
        // Unlike the pack 1 tables, darkPack2AltIcons gives every night key its own drawable, wind
        // and tornado included; it is the only pack 2 table that does. It is read for
        // ThemeMode.DARK and PACK_2 by getAltIcon and by the theme branch of getIconForPack.
        darkPack2AltIcons.put("clear-night", R.drawable.darkPack2AltClearNight);
        darkPack2AltIcons.put("hot", R.drawable.darkPack2AltClearDay);
        darkPack2AltIcons.put("hot-night", R.drawable.darkPack2AltClearNight);
        darkPack2AltIcons.put("cold", R.drawable.darkPack2AltClearDay);
        darkPack2AltIcons.put("cold-night", R.drawable.darkPack2AltClearNight);
        darkPack2AltIcons.put("rain", R.drawable.darkPack2AltRain);
        darkPack2AltIcons.put("rain-night", R.drawable.darkPack2AltRainNight);
        darkPack2AltIcons.put("snow", R.drawable.darkPack2AltSnow);
        darkPack2AltIcons.put("snow-night", R.drawable.darkPack2AltSnowNight);
        darkPack2AltIcons.put("sleet", R.drawable.darkPack2AltSleet);
        darkPack2AltIcons.put("sleet-night", R.drawable.darkPack2AltSleetNight);
        darkPack2AltIcons.put("wind", R.drawable.darkPack2AltWind);
        darkPack2AltIcons.put("wind-night", R.drawable.darkPack2AltWindNight);
        darkPack2AltIcons.put("fog", R.drawable.darkPack2AltFog);
        darkPack2AltIcons.put("fog-night", R.drawable.darkPack2AltFogNight);
        darkPack2AltIcons.put("smoke", R.drawable.darkPack2AltFog);
        darkPack2AltIcons.put("smoke-night", R.drawable.darkPack2AltFogNight);
        darkPack2AltIcons.put("dust", R.drawable.darkPack2AltFog);
        darkPack2AltIcons.put("dust-night", R.drawable.darkPack2AltFogNight);
        darkPack2AltIcons.put("cloudy", R.drawable.darkPack2AltCloudy);
        darkPack2AltIcons.put("cloudy-night", R.drawable.darkPack2AltCloudyNight);
        darkPack2AltIcons.put("partly-cloudy-day", R.drawable.darkPack2AltPartlyCloudyDay);
        darkPack2AltIcons.put("partly-cloudy-night", R.drawable.darkPack2AltPartlyCloudyNight);
        darkPack2AltIcons.put("hail", R.drawable.darkPack2AltHail);
        darkPack2AltIcons.put("hail-night", R.drawable.darkPack2AltHailNight);
        darkPack2AltIcons.put("thunderstorm", R.drawable.darkPack2AltThunderstorm);
        darkPack2AltIcons.put("thunderstorm-night", R.drawable.darkPack2AltThunderstormNight);
        darkPack2AltIcons.put("hurricane", R.drawable.darkPack2AltThunderstorm);
        darkPack2AltIcons.put("hurricane-night", R.drawable.darkPack2AltThunderstormNight);
        darkPack2AltIcons.put("tornado", R.drawable.darkPack2AltTornado);
        darkPack2AltIcons.put("tornado-night", R.drawable.darkPack2AltTornadoNight);

        // Light alt icon pack 2
        lightPack2AltIcons.put("clear-day", R.drawable.lightPack2AltClearDay);
        // lightPack2AltIcons has night drawables for most conditions, but wind-night and
        // tornado-night reuse the day drawables. For those two keys, then, the dark alternate
        // shows a night variant and the light one does not.
        lightPack2AltIcons.put("clear-night", R.drawable.lightPack2AltClearNight);
        lightPack2AltIcons.put("hot", R.drawable.lightPack2AltClearDay);
        lightPack2AltIcons.put("hot-night", R.drawable.lightPack2AltClearNight);
        lightPack2AltIcons.put("cold", R.drawable.lightPack2AltClearDay);
        lightPack2AltIcons.put("cold-night", R.drawable.lightPack2AltClearNight);
        lightPack2AltIcons.put("rain", R.drawable.lightPack2AltRain);
        lightPack2AltIcons.put("rain-night", R.drawable.lightPack2AltRainNight);
        lightPack2AltIcons.put("snow", R.drawable.lightPack2AltSnow);
        lightPack2AltIcons.put("snow-night", R.drawable.lightPack2AltSnowNight);
        lightPack2AltIcons.put("sleet", R.drawable.lightPack2AltSleet);
        lightPack2AltIcons.put("sleet-night", R.drawable.lightPack2AltSleetNight);
        lightPack2AltIcons.put("wind", R.drawable.lightPack2AltWind);
        lightPack2AltIcons.put("wind-night", R.drawable.lightPack2AltWind);
        lightPack2AltIcons.put("fog", R.drawable.lightPack2AltFog);
        lightPack2AltIcons.put("fog-night", R.drawable.lightPack2AltFogNight);
        lightPack2AltIcons.put("smoke", R.drawable.lightPack2AltFog);
        lightPack2AltIcons.put("smoke-night", R.drawable.lightPack2AltFogNight);
        lightPack2AltIcons.put("dust", R.drawable.lightPack2AltFog);
        lightPack2AltIcons.put("dust-night", R.drawable.lightPack2AltFogNight);
        lightPack2AltIcons.put("cloudy", R.drawable.lightPack2AltCloudy);
        lightPack2AltIcons.put("cloudy-night", R.drawable.lightPack2AltCloudyNight);
        lightPack2AltIcons.put("partly-cloudy-day", R.drawable.lightPack2AltPartlyCloudyDay);
        lightPack2AltIcons.put("partly-cloudy-night", R.drawable.lightPack2AltPartlyCloudyNight);
        lightPack2AltIcons.put("hail", R.drawable.lightPack2AltHail);
        lightPack2AltIcons.put("hail-night", R.drawable.lightPack2AltHailNight);
        lightPack2AltIcons.put("thunderstorm", R.drawable.lightPack2AltThunderstorm);
        lightPack2AltIcons.put("thunderstorm-night", R.drawable.lightPack2AltThunderstormNight);
        lightPack2AltIcons.put("hurricane", R.drawable.lightPack2AltThunderstorm);
        lightPack2AltIcons.put("hurricane-night", R.drawable.lightPack2AltThunderstormNight);
        lightPack2AltIcons.put("tornado", R.drawable.lightPack2AltTornado);
        lightPack2AltIcons.put("tornado-night", R.drawable.lightPack2AltTornado);

        // Dark icon pack 2
        darkPack2Icons.put("clear-day", R.drawable.darkPack2ClearDay);
        // darkPack2Icons is what getIcon returns for ThemeMode.DARK and PACK_2. Night keys have
        // their own drawables except wind-night and tornado-night, which reuse the day ones. For
        // example, "fog-night" gives R.drawable.darkPack2FogNight, but "wind-night" gives
        // darkPack2Wind.
        darkPack2Icons.put("clear-night", R.drawable.darkPack2ClearNight);
        darkPack2Icons.put("hot", R.drawable.darkPack2ClearDay);
        darkPack2Icons.put("hot-night", R.drawable.darkPack2ClearNight);
        darkPack2Icons.put("cold", R.drawable.darkPack2ClearDay);
        darkPack2Icons.put("cold-night", R.drawable.darkPack2ClearNight);
        darkPack2Icons.put("rain", R.drawable.darkPack2Rain);
        darkPack2Icons.put("rain-night", R.drawable.darkPack2RainNight);
        darkPack2Icons.put("snow", R.drawable.darkPack2Snow);
        darkPack2Icons.put("snow-night", R.drawable.darkPack2SnowNight);
        darkPack2Icons.put("sleet", R.drawable.darkPack2Sleet);
        darkPack2Icons.put("sleet-night", R.drawable.darkPack2SleetNight);
        darkPack2Icons.put("wind", R.drawable.darkPack2Wind);
        darkPack2Icons.put("wind-night", R.drawable.darkPack2Wind);
        darkPack2Icons.put("fog", R.drawable.darkPack2Fog);
        darkPack2Icons.put("fog-night", R.drawable.darkPack2FogNight);
        darkPack2Icons.put("smoke", R.drawable.darkPack2Fog);
        darkPack2Icons.put("smoke-night", R.drawable.darkPack2FogNight);
        darkPack2Icons.put("dust", R.drawable.darkPack2Fog);
        darkPack2Icons.put("dust-night", R.drawable.darkPack2FogNight);
        darkPack2Icons.put("cloudy", R.drawable.darkPack2Cloudy);
        darkPack2Icons.put("cloudy-night", R.drawable.darkPack2CloudyNight);
        darkPack2Icons.put("partly-cloudy-day", R.drawable.darkPack2PartlyCloudyDay);
        darkPack2Icons.put("partly-cloudy-night", R.drawable.darkPack2PartlyCloudyNight);
        darkPack2Icons.put("hail", R.drawable.darkPack2Hail);
        darkPack2Icons.put("hail-night", R.drawable.darkPack2HailNight);
        darkPack2Icons.put("thunderstorm", R.drawable.darkPack2Thunderstorm);
        darkPack2Icons.put("thunderstorm-night", R.drawable.darkPack2ThunderstormNight);
        darkPack2Icons.put("hurricane", R.drawable.darkPack2Thunderstorm);
        darkPack2Icons.put("hurricane-night", R.drawable.darkPack2ThunderstormNight);
        darkPack2Icons.put("tornado", R.drawable.darkPack2Tornado);
        darkPack2Icons.put("tornado-night", R.drawable.darkPack2Tornado);

        // Alt icon pack 2
        pack2AltIcons.put("clear-day", R.drawable.pack2AltClearDay);
        // pack2AltIcons is getSecondaryIcon's table for PACK_2 and is shared by both themes. As in
        // the other pack 2 tables apart from darkPack2AltIcons, wind-night and tornado-night reuse
        // the day drawables, so getSecondaryIcon("tornado-night", PACK_2) returns
        // R.drawable.pack2AltTornado.
        pack2AltIcons.put("clear-night", R.drawable.pack2AltClearNight);
        pack2AltIcons.put("hot", R.drawable.pack2AltClearDay);
        pack2AltIcons.put("hot-night", R.drawable.pack2AltClearNight);
        pack2AltIcons.put("cold", R.drawable.pack2AltClearDay);
        pack2AltIcons.put("cold-night", R.drawable.pack2AltClearNight);
        pack2AltIcons.put("rain", R.drawable.pack2AltRain);
        pack2AltIcons.put("rain-night", R.drawable.pack2AltRainNight);
        pack2AltIcons.put("snow", R.drawable.pack2AltSnow);
        pack2AltIcons.put("snow-night", R.drawable.pack2AltSnowNight);
        pack2AltIcons.put("sleet", R.drawable.pack2AltSleet);
        pack2AltIcons.put("sleet-night", R.drawable.pack2AltSleetNight);
        pack2AltIcons.put("wind", R.drawable.pack2AltWind);
        pack2AltIcons.put("wind-night", R.drawable.pack2AltWind);
        pack2AltIcons.put("fog", R.drawable.pack2AltFog);
        pack2AltIcons.put("fog-night", R.drawable.pack2AltFogNight);
        pack2AltIcons.put("smoke", R.drawable.pack2AltFog);
        pack2AltIcons.put("smoke-night", R.drawable.pack2AltFogNight);
        pack2AltIcons.put("dust", R.drawable.pack2AltFog);
        pack2AltIcons.put("dust-night", R.drawable.pack2AltFogNight);
        pack2AltIcons.put("cloudy", R.drawable.pack2AltCloudy);
        pack2AltIcons.put("cloudy-night", R.drawable.pack2AltCloudyNight);
        pack2AltIcons.put("partly-cloudy-day", R.drawable.pack2AltPartlyCloudyDay);
        pack2AltIcons.put("partly-cloudy-night", R.drawable.pack2AltPartlyCloudyNight);
        pack2AltIcons.put("hail", R.drawable.pack2AltHail);
        pack2AltIcons.put("hail-night", R.drawable.pack2AltHailNight);
        pack2AltIcons.put("thunderstorm", R.drawable.pack2AltThunderstorm);
        pack2AltIcons.put("thunderstorm-night", R.drawable.pack2AltThunderstormNight);
        pack2AltIcons.put("hurricane", R.drawable.pack2AltThunderstorm);
        pack2AltIcons.put("hurricane-night", R.drawable.pack2AltThunderstormNight);
        pack2AltIcons.put("tornado", R.drawable.pack2AltTornado);
        pack2AltIcons.put("tornado-night", R.drawable.pack2AltTornado);

        // Light icon pack 2
        lightPack2Icons.put("clear-day", R.drawable.lightPack2ClearDay);
        // lightPack2Icons is getIcon's table for PACK_2 under any theme other than ThemeMode.DARK.
        // getCurrentIcon passes the caller's theme through unchanged, so switching theme swaps
        // this table for darkPack2Icons, which has the same keys. Any key added to one of the two
        // must also go into the other, or one theme loses it.
        lightPack2Icons.put("clear-night", R.drawable.lightPack2ClearNight);
        lightPack2Icons.put("hot", R.drawable.lightPack2ClearDay);
        lightPack2Icons.put("hot-night", R.drawable.lightPack2ClearNight);
        lightPack2Icons.put("cold", R.drawable.lightPack2ClearDay);
        lightPack2Icons.put("cold-night", R.drawable.lightPack2ClearNight);
        lightPack2Icons.put("rain", R.drawable.lightPack2Rain);
        lightPack2Icons.put("rain-night", R.drawable.lightPack2RainNight);
        lightPack2Icons.put("snow", R.drawable.lightPack2Snow);
        lightPack2Icons.put("snow-night", R.drawable.lightPack2SnowNight);
        lightPack2Icons.put("sleet", R.drawable.lightPack2Sleet);
        lightPack2Icons.put("sleet-night", R.drawable.lightPack2SleetNight);
        lightPack2Icons.put("wind", R.drawable.lightPack2Wind);
        lightPack2Icons.put("wind-night", R.drawable.lightPack2Wind);
        lightPack2Icons.put("fog", R.drawable.lightPack2Fog);
        lightPack2Icons.put("fog-night", R.drawable.lightPack2FogNight);
        lightPack2Icons.put("smoke", R.drawable.lightPack2Fog);
        lightPack2Icons.put("smoke-night", R.drawable.lightPack2FogNight);
        lightPack2Icons.put("dust", R.drawable.lightPack2Fog);
        lightPack2Icons.put("dust-night", R.drawable.lightPack2FogNight);
        lightPack2Icons.put("cloudy", R.drawable.lightPack2Cloudy);
        lightPack2Icons.put("cloudy-night", R.drawable.lightPack2CloudyNight);
        lightPack2Icons.put("partly-cloudy-day", R.drawable.lightPack2PartlyCloudyDay);
        lightPack2Icons.put("partly-cloudy-night", R.drawable.lightPack2PartlyCloudyNight);
        lightPack2Icons.put("hail", R.drawable.lightPack2Hail);
        lightPack2Icons.put("hail-night", R.drawable.lightPack2HailNight);
        lightPack2Icons.put("thunderstorm", R.drawable.lightPack2Thunderstorm);
        lightPack2Icons.put("thunderstorm-night", R.drawable.lightPack2ThunderstormNight);
        lightPack2Icons.put("hurricane", R.drawable.lightPack2Thunderstorm);
        lightPack2Icons.put("hurricane-night", R.drawable.lightPack2ThunderstormNight);
        lightPack2Icons.put("tornado", R.drawable.lightPack2Tornado);
        lightPack2Icons.put("tornado-night", R.drawable.lightPack2Tornado);

        // Dark alt icon pack 3
        darkPack3AltIcons.put("clear-day", R.drawable.darkPack3AltClearDay);
        // darkPack3AltIcons is the table that getAltIcon and getIconForPack read for
        // ThemeMode.DARK and PACK_3. Every night key except wind-night and tornado-night has its
        // own drawable. Example: getCurrentAltIcon("sleet-night", DARK) with pack PACK_3 returns
        // R.drawable.darkPack3AltSleetNight.
        darkPack3AltIcons.put("clear-night", R.drawable.darkPack3AltClearNight);
        darkPack3AltIcons.put("hot", R.drawable.darkPack3AltClearDay);
        darkPack3AltIcons.put("hot-night", R.drawable.darkPack3AltClearNight);
        darkPack3AltIcons.put("cold", R.drawable.darkPack3AltClearDay);
        darkPack3AltIcons.put("cold-night", R.drawable.darkPack3AltClearNight);
        darkPack3AltIcons.put("rain", R.drawable.darkPack3AltRain);
        darkPack3AltIcons.put("rain-night", R.drawable.darkPack3AltRainNight);
        darkPack3AltIcons.put("snow", R.drawable.darkPack3AltSnow);
        darkPack3AltIcons.put("snow-night", R.drawable.darkPack3AltSnowNight);
        darkPack3AltIcons.put("sleet", R.drawable.darkPack3AltSleet);
        darkPack3AltIcons.put("sleet-night", R.drawable.darkPack3AltSleetNight);
        darkPack3AltIcons.put("wind", R.drawable.darkPack3AltWind);
        darkPack3AltIcons.put("wind-night", R.drawable.darkPack3AltWind);
        darkPack3AltIcons.put("fog", R.drawable.darkPack3AltFog);
        darkPack3AltIcons.put("fog-night", R.drawable.darkPack3AltFogNight);
        darkPack3AltIcons.put("smoke", R.drawable.darkPack3AltFog);
        darkPack3AltIcons.put("smoke-night", R.drawable.darkPack3AltFogNight);
        darkPack3AltIcons.put("dust", R.drawable.darkPack3AltFog);
        darkPack3AltIcons.put("dust-night", R.drawable.darkPack3AltFogNight);
        darkPack3AltIcons.put("cloudy", R.drawable.darkPack3AltCloudy);
        darkPack3AltIcons.put("cloudy-night", R.drawable.darkPack3AltCloudyNight);
        darkPack3AltIcons.put("partly-cloudy-day", R.drawable.darkPack3AltPartlyCloudyDay);
        darkPack3AltIcons.put("partly-cloudy-night", R.drawable.darkPack3AltPartlyCloudyNight);
        darkPack3AltIcons.put("hail", R.drawable.darkPack3AltHail);
        darkPack3AltIcons.put("hail-night", R.drawable.darkPack3AltHailNight);
        darkPack3AltIcons.put("thunderstorm", R.drawable.darkPack3AltThunderstorm);
        darkPack3AltIcons.put("thunderstorm-night", R.drawable.darkPack3AltThunderstormNight);
        darkPack3AltIcons.put("hurricane", R.drawable.darkPack3AltThunderstorm);
        darkPack3AltIcons.put("hurricane-night", R.drawable.darkPack3AltThunderstormNight);
        darkPack3AltIcons.put("tornado", R.drawable.darkPack3AltTornado);
        darkPack3AltIcons.put("tornado-night", R.drawable.darkPack3AltTornado);

        // Light alt icon pack 3
        lightPack3AltIcons.put("clear-day", R.drawable.lightPack3AltClearDay);
        // lightPack3AltIcons is the non-DARK alternate for PACK_3. It is laid out like its dark
        // counterpart, with wind-night and tornado-night reusing day drawables, and a null theme
        // also lands here.
        lightPack3AltIcons.put("clear-night", R.drawable.lightPack3AltClearNight);
        lightPack3AltIcons.put("hot", R.drawable.lightPack3AltClearDay);
        lightPack3AltIcons.put("hot-night", R.drawable.lightPack3AltClearNight);
        lightPack3AltIcons.put("cold", R.drawable.lightPack3AltClearDay);
        lightPack3AltIcons.put("cold-night", R.drawable.lightPack3AltClearNight);
        lightPack3AltIcons.put("rain", R.drawable.lightPack3AltRain);
        lightPack3AltIcons.put("rain-night", R.drawable.lightPack3AltRainNight);
        lightPack3AltIcons.put("snow", R.drawable.lightPack3AltSnow);
        lightPack3AltIcons.put("snow-night", R.drawable.lightPack3AltSnowNight);
        lightPack3AltIcons.put("sleet", R.drawable.lightPack3AltSleet);
        lightPack3AltIcons.put("sleet-night", R.drawable.lightPack3AltSleetNight);
        lightPack3AltIcons.put("wind", R.drawable.lightPack3AltWind);
        lightPack3AltIcons.put("wind-night", R.drawable.lightPack3AltWind);
        lightPack3AltIcons.put("fog", R.drawable.lightPack3AltFog);
        lightPack3AltIcons.put("fog-night", R.drawable.lightPack3AltFogNight);
        lightPack3AltIcons.put("smoke", R.drawable.lightPack3AltFog);
        lightPack3AltIcons.put("smoke-night", R.drawable.lightPack3AltFogNight);
        lightPack3AltIcons.put("dust", R.drawable.lightPack3AltFog);
        lightPack3AltIcons.put("dust-night", R.drawable.lightPack3AltFogNight);
        lightPack3AltIcons.put("cloudy", R.drawable.lightPack3AltCloudy);
        lightPack3AltIcons.put("cloudy-night", R.drawable.lightPack3AltCloudyNight);
        lightPack3AltIcons.put("partly-cloudy-day", R.drawable.lightPack3AltPartlyCloudyDay);
        lightPack3AltIcons.put("partly-cloudy-night", R.drawable.lightPack3AltPartlyCloudyNight);
        lightPack3AltIcons.put("hail", R.drawable.lightPack3AltHail);
        lightPack3AltIcons.put("hail-night", R.drawable.lightPack3AltHailNight);
        lightPack3AltIcons.put("thunderstorm", R.drawable.lightPack3AltThunderstorm);
        lightPack3AltIcons.put("thunderstorm-night", R.drawable.lightPack3AltThunderstormNight);
        lightPack3AltIcons.put("hurricane", R.drawable.lightPack3AltThunderstorm);
        lightPack3AltIcons.put("hurricane-night", R.drawable.lightPack3AltThunderstormNight);
        lightPack3AltIcons.put("tornado", R.drawable.lightPack3AltTornado);
        lightPack3AltIcons.put("tornado-night", R.drawable.lightPack3AltTornado);

        // Dark icon pack 3
        darkPack3Icons.put("clear-day", R.drawable.darkPack3ClearDay);
        // darkPack3Icons is getIcon's table for ThemeMode.DARK and PACK_3. wind-night reuses
        // darkPack3Wind, and hurricane-night reuses the thunderstorm night drawable, so
        // "hurricane-night" and "thunderstorm-night" show the same icon.
        darkPack3Icons.put("clear-night", R.drawable.darkPack3ClearNight);
        darkPack3Icons.put("hot", R.drawable.darkPack3ClearDay);
        darkPack3Icons.put("hot-night", R.drawable.darkPack3ClearNight);
        darkPack3Icons.put("cold", R.drawable.darkPack3ClearDay);
        darkPack3Icons.put("cold-night", R.drawable.darkPack3ClearNight);
        darkPack3Icons.put("rain", R.drawable.darkPack3Rain);
        darkPack3Icons.put("rain-night", R.drawable.darkPack3RainNight);
        darkPack3Icons.put("snow", R.drawable.darkPack3Snow);
        darkPack3Icons.put("snow-night", R.drawable.darkPack3SnowNight);
        darkPack3Icons.put("sleet", R.drawable.darkPack3Sleet);
        darkPack3Icons.put("sleet-night", R.drawable.darkPack3SleetNight);
        darkPack3Icons.put("wind", R.drawable.darkPack3Wind);
        darkPack3Icons.put("wind-night", R.drawable.darkPack3Wind);
        darkPack3Icons.put("fog", R.drawable.darkPack3Fog);
        darkPack3Icons.put("fog-night", R.drawable.darkPack3FogNight);
        darkPack3Icons.put("smoke", R.drawable.darkPack3Fog);
        darkPack3Icons.put("smoke-night", R.drawable.darkPack3FogNight);
        darkPack3Icons.put("dust", R.drawable.darkPack3Fog);
        darkPack3Icons.put("dust-night", R.drawable.darkPack3FogNight);
        darkPack3Icons.put("cloudy", R.drawable.darkPack3Cloudy);
        darkPack3Icons.put("cloudy-night", R.drawable.darkPack3CloudyNight);
        darkPack3Icons.put("partly-cloudy-day", R.drawable.darkPack3PartlyCloudyDay);
        darkPack3Icons.put("partly-cloudy-night", R.drawable.darkPack3PartlyCloudyNight);
        darkPack3Icons.put("hail", R.drawable.darkPack3Hail);
        darkPack3Icons.put("hail-night", R.drawable.darkPack3HailNight);
        darkPack3Icons.put("thunderstorm", R.drawable.darkPack3Thunderstorm);
        darkPack3Icons.put("thunderstorm-night", R.drawable.darkPack3ThunderstormNight);
        darkPack3Icons.put("hurricane", R.drawable.darkPack3Thunderstorm);
        darkPack3Icons.put("hurricane-night", R.drawable.darkPack3ThunderstormNight);
        darkPack3Icons.put("tornado", R.drawable.darkPack3Tornado);
        darkPack3Icons.put("tornado-night", R.drawable.darkPack3Wind);

        // Alt icon pack 3
        pack3AltIcons.put("clear-day", R.drawable.pack3AltClearDay);
        // pack3AltIcons is getSecondaryIcon's table for PACK_3. As in every icon table, hot and
        // cold take the clear drawables, so getSecondaryIcon("cold-night", PACK_3) returns
        // R.drawable.pack3AltClearNight.
        pack3AltIcons.put("clear-night", R.drawable.pack3AltClearNight);
        pack3AltIcons.put("hot", R.drawable.pack3AltClearDay);
        pack3AltIcons.put("hot-night", R.drawable.pack3AltClearNight);
        pack3AltIcons.put("cold", R.drawable.pack3AltClearDay);
        pack3AltIcons.put("cold-night", R.drawable.pack3AltClearNight);
        pack3AltIcons.put("rain", R.drawable.pack3AltRain);
        pack3AltIcons.put("rain-night", R.drawable.pack3AltRainNight);
        pack3AltIcons.put("snow", R.drawable.pack3AltSnow);
        pack3AltIcons.put("snow-night", R.drawable.pack3AltSnowNight);
        pack3AltIcons.put("sleet", R.drawable.pack3AltSleet);
        pack3AltIcons.put("sleet-night", R.drawable.pack3AltSleetNight);
        pack3AltIcons.put("wind", R.drawable.pack3AltWind);
        pack3AltIcons.put("wind-night", R.drawable.pack3AltWind);
        pack3AltIcons.put("fog", R.drawable.pack3AltFog);
        pack3AltIcons.put("fog-night", R.drawable.pack3AltFogNight);
        pack3AltIcons.put("smoke", R.drawable.pack3AltFog);
        pack3AltIcons.put("smoke-night", R.drawable.pack3AltFogNight);
        pack3AltIcons.put("dust", R.drawable.pack3AltFog);
        pack3AltIcons.put("dust-night", R.drawable.pack3AltFogNight);
        pack3AltIcons.put("cloudy", R.drawable.pack3AltCloudy);
        pack3AltIcons.put("cloudy-night", R.drawable.pack3AltCloudyNight);
        pack3AltIcons.put("partly-cloudy-day", R.drawable.pack3AltPartlyCloudyDay);
        pack3AltIcons.put("partly-cloudy-night", R.drawable.pack3AltPartlyCloudyNight);
        pack3AltIcons.put("hail", R.drawable.pack3AltHail);
        pack3AltIcons.put("hail-night", R.drawable.pack3AltHailNight);
        pack3AltIcons.put("thunderstorm", R.drawable.pack3AltThunderstorm);
        pack3AltIcons.put("thunderstorm-night", R.drawable.pack3AltThunderstormNight);
        pack3AltIcons.put("hurricane", R.drawable.pack3AltThunderstorm);
        pack3AltIcons.put("hurricane-night", R.drawable.pack3AltThunderstormNight);
        pack3AltIcons.put("tornado", R.drawable.pack3AltTornado);
        pack3AltIcons.put("tornado-night", R.drawable.pack3AltWind);

        // Light icon pack 3
        lightPack3Icons.put("clear-day", R.drawable.lightPack3ClearDay);
        // lightPack3Icons is getIcon's table for PACK_3 under any theme other than ThemeMode.DARK.
        // wind-night and tornado-night reuse the day drawables, while the other night keys have
        // their own.
        lightPack3Icons.put("clear-night", R.drawable.lightPack3ClearNight);
        lightPack3Icons.put("hot", R.drawable.lightPack3ClearDay);
        lightPack3Icons.put("hot-night", R.drawable.lightPack3ClearNight);
        lightPack3Icons.put("cold", R.drawable.lightPack3ClearDay);
        lightPack3Icons.put("cold-night", R.drawable.lightPack3ClearNight);
        lightPack3Icons.put("rain", R.drawable.lightPack3Rain);
        lightPack3Icons.put("rain-night", R.drawable.lightPack3RainNight);
        lightPack3Icons.put("snow", R.drawable.lightPack3Snow);
        lightPack3Icons.put("snow-night", R.drawable.lightPack3SnowNight);
        lightPack3Icons.put("sleet", R.drawable.lightPack3Sleet);
        lightPack3Icons.put("sleet-night", R.drawable.lightPack3SleetNight);
        lightPack3Icons.put("wind", R.drawable.lightPack3Wind);
        lightPack3Icons.put("wind-night", R.drawable.lightPack3Wind);
        lightPack3Icons.put("fog", R.drawable.lightPack3Fog);
        lightPack3Icons.put("fog-night", R.drawable.lightPack3FogNight);
        lightPack3Icons.put("smoke", R.drawable.lightPack3Fog);
        lightPack3Icons.put("smoke-night", R.drawable.lightPack3FogNight);
        lightPack3Icons.put("dust", R.drawable.lightPack3Fog);
        lightPack3Icons.put("dust-night", R.drawable.lightPack3FogNight);
        lightPack3Icons.put("cloudy", R.drawable.lightPack3Cloudy);
        lightPack3Icons.put("cloudy-night", R.drawable.lightPack3CloudyNight);
        lightPack3Icons.put("partly-cloudy-day", R.drawable.lightPack3PartlyCloudyDay);
        lightPack3Icons.put("partly-cloudy-night", R.drawable.lightPack3PartlyCloudyNight);
        lightPack3Icons.put("hail", R.drawable.lightPack3Hail);
        lightPack3Icons.put("hail-night", R.drawable.lightPack3HailNight);
        lightPack3Icons.put("thunderstorm", R.drawable.lightPack3Thunderstorm);
        lightPack3Icons.put("thunderstorm-night", R.drawable.lightPack3ThunderstormNight);
        lightPack3Icons.put("hurricane", R.drawable.lightPack3Thunderstorm);
        lightPack3Icons.put("hurricane-night", R.drawable.lightPack3ThunderstormNight);
        lightPack3Icons.put("tornado", R.drawable.lightPack3Tornado);
        lightPack3Icons.put("tornado-night", R.drawable.lightPack3Tornado);

        // Dark alt icon pack 4
        darkPack4AltIcons.put("clear-day", R.drawable.darkPack4AltClearDay);
        // darkPack4AltIcons is read by getAltIcon and getIconForPack for ThemeMode.DARK and
        // PACK_4. Night keys have their own drawables apart from wind-night and tornado-night.
        darkPack4AltIcons.put("clear-night", R.drawable.darkPack4AltClearNight);
        darkPack4AltIcons.put("hot", R.drawable.darkPack4AltClearDay);
        darkPack4AltIcons.put("hot-night", R.drawable.darkPack4AltClearNight);
        darkPack4AltIcons.put("cold", R.drawable.darkPack4AltClearDay);
        darkPack4AltIcons.put("cold-night", R.drawable.darkPack4AltClearNight);
        darkPack4AltIcons.put("rain", R.drawable.darkPack4AltRain);
        darkPack4AltIcons.put("rain-night", R.drawable.darkPack4AltRainNight);
        darkPack4AltIcons.put("snow", R.drawable.darkPack4AltSnow);
        darkPack4AltIcons.put("snow-night", R.drawable.darkPack4AltSnowNight);
        darkPack4AltIcons.put("sleet", R.drawable.darkPack4AltSleet);
        darkPack4AltIcons.put("sleet-night", R.drawable.darkPack4AltSleetNight);
        darkPack4AltIcons.put("wind", R.drawable.darkPack4AltWind);
        darkPack4AltIcons.put("wind-night", R.drawable.darkPack4AltWind);
        darkPack4AltIcons.put("fog", R.drawable.darkPack4AltFog);
        darkPack4AltIcons.put("fog-night", R.drawable.darkPack4AltFogNight);
        darkPack4AltIcons.put("smoke", R.drawable.darkPack4AltFog);
        darkPack4AltIcons.put("smoke-night", R.drawable.darkPack4AltFogNight);
        darkPack4AltIcons.put("dust", R.drawable.darkPack4AltFog);
        darkPack4AltIcons.put("dust-night", R.drawable.darkPack4AltFogNight);
        darkPack4AltIcons.put("cloudy", R.drawable.darkPack4AltCloudy);
        darkPack4AltIcons.put("cloudy-night", R.drawable.darkPack4AltCloudyNight);
        darkPack4AltIcons.put("partly-cloudy-day", R.drawable.darkPack4AltPartlyCloudyDay);
        darkPack4AltIcons.put("partly-cloudy-night", R.drawable.darkPack4AltPartlyCloudyNight);
        darkPack4AltIcons.put("hail", R.drawable.darkPack4AltHail);
        darkPack4AltIcons.put("hail-night", R.drawable.darkPack4AltHailNight);
        darkPack4AltIcons.put("thunderstorm", R.drawable.darkPack4AltThunderstorm);
        darkPack4AltIcons.put("thunderstorm-night", R.drawable.darkPack4AltThunderstormNight);
        darkPack4AltIcons.put("hurricane", R.drawable.darkPack4AltThunderstorm);
        darkPack4AltIcons.put("hurricane-night", R.drawable.darkPack4AltThunderstormNight);
        darkPack4AltIcons.put("tornado", R.drawable.darkPack4AltTornado);
        darkPack4AltIcons.put("tornado-night", R.drawable.darkPack4AltTornado);

        // Light alt icon pack 4
        lightPack4AltIcons.put("clear-day", R.drawable.lightPack4AltClearDay);
        // lightPack4AltIcons is the non-DARK alternate for PACK_4. Example:
        // getAltIcon("hail-night", PACK_4, null) returns R.drawable.lightPack4AltHailNight,
        // because a null theme fails the DARK test and takes the light branch.
        lightPack4AltIcons.put("clear-night", R.drawable.lightPack4AltClearNight);
        lightPack4AltIcons.put("hot", R.drawable.lightPack4AltClearDay);
        lightPack4AltIcons.put("hot-night", R.drawable.lightPack4AltClearNight);
        lightPack4AltIcons.put("cold", R.drawable.lightPack4AltClearDay);
        lightPack4AltIcons.put("cold-night", R.drawable.lightPack4AltClearNight);
        lightPack4AltIcons.put("rain", R.drawable.lightPack4AltRain);
        lightPack4AltIcons.put("rain-night", R.drawable.lightPack4AltRainNight);
        lightPack4AltIcons.put("snow", R.drawable.lightPack4AltSnow);
        lightPack4AltIcons.put("snow-night", R.drawable.lightPack4AltSnowNight);
        lightPack4AltIcons.put("sleet", R.drawable.lightPack4AltSleet);
        lightPack4AltIcons.put("sleet-night", R.drawable.lightPack4AltSleetNight);
        lightPack4AltIcons.put("wind", R.drawable.lightPack4AltWind);
        lightPack4AltIcons.put("wind-night", R.drawable.lightPack4AltWind);
        lightPack4AltIcons.put("fog", R.drawable.lightPack4AltFog);
        lightPack4AltIcons.put("fog-night", R.drawable.lightPack4AltFogNight);
        lightPack4AltIcons.put("smoke", R.drawable.lightPack4AltFog);
        lightPack4AltIcons.put("smoke-night", R.drawable.lightPack4AltFogNight);
        lightPack4AltIcons.put("dust", R.drawable.lightPack4AltFog);
        lightPack4AltIcons.put("dust-night", R.drawable.lightPack4AltFogNight);
        lightPack4AltIcons.put("cloudy", R.drawable.lightPack4AltCloudy);
        lightPack4AltIcons.put("cloudy-night", R.drawable.lightPack4AltCloudyNight);
        lightPack4AltIcons.put("partly-cloudy-day", R.drawable.lightPack4AltPartlyCloudyDay);
        lightPack4AltIcons.put("partly-cloudy-night", R.drawable.lightPack4AltPartlyCloudyNight);
        lightPack4AltIcons.put("hail", R.drawable.lightPack4AltHail);
        lightPack4AltIcons.put("hail-night", R.drawable.lightPack4AltHailNight);
        lightPack4AltIcons.put("thunderstorm", R.drawable.lightPack4AltThunderstorm);
        lightPack4AltIcons.put("thunderstorm-night", R.drawable.lightPack4AltThunderstormNight);
        lightPack4AltIcons.put("hurricane", R.drawable.lightPack4AltThunderstorm);
        lightPack4AltIcons.put("hurricane-night", R.drawable.lightPack4AltThunderstormNight);
        lightPack4AltIcons.put("tornado", R.drawable.lightPack4AltTornado);
        lightPack4AltIcons.put("tornado-night", R.drawable.lightPack4AltTornado);

        // Dark icon pack 4
        darkPack4Icons.put("clear-day", R.drawable.darkPack4ClearDay);
        // darkPack4Icons is getIcon's table for ThemeMode.DARK and PACK_4. smoke-night and
        // dust-night both resolve to darkPack4FogNight, and hurricane-night to
        // darkPack4ThunderstormNight.
        darkPack4Icons.put("clear-night", R.drawable.darkPack4ClearNight);
        darkPack4Icons.put("hot", R.drawable.darkPack4ClearDay);
        darkPack4Icons.put("hot-night", R.drawable.darkPack4ClearNight);
        darkPack4Icons.put("cold", R.drawable.darkPack4ClearDay);
        darkPack4Icons.put("cold-night", R.drawable.darkPack4ClearNight);
        darkPack4Icons.put("rain", R.drawable.darkPack4Rain);
        darkPack4Icons.put("rain-night", R.drawable.darkPack4RainNight);
        darkPack4Icons.put("snow", R.drawable.darkPack4Snow);
        darkPack4Icons.put("snow-night", R.drawable.darkPack4SnowNight);
        darkPack4Icons.put("sleet", R.drawable.darkPack4Sleet);
        darkPack4Icons.put("sleet-night", R.drawable.darkPack4SleetNight);
        darkPack4Icons.put("wind", R.drawable.darkPack4Wind);
        darkPack4Icons.put("wind-night", R.drawable.darkPack4Wind);
        darkPack4Icons.put("fog", R.drawable.darkPack4Fog);
        darkPack4Icons.put("fog-night", R.drawable.darkPack4FogNight);
        darkPack4Icons.put("smoke", R.drawable.darkPack4Fog);
        darkPack4Icons.put("smoke-night", R.drawable.darkPack4FogNight);
        darkPack4Icons.put("dust", R.drawable.darkPack4Fog);
        darkPack4Icons.put("dust-night", R.drawable.darkPack4FogNight);
        darkPack4Icons.put("cloudy", R.drawable.darkPack4Cloudy);
        darkPack4Icons.put("cloudy-night", R.drawable.darkPack4CloudyNight);
        darkPack4Icons.put("partly-cloudy-day", R.drawable.darkPack4PartlyCloudyDay);
        darkPack4Icons.put("partly-cloudy-night", R.drawable.darkPack4PartlyCloudyNight);
        darkPack4Icons.put("hail", R.drawable.darkPack4Hail);
        darkPack4Icons.put("hail-night", R.drawable.darkPack4HailNight);
        darkPack4Icons.put("thunderstorm", R.drawable.darkPack4Thunderstorm);
        darkPack4Icons.put("thunderstorm-night", R.drawable.darkPack4ThunderstormNight);
        darkPack4Icons.put("hurricane", R.drawable.darkPack4Thunderstorm);
        darkPack4Icons.put("hurricane-night", R.drawable.darkPack4ThunderstormNight);
        darkPack4Icons.put("tornado", R.drawable.darkPack4Tornado);
        darkPack4Icons.put("tornado-night", R.drawable.darkPack4Tornado);

        // Alt icon pack 4
        pack4AltIcons.put("clear-day", R.drawable.pack4AltClearDay);
        // pack4AltIcons is getSecondaryIcon's theme-less table for PACK_4. It has the same 32-key
        // layout as the other tables, with night drawables for everything except wind and tornado.
        pack4AltIcons.put("clear-night", R.drawable.pack4AltClearNight);
        pack4AltIcons.put("hot", R.drawable.pack4AltClearDay);
        pack4AltIcons.put("hot-night", R.drawable.pack4AltClearNight);
        pack4AltIcons.put("cold", R.drawable.pack4AltClearDay);
        pack4AltIcons.put("cold-night", R.drawable.pack4AltClearNight);
        pack4AltIcons.put("rain", R.drawable.pack4AltRain);
        pack4AltIcons.put("rain-night", R.drawable.pack4AltRainNight);
        pack4AltIcons.put("snow", R.drawable.pack4AltSnow);
        pack4AltIcons.put("snow-night", R.drawable.pack4AltSnowNight);
        pack4AltIcons.put("sleet", R.drawable.pack4AltSleet);
        pack4AltIcons.put("sleet-night", R.drawable.pack4AltSleetNight);
        pack4AltIcons.put("wind", R.drawable.pack4AltWind);
        pack4AltIcons.put("wind-night", R.drawable.pack4AltWind);
        pack4AltIcons.put("fog", R.drawable.pack4AltFog);
        pack4AltIcons.put("fog-night", R.drawable.pack4AltFogNight);
        pack4AltIcons.put("smoke", R.drawable.pack4AltFog);
        pack4AltIcons.put("smoke-night", R.drawable.pack4AltFogNight);
        pack4AltIcons.put("dust", R.drawable.pack4AltFog);
        pack4AltIcons.put("dust-night", R.drawable.pack4AltFogNight);
        pack4AltIcons.put("cloudy", R.drawable.pack4AltCloudy);
        pack4AltIcons.put("cloudy-night", R.drawable.pack4AltCloudyNight);
        pack4AltIcons.put("partly-cloudy-day", R.drawable.pack4AltPartlyCloudyDay);
        pack4AltIcons.put("partly-cloudy-night", R.drawable.pack4AltPartlyCloudyNight);
        pack4AltIcons.put("hail", R.drawable.pack4AltHail);
        pack4AltIcons.put("hail-night", R.drawable.pack4AltHailNight);
        pack4AltIcons.put("thunderstorm", R.drawable.pack4AltThunderstorm);
        pack4AltIcons.put("thunderstorm-night", R.drawable.pack4AltThunderstormNight);
        pack4AltIcons.put("hurricane", R.drawable.pack4AltThunderstorm);
        pack4AltIcons.put("hurricane-night", R.drawable.pack4AltThunderstormNight);
        pack4AltIcons.put("tornado", R.drawable.pack4AltTornado);
        pack4AltIcons.put("tornado-night", R.drawable.pack4AltTornado);

        // Light icon pack 4
        lightPack4Icons.put("clear-day", R.drawable.lightPack4ClearDay);
        // lightPack4Icons is getIcon's table for PACK_4 outside ThemeMode.DARK. Here dust is put
        // before smoke, the reverse of the other tables; HashMap lookups do not depend on
        // insertion order, so the result is the same as anywhere else.
        lightPack4Icons.put("clear-night", R.drawable.lightPack4ClearNight);
        lightPack4Icons.put("hot", R.drawable.lightPack4ClearDay);
        lightPack4Icons.put("hot-night", R.drawable.lightPack4ClearNight);
        lightPack4Icons.put("cold", R.drawable.lightPack4ClearDay);
        lightPack4Icons.put("cold-night", R.drawable.lightPack4ClearNight);
        lightPack4Icons.put("rain", R.drawable.lightPack4Rain);
        lightPack4Icons.put("rain-night", R.drawable.lightPack4RainNight);
        lightPack4Icons.put("snow", R.drawable.lightPack4Snow);
        lightPack4Icons.put("snow-night", R.drawable.lightPack4SnowNight);
        lightPack4Icons.put("sleet", R.drawable.lightPack4Sleet);
        lightPack4Icons.put("sleet-night", R.drawable.lightPack4SleetNight);
        lightPack4Icons.put("wind", R.drawable.lightPack4Wind);
        lightPack4Icons.put("wind-night", R.drawable.lightPack4Wind);
        lightPack4Icons.put("fog", R.drawable.lightPack4Fog);
        lightPack4Icons.put("fog-night", R.drawable.lightPack4FogNight);
        lightPack4Icons.put("dust", R.drawable.lightPack4Fog);
        lightPack4Icons.put("dust-night", R.drawable.lightPack4FogNight);
        lightPack4Icons.put("smoke", R.drawable.lightPack4Fog);
        lightPack4Icons.put("smoke-night", R.drawable.lightPack4FogNight);
        lightPack4Icons.put("cloudy", R.drawable.lightPack4Cloudy);
        lightPack4Icons.put("cloudy-night", R.drawable.lightPack4CloudyNight);
        lightPack4Icons.put("partly-cloudy-day", R.drawable.lightPack4PartlyCloudyDay);
        lightPack4Icons.put("partly-cloudy-night", R.drawable.lightPack4PartlyCloudyNight);
        lightPack4Icons.put("hail", R.drawable.lightPack4Hail);
        lightPack4Icons.put("hail-night", R.drawable.lightPack4HailNight);
        lightPack4Icons.put("thunderstorm", R.drawable.lightPack4Thunderstorm);
        lightPack4Icons.put("thunderstorm-night", R.drawable.lightPack4ThunderstormNight);
        lightPack4Icons.put("hurricane", R.drawable.lightPack4Thunderstorm);
        lightPack4Icons.put("hurricane-night", R.drawable.lightPack4ThunderstormNight);
        lightPack4Icons.put("tornado", R.drawable.lightPack4Tornado);
        lightPack4Icons.put("tornado-night", R.drawable.lightPack4Tornado);

        sourceAliases.put("sunny", "clear-day");
        // Keys come in pairs: a plain word and the same word with an nt_ prefix. Every nt_ key
        // maps to the night form of the plain key's condition, and chance variants collapse onto
        // the base condition, so "nt_chancetstorms" gives thunderstorm-night. Every value is a key
        // of the icon tables, so a result can go straight to getCurrentIcon without further
        // mapping.
        sourceAliases.put("nt_sunny", "clear-night");
        sourceAliases.put("clear", "clear-day");
        sourceAliases.put("nt_clear", "clear-night");
        sourceAliases.put("rain", "rain");
        sourceAliases.put("nt_rain", "rain-night");
        sourceAliases.put("chancerain", "rain");
        sourceAliases.put("nt_chancerain", "rain-night");
        sourceAliases.put("chancesnow", "snow");
        sourceAliases.put("nt_chancesnow", "snow-night");
        sourceAliases.put("snow", "snow");
        sourceAliases.put("nt_snow", "snow-night");
        sourceAliases.put("chanceflurries", "snow");
        sourceAliases.put("nt_chanceflurries", "snow-night");
        sourceAliases.put("flurries", "snow");
        sourceAliases.put("nt_flurries", "snow-night");
        sourceAliases.put("nt_chancesleet", "sleet-night");
        sourceAliases.put("chancesleet", "sleet");
        sourceAliases.put("sleet", "sleet");
        sourceAliases.put("nt_sleet", "sleet-night");
        sourceAliases.put("fog", "fog");
        sourceAliases.put("nt_fog", "fog-night");
        sourceAliases.put("hazy", "fog");
        sourceAliases.put("nt_hazy", "fog-night");
        sourceAliases.put("cloudy", "cloudy");
        sourceAliases.put("nt_cloudy", "cloudy-night");
        sourceAliases.put("mostlycloudy", "cloudy");
        sourceAliases.put("nt_mostlycloudy", "cloudy-night");
        sourceAliases.put("mostlysunny", "partly-cloudy-day");
        sourceAliases.put("nt_mostlysunny", "partly-cloudy-night");
        sourceAliases.put("partlycloudy", "partly-cloudy-day");
        sourceAliases.put("nt_partlycloudy", "partly-cloudy-night");
        sourceAliases.put("partlysunny", "partly-cloudy-day");
        sourceAliases.put("nt_partlysunny", "partly-cloudy-night");
        sourceAliases.put("tstorms", "thunderstorm");
        sourceAliases.put("nt_tstorms", "thunderstorm-night");
        sourceAliases.put("chancetstorms", "thunderstorm");
        sourceAliases.put("nt_chancetstorms", "thunderstorm-night");

        numericCodeAliases.put("0", "tornado");
        // Keys run from "0" to "47" without leading zeros and skip "44"; all values are day forms.
        // Read by getTextForNumericCode, where "44" and a padded "07" both miss and give N/A.
        // Example: "35" gives rain and "36" gives clear-day. Every value also has an entry in
        // conditionStringIds, so a hit here always yields text.
        numericCodeAliases.put("1", "thunderstorm");
        numericCodeAliases.put("2", "thunderstorm");
        numericCodeAliases.put("3", "thunderstorm");
        numericCodeAliases.put("4", "thunderstorm");
        numericCodeAliases.put("5", "sleet");
        numericCodeAliases.put("6", "sleet");
        numericCodeAliases.put("7", "sleet");
        numericCodeAliases.put("8", "rain");
        numericCodeAliases.put("9", "rain");
        numericCodeAliases.put("10", "rain");
        numericCodeAliases.put("11", "rain");
        numericCodeAliases.put("12", "rain");
        numericCodeAliases.put("13", "rain");
        numericCodeAliases.put("14", "snow");
        numericCodeAliases.put("15", "snow");
        numericCodeAliases.put("16", "snow");
        numericCodeAliases.put("17", "hail");
        numericCodeAliases.put("18", "sleet");
        numericCodeAliases.put("19", "fog");
        numericCodeAliases.put("20", "fog");
        numericCodeAliases.put("21", "wind");
        numericCodeAliases.put("22", "wind");
        numericCodeAliases.put("23", "wind");
        numericCodeAliases.put("24", "wind");
        numericCodeAliases.put("25", "cloudy");
        numericCodeAliases.put("26", "cloudy");
        numericCodeAliases.put("27", "cloudy");
        numericCodeAliases.put("28", "cloudy");
        numericCodeAliases.put("29", "partly-cloudy-day");
        numericCodeAliases.put("30", "partly-cloudy-day");
        numericCodeAliases.put("31", "clear-day");
        numericCodeAliases.put("32", "clear-day");
        numericCodeAliases.put("33", "clear-day");
        numericCodeAliases.put("34", "partly-cloudy-day");
        numericCodeAliases.put("35", "rain");
        numericCodeAliases.put("36", "clear-day");
        numericCodeAliases.put("37", "thunderstorm");
        numericCodeAliases.put("38", "thunderstorm");
        numericCodeAliases.put("39", "rain");
        numericCodeAliases.put("40", "rain");
        numericCodeAliases.put("41", "snow");
        numericCodeAliases.put("42", "snow");
        numericCodeAliases.put("43", "snow");
        numericCodeAliases.put("45", "rain");
        numericCodeAliases.put("46", "snow");
        numericCodeAliases.put("47", "thunderstorm");

        numericIconCodes.put("1", "clear-day");
        // Keys run from "1" to "44" with gaps at 9, 10, 27 and 28. Values are day forms plus hot
        // and cold. In getTextForIconCode only hot of those two has a string in
        // conditionStringIds, so a code mapping to cold yields N/A there.
        numericIconCodes.put("2", "clear-day");
        numericIconCodes.put("3", "partly-cloudy-day");
        numericIconCodes.put("4", "partly-cloudy-day");
        numericIconCodes.put("5", "cloudy");
        numericIconCodes.put("6", "cloudy");
        numericIconCodes.put("7", "cloudy");
        numericIconCodes.put("8", "cloudy");
        numericIconCodes.put("11", "fog");
        numericIconCodes.put("12", "rain");
        numericIconCodes.put("13", "rain");
        numericIconCodes.put("14", "rain");
        numericIconCodes.put("15", "thunderstorm");
        numericIconCodes.put("16", "thunderstorm");
        numericIconCodes.put("17", "thunderstorm");
        numericIconCodes.put("18", "rain");
        numericIconCodes.put("19", "snow");
        numericIconCodes.put("20", "snow");
        numericIconCodes.put("21", "snow");
        numericIconCodes.put("22", "snow");
        numericIconCodes.put("23", "snow");
        numericIconCodes.put("24", "snow");
        numericIconCodes.put("25", "sleet");
        numericIconCodes.put("26", "sleet");
        numericIconCodes.put("29", "sleet");
        numericIconCodes.put("30", "hot");
        numericIconCodes.put("31", "cold");
        numericIconCodes.put("32", "wind");
        numericIconCodes.put("33", "clear-day");
        numericIconCodes.put("34", "partly-cloudy-day");
        numericIconCodes.put("35", "partly-cloudy-day");
        numericIconCodes.put("36", "partly-cloudy-day");
        numericIconCodes.put("37", "cloudy");
        numericIconCodes.put("38", "cloudy");
        numericIconCodes.put("39", "rain");
        numericIconCodes.put("40", "rain");
        numericIconCodes.put("41", "thunderstorm");
        numericIconCodes.put("42", "thunderstorm");
        numericIconCodes.put("43", "snow");
        numericIconCodes.put("44", "snow");

        numericCodeAliasesB.put("0", "clear-day");
        // Keys "0" to "35" are dense, plus the two outliers "301" and "53", which give rain and
        // fog. All values have strings in conditionStringIds, so getTextForNumericCodeB returns
        // text for every key listed here.
        numericCodeAliasesB.put("1", "partly-cloudy-day");
        numericCodeAliasesB.put("2", "cloudy");
        numericCodeAliasesB.put("3", "rain");
        numericCodeAliasesB.put("301", "rain");
        numericCodeAliasesB.put("4", "thunderstorm");
        numericCodeAliasesB.put("5", "hail");
        numericCodeAliasesB.put("6", "sleet");
        numericCodeAliasesB.put("7", "rain");
        numericCodeAliasesB.put("8", "rain");
        numericCodeAliasesB.put("9", "rain");
        numericCodeAliasesB.put("10", "thunderstorm");
        numericCodeAliasesB.put("11", "rain");
        numericCodeAliasesB.put("12", "rain");
        numericCodeAliasesB.put("13", "snow");
        numericCodeAliasesB.put("14", "snow");
        numericCodeAliasesB.put("15", "snow");
        numericCodeAliasesB.put("16", "snow");
        numericCodeAliasesB.put("17", "snow");
        numericCodeAliasesB.put("18", "fog");
        numericCodeAliasesB.put("19", "hail");
        numericCodeAliasesB.put("20", "thunderstorm");
        numericCodeAliasesB.put("21", "rain");
        numericCodeAliasesB.put("22", "rain");
        numericCodeAliasesB.put("23", "rain");
        numericCodeAliasesB.put("24", "thunderstorm");
        numericCodeAliasesB.put("25", "thunderstorm");
        numericCodeAliasesB.put("26", "snow");
        numericCodeAliasesB.put("27", "snow");
        numericCodeAliasesB.put("28", "snow");
        numericCodeAliasesB.put("29", "thunderstorm");
        numericCodeAliasesB.put("30", "thunderstorm");
        numericCodeAliasesB.put("31", "thunderstorm");
        numericCodeAliasesB.put("32", "thunderstorm");
        numericCodeAliasesB.put("33", "snow");
        numericCodeAliasesB.put("34", "snow");
        numericCodeAliasesB.put("35", "fog");
        numericCodeAliasesB.put("53", "fog");

        longConditionNames.put("clearsky", "clear-day");
        // Keys are lowercase words run together with no separators. Light and heavy prefixes are
        // dropped, and a thunder suffix turns rain into thunderstorm but leaves sleet and snow as
        // they are, so "lightsnowandthunder" gives snow. Read by getTextForLongCondition.
        longConditionNames.put("fair", "partly-cloudy-day");
        longConditionNames.put("partlycloudy", "partly-cloudy-day");
        longConditionNames.put("cloudy", "cloudy");
        longConditionNames.put("rainshowers", "rain");
        longConditionNames.put("rainshowersandthunder", "thunderstorm");
        longConditionNames.put("sleetshowers", "sleet");
        longConditionNames.put("snowshowers", "snow");
        longConditionNames.put("rain", "rain");
        longConditionNames.put("heavyrain", "rain");
        longConditionNames.put("heavyrainandthunder", "thunderstorm");
        longConditionNames.put("sleet", "sleet");
        longConditionNames.put("snow", "snow");
        longConditionNames.put("snowandthunder", "snow");
        longConditionNames.put("fog", "fog");
        longConditionNames.put("sleetshowersandthunder", "sleet");
        longConditionNames.put("snowshowersandthunder", "snow");
        longConditionNames.put("rainandthunder", "thunderstorm");
        longConditionNames.put("sleetandthunder", "sleet");
        longConditionNames.put("lightrainshowersandthunder", "thunderstorm");
        longConditionNames.put("heavyrainshowersandthunder", "thunderstorm");
        longConditionNames.put("lightssleetshowersandthunder", "sleet");
        longConditionNames.put("heavysleetshowersandthunder", "sleet");
        longConditionNames.put("lightssnowshowersandthunder", "snow");
        longConditionNames.put("heavysnowshowersandthunder", "snow");
        longConditionNames.put("lightrainandthunder", "thunderstorm");
        longConditionNames.put("lightsleetandthunder", "sleet");
        longConditionNames.put("heavysleetandthunder", "sleet");
        longConditionNames.put("lightsnowandthunder", "snow");
        longConditionNames.put("heavysnowandthunder", "snow");
        longConditionNames.put("lightrainshowers", "rain");
        longConditionNames.put("heavyrainshowers", "rain");
        longConditionNames.put("lightsleetshowers", "sleet");
        longConditionNames.put("heavysleetshowers", "sleet");
        longConditionNames.put("lightsnowshowers", "snow");
        longConditionNames.put("heavysnowshowers", "snow");
        longConditionNames.put("lightrain", "rain");
        longConditionNames.put("lightsleet", "sleet");
        longConditionNames.put("heavysleet", "sleet");
        longConditionNames.put("lightsnow", "snow");
        longConditionNames.put("heavysnow", "snow");

        dayConditions.put("clear-day", "clear-day");
        // Folds the night keys of clear and partly-cloudy onto their day keys and maps the other
        // day keys to themselves. It has no entries for rain-night and the other night keys, so
        // those look up to null rather than to a day form.
        dayConditions.put("clear-night", "clear-day");
        dayConditions.put("partly-cloudy-day", "partly-cloudy-day");
        dayConditions.put("partly-cloudy-night", "partly-cloudy-day");
        dayConditions.put("cloudy", "cloudy");
        dayConditions.put("fog", "fog");
        dayConditions.put("wind", "wind");
        dayConditions.put("rain", "rain");
        dayConditions.put("sleet", "sleet");
        dayConditions.put("snow", "snow");
        dayConditions.put("hail", "hail");
        dayConditions.put("thunderstorm", "thunderstorm");

        // Condition keys to display string resources
        conditionStringIds.put("clear-day", R.string.clear);
        // A condition's day and night keys share one string, so the text never shows day or night.
        // wind has no wind-night entry and cold has no entry at all, while frigid, smoke, dust and
        // hurricane do. getTextForCondition returns N/A for the missing keys, and each alias-based
        // text method needs its condition here before it calls getString.
        conditionStringIds.put("clear-night", R.string.clear);
        conditionStringIds.put("rain", R.string.rain);
        conditionStringIds.put("rain-night", R.string.rain);
        conditionStringIds.put("snow", R.string.snow);
        conditionStringIds.put("snow-night", R.string.snow);
        conditionStringIds.put("sleet", R.string.sleet);
        conditionStringIds.put("sleet-night", R.string.sleet);
        conditionStringIds.put("wind", R.string.wind);
        conditionStringIds.put("fog", R.string.fog);
        conditionStringIds.put("fog-night", R.string.fog);
        conditionStringIds.put("cloudy", R.string.cloudy);
        conditionStringIds.put("cloudy-night", R.string.cloudy);
        conditionStringIds.put("partly-cloudy-day", R.string.partly_cloudy);
        conditionStringIds.put("partly-cloudy-night", R.string.partly_cloudy);
        conditionStringIds.put("hail", R.string.hail);
        conditionStringIds.put("hail-night", R.string.hail);
        conditionStringIds.put("thunderstorm", R.string.thunderstorm);
        conditionStringIds.put("thunderstorm-night", R.string.thunderstorm);
        conditionStringIds.put("tornado", R.string.tornado);
        conditionStringIds.put("tornado-night", R.string.tornado);
        conditionStringIds.put("frigid", R.string.frigid);
        conditionStringIds.put("frigid-night", R.string.frigid);
        conditionStringIds.put("hot", R.string.hot);
        conditionStringIds.put("hot-night", R.string.hot);
        conditionStringIds.put("hurricane", R.string.hurricane);
        conditionStringIds.put("hurricane-night", R.string.hurricane);
        conditionStringIds.put("smoke", R.string.smoke);
        conditionStringIds.put("smoke-night", R.string.smoke);
        conditionStringIds.put("dust", R.string.dust);
        conditionStringIds.put("dust-night", R.string.dust);

        textConditions.put("sunny", "clear-day");
        // Keys are lowercase phrases joined by underscores, and many phrases collapse onto one
        // condition key: "hazy_sunshine", "haze" and "low_level_haze" all give fog. Read by
        // getTextForTextCondition, whose output is the string for the condition key, not for the
        // phrase.
        textConditions.put("clear", "clear-day");
        textConditions.put("mostly_sunny", "partly-cloudy-day");
        textConditions.put("mostly_clear", "partly-cloudy-day");
        textConditions.put("passing_clounds", "partly-cloudy-day");
        textConditions.put("more_sun_than_clouds", "partly-cloudy-day");
        textConditions.put("scattered_clouds", "partly-cloudy-day");
        textConditions.put("partly_cloudy", "partly-cloudy-day");
        textConditions.put("a_mixture_of_sun_and_clouds", "partly-cloudy-day");
        textConditions.put("breaks_of_sun_late", "partly-cloudy-day");
        textConditions.put("afternoon_clouds", "cloudy");
        textConditions.put("morning_clouds", "cloudy");
        textConditions.put("partly_sunny", "partly-cloudy-day");
        textConditions.put("high_level_clouds", "cloudy");
        textConditions.put("decreasing_cloudiness", "cloudy");
        textConditions.put("clearing skies", "cloudy");
        textConditions.put("high_clouds", "cloudy");
        textConditions.put("rain_early", "rain");
        textConditions.put("heavy_rain_early", "rain");
        textConditions.put("strong_thunderstorms", "thunderstorm");
        textConditions.put("severe_thunderstorms", "thunderstorm");
        // strong_thunderstorms is put a second time with the same value. HashMap.put replaces the
        // value with an equal one, so the map is unchanged. The same holds for the later repeats
        // of rain_early, heavy_rain_early, snow_changing_to_rain and the other icy-mix phrases.
        textConditions.put("strong_thunderstorms", "thunderstorm");
        textConditions.put("thundershowers", "thunderstorm");
        textConditions.put("thunderstorms", "thunderstorm");
        textConditions.put("tstorms_early", "thunderstorm");
        textConditions.put("isolated_tstorms_late", "thunderstorm");
        textConditions.put("scattered_tstorms_late", "thunderstorm");
        textConditions.put("tstorms_late", "thunderstorm");
        textConditions.put("tstorms", "thunderstorm");
        textConditions.put("ice_fog", "fog");
        textConditions.put("more_clouds_than_sun", "cloudy");
        textConditions.put("broken_clouds", "cloudy");
        textConditions.put("scattered_showers", "rain");
        textConditions.put("light_showers", "rain");
        textConditions.put("passing_showers", "rain");
        textConditions.put("rain_showers", "rain");
        textConditions.put("showers", "rain");
        textConditions.put("a_few_showers", "rain");
        textConditions.put("widely_scattered_tstorms", "thunderstorm");
        textConditions.put("isolated_tstorms", "thunderstorm");
        textConditions.put("a_few_tstorms", "thunderstorm");
        textConditions.put("scattered_tstorms", "thunderstorm");
        textConditions.put("hazy_sunshine", "fog");
        textConditions.put("haze", "fog");
        textConditions.put("smoke", "smoke");
        textConditions.put("low_level_haze", "fog");
        textConditions.put("early_fog_followed_by_sunny_skies", "fog");
        textConditions.put("early_fog", "fog");
        textConditions.put("light_fog", "fog");
        textConditions.put("fog", "fog");
        textConditions.put("dense_fog", "fog");
        textConditions.put("night_haze", "fog");
        textConditions.put("night_smoke", "smoke");
        textConditions.put("night_low_level_haze", "fog");
        textConditions.put("night_widely_scattered_tstorms", "thunderstorm");
        textConditions.put("night_isolated_tstorms", "thunderstorm");
        textConditions.put("night_a_few_tstorms", "thunderstorm");
        textConditions.put("night_scattered_tstorms", "thunderstorm");
        textConditions.put("night_tstorms", "thunderstorm");
        // night_clear is the only night_ key here that yields a night form. The other night_
        // phrases map to day keys, for example night_mostly_clear to clear-day, so a night icon
        // from this table is possible only for clear.
        textConditions.put("night_clear", "clear-night");
        textConditions.put("mostly_cloudy", "cloudy");
        textConditions.put("cloudy", "cloudy");
        textConditions.put("overcast", "cloudy");
        textConditions.put("low_clouds", "partly-cloudy-day");
        textConditions.put("hail", "hail");
        textConditions.put("sleet", "sleet");
        textConditions.put("light_mixture_of_precip", "sleet");
        textConditions.put("icy_mix", "sleet");
        textConditions.put("mixture_of_precip", "sleet");
        textConditions.put("heavy_mixture_of_precip", "sleet");
        textConditions.put("snow_changing_to_rain", "sleet");
        textConditions.put("snow_changing_to_an_icy_mix", "sleet");
        textConditions.put("an_icy_mix_changing_to_snow", "sleet");
        textConditions.put("an_icy_mix_changing_to_rain", "sleet");
        textConditions.put("snow_changing_to_rain", "sleet");
        textConditions.put("snow_changing_to_an_icy_mix", "sleet");
        textConditions.put("an_icy_mix_changing_to_snow", "sleet");
        textConditions.put("an_icy_mix_changing_to_rain", "sleet");
        textConditions.put("rain_changing_to_snow", "sleet");
        textConditions.put("rain_changing_to_an_icy_mix", "sleet");
        textConditions.put("light_icy_mix_early", "sleet");
        textConditions.put("icy_mix_early", "sleet");
        textConditions.put("light_icy_mix_late", "sleet");
        textConditions.put("icy_mix_late", "sleet");
        textConditions.put("snow_rain_mix", "sleet");
        textConditions.put("scattered_flurries", "rain");
        textConditions.put("snow_flurries", "snow");
        textConditions.put("light_snow_showers", "snow");
        textConditions.put("snow_showers", "snow");
        textConditions.put("light_snow", "snow");
        textConditions.put("flurries_early", "snow");
        textConditions.put("snow_showers_early", "snow");
        textConditions.put("light_snow_early", "snow");
        textConditions.put("flurries_late", "snow");
        textConditions.put("snow_showers_late", "snow");
        textConditions.put("light_snow_late", "snow");
        textConditions.put("night_decreasing_cloudiness", "cloudy");
        textConditions.put("night_clearing_skies", "cloudy");
        textConditions.put("night_high_level_clouds", "cloudy");
        textConditions.put("night_high_clouds", "cloudy");
        textConditions.put("night_scattered_showers", "rain");
        textConditions.put("night_a_few_showers", "rain");
        textConditions.put("night_light_showers", "rain");
        textConditions.put("night_passing_showers", "rain");
        textConditions.put("night_rain_showers", "rain");
        textConditions.put("night_sprinkles", "rain");
        textConditions.put("night_showers", "rain");
        textConditions.put("night_mostly_clear", "clear-day");
        textConditions.put("night_passing_clouds", "partly-cloudy-day");
        textConditions.put("night_scattered_clouds", "partly-cloudy-day");
        textConditions.put("night_partly_cloudy", "partly-cloudy-day");
        textConditions.put("night_morning_clouds", "cloudy");
        textConditions.put("night_afternoon_clouds", "cloudy");
        textConditions.put("night_broken_clouds", "cloudy");
        textConditions.put("night_mostly_cloudy", "cloudy");
        textConditions.put("light_freezing_rain", "sleet");
        textConditions.put("freezing_rain", "sleet");
        textConditions.put("heavy_rain", "rain");
        textConditions.put("lots_of_rain", "rain");
        textConditions.put("tons_of_rain", "rain");
        textConditions.put("heavy_rain_early", "rain");
        textConditions.put("heavy_rain_late", "rain");
        textConditions.put("flash_floods", "rain");
        textConditions.put("flood", "rain");
        textConditions.put("drizzle", "rain");
        textConditions.put("sprinkles", "rain");
        textConditions.put("light_rain", "rain");
        textConditions.put("sprinkles_early", "rain");
        textConditions.put("light_rain_early", "rain");
        textConditions.put("sprinkles_late", "rain");
        textConditions.put("light_rain_late", "rain");
        textConditions.put("rain", "rain");
        textConditions.put("numerous_showers", "rain");
        textConditions.put("showery", "rain");
        textConditions.put("showers_early", "rain");
        textConditions.put("rain_early", "rain");
        textConditions.put("showers_late", "rain");
        textConditions.put("rain_late", "rain");
        textConditions.put("snow", "snow");
        textConditions.put("moderate_snow", "snow");
        textConditions.put("snow_early", "snow");
        textConditions.put("snow_late", "snow");
        textConditions.put("heavy_snow", "snow");
        textConditions.put("heavy_snow_early", "snow");
        textConditions.put("heavy_snow_late", "snow");
        textConditions.put("tornado", "tornado");
        textConditions.put("tropical_storm", "thunderstorm");
        textConditions.put("hurricane", "thunderstorm");
        textConditions.put("sandstorm", "thunderstorm");
        textConditions.put("duststorm", "thunderstorm");
        textConditions.put("snowstorm", "snow");
        textConditions.put("blizzard", "snow");
        textConditions.put("night_thunderstorms", "thunderstorm");
        textConditions.put("severe_tstorms", "thunderstorm");
        textConditions.put("night_severe_tstorms", "thunderstorm");

        iconCodeSuffixes.put("01d", "clear-day");
        // Keys are two digits followed by d or n, and the letter picks the day or night form:
        // "10d" gives rain and "10n" gives rain-night. Digits not listed, such as "05d", are
        // absent and look up to null.
        iconCodeSuffixes.put("01n", "clear-night");
        iconCodeSuffixes.put("02d", "partly-cloudy-day");
        iconCodeSuffixes.put("02n", "partly-cloudy-night");
        iconCodeSuffixes.put("03d", "cloudy");
        iconCodeSuffixes.put("03n", "cloudy-night");
        iconCodeSuffixes.put("04d", "partly-cloudy-day");
        iconCodeSuffixes.put("04n", "partly-cloudy-night");
        iconCodeSuffixes.put("09d", "rain");
        iconCodeSuffixes.put("09n", "rain-night");
        iconCodeSuffixes.put("10d", "rain");
        iconCodeSuffixes.put("10n", "rain-night");
        iconCodeSuffixes.put("11d", "thunderstorm");
        iconCodeSuffixes.put("11n", "thunderstorm-night");
        iconCodeSuffixes.put("13d", "snow");
        iconCodeSuffixes.put("13n", "snow-night");
        iconCodeSuffixes.put("50d", "fog");
        iconCodeSuffixes.put("50n", "fog-night");

        dayNightCodes.put("d000", "clear-day");
        // Keys are d or n followed by three digits. d keys give day forms, and most n keys give
        // the matching night form, e.g. "n320" gives rain-night. Keys ending in 10, 20 or 30 give
        // rain, keys ending in 1 or 2 give snow, and keys ending in 40 give thunderstorm.
        dayNightCodes.put("n000", "clear-night");
        dayNightCodes.put("d100", "clear-day");
        dayNightCodes.put("n100", "clear-night");
        dayNightCodes.put("d200", "partly-cloudy-day");
        dayNightCodes.put("n200", "partly-cloudy-night");
        dayNightCodes.put("d210", "rain");
        dayNightCodes.put("n210", "rain-night");
        dayNightCodes.put("d211", "snow");
        dayNightCodes.put("n211", "snow-night");
        dayNightCodes.put("d212", "snow");
        dayNightCodes.put("n212", "snow-night");
        dayNightCodes.put("d220", "rain");
        dayNightCodes.put("n220", "rain-night");
        dayNightCodes.put("d221", "snow");
        dayNightCodes.put("n221", "snow-night");
        dayNightCodes.put("d222", "snow");
        dayNightCodes.put("n222", "snow-night");
        dayNightCodes.put("d240", "thunderstorm");
        dayNightCodes.put("n240", "thunderstorm");
        dayNightCodes.put("d300", "cloudy");
        dayNightCodes.put("n300", "cloudy-night");
        dayNightCodes.put("d310", "rain");
        dayNightCodes.put("n310", "rain-night");
        dayNightCodes.put("d311", "snow");
        dayNightCodes.put("n311", "snow-night");
        dayNightCodes.put("d312", "snow");
        dayNightCodes.put("n312", "snow-night");
        dayNightCodes.put("d320", "rain");
        dayNightCodes.put("n320", "rain-night");
        dayNightCodes.put("d321", "snow");
        dayNightCodes.put("n321", "snow-night");
        dayNightCodes.put("d322", "snow");
        dayNightCodes.put("n322", "snow-night");
        dayNightCodes.put("d340", "thunderstorm");
        dayNightCodes.put("n340", "thunderstorm-night");
        dayNightCodes.put("d400", "cloudy");
        dayNightCodes.put("n400", "cloudy-night");
        dayNightCodes.put("d410", "rain");
        dayNightCodes.put("n410", "rain-night");
        dayNightCodes.put("d411", "snow");
        dayNightCodes.put("n411", "snow-night");
        dayNightCodes.put("d412", "snow");
        dayNightCodes.put("n412", "snow-night");
        dayNightCodes.put("d420", "rain");
        dayNightCodes.put("n420", "rain-night");
        dayNightCodes.put("d421", "snow");
        dayNightCodes.put("n421", "snow-night");
        dayNightCodes.put("d422", "snow");
        dayNightCodes.put("n422", "snow-night");
        dayNightCodes.put("d430", "rain");
        dayNightCodes.put("n430", "rain-night");
        dayNightCodes.put("d431", "snow");
        dayNightCodes.put("n431", "snow-night");
        dayNightCodes.put("d432", "snow");
        dayNightCodes.put("n432", "snow-night");
        dayNightCodes.put("d440", "thunderstorm");
        dayNightCodes.put("n440", "thunderstorm-night");
        dayNightCodes.put("d500", "partly-cloudy-day");
        dayNightCodes.put("n500", "partly-cloudy-night");
        dayNightCodes.put("d600", "fog");
        dayNightCodes.put("n600", "fog-night");

        shortConditionCodes.put("blizzard", "snow");
        // Keys are lowercase words. Most keys with a trailing n give the night form of their plain
        // key's value, e.g. "tstormsn" gives thunderstorm-night. Not every n key follows that, so
        // look up the exact entry rather than deriving one form from the other by adding or
        // stripping the n.
        shortConditionCodes.put("blizzardn", "snow-night");
        shortConditionCodes.put("blowingsnow", "snow");
        shortConditionCodes.put("blowingsnown", "snow-night");
        shortConditionCodes.put("clear", "clear-day");
        shortConditionCodes.put("clearn", "cloudy-night");
        shortConditionCodes.put("clearw", "clear-day");
        shortConditionCodes.put("clearwn", "cloudy-night");
        shortConditionCodes.put("cloudy", "cloudy");
        shortConditionCodes.put("cloudyn", "cloudy-night");
        shortConditionCodes.put("cloudyw", "cloudy");
        shortConditionCodes.put("cloudywn", "cloudy-night");
        shortConditionCodes.put("cold", "clear-day");
        shortConditionCodes.put("coldn", "clear-night");
        shortConditionCodes.put("fair", "clear-day");
        shortConditionCodes.put("fairn", "clear-night");
        shortConditionCodes.put("dust", "partly-cloudy-day");
        shortConditionCodes.put("dustn", "partly-cloudy-night");
        shortConditionCodes.put("drizzle", "rain");
        shortConditionCodes.put("drizzlen", "rain-night");
        shortConditionCodes.put("fdrizzle", "rain");
        shortConditionCodes.put("fdrizzlen", "rain-night");
        shortConditionCodes.put("flurries", "cloudy");
        shortConditionCodes.put("flurriesn", "cloudy-night");
        shortConditionCodes.put("flurriesw", "cloudy");
        shortConditionCodes.put("flurrieswn", "cloudy-night");
        shortConditionCodes.put("fog", "fog");
        shortConditionCodes.put("fogn", "fog-night");
        shortConditionCodes.put("freezingrain", "rain");
        shortConditionCodes.put("freezingrainn", "rain-night");
        shortConditionCodes.put("hazy", "clear-day");
        shortConditionCodes.put("hazyn", "cloudy-night");
        shortConditionCodes.put("hot", "hot");
        shortConditionCodes.put("hotn", "hot-night");
        shortConditionCodes.put("mcloudy", "cloudy");
        shortConditionCodes.put("mcloudyn", "cloudy-night");
        shortConditionCodes.put("mcloudyr", "cloudy");
        shortConditionCodes.put("mcloudyrn", "cloudy-night");
        shortConditionCodes.put("mcloudyrw", "cloudy");
        shortConditionCodes.put("mcloudyrwn", "cloudy-night");
        shortConditionCodes.put("mcloudys", "cloudy");
        shortConditionCodes.put("mcloudysf", "cloudy");
        shortConditionCodes.put("mcloudysn", "cloudy-night");
        shortConditionCodes.put("mcloudysfw", "cloudy");
        shortConditionCodes.put("mcloudysfwn", "cloudy-night");
        shortConditionCodes.put("mcloudysw", "cloudy");
        shortConditionCodes.put("mcloudyswn", "cloudy-night");
        shortConditionCodes.put("mcloudyt", "cloudy");
        shortConditionCodes.put("mcloudytn", "cloudy-night");
        shortConditionCodes.put("mcloudytw", "cloudy");
        shortConditionCodes.put("mcloudytwn", "cloudy-night");
        shortConditionCodes.put("mcloudyw", "cloudy");
        shortConditionCodes.put("mcloudywn", "cloudy-night");
        shortConditionCodes.put("na", "");
        shortConditionCodes.put("pcloudy", "partly-cloudy-day");
        shortConditionCodes.put("pcloudyn", "partly-cloudy-night");
        shortConditionCodes.put("pcloudyr", "partly-cloudy-day");
        shortConditionCodes.put("pcloudyrn", "partly-cloudy-night");
        shortConditionCodes.put("pcloudyrw", "partly-cloudy-day");
        shortConditionCodes.put("pcloudys", "partly-cloudy-day");
        shortConditionCodes.put("pcloudysf", "partly-cloudy-day");
        shortConditionCodes.put("pcloudysfn", "partly-cloudy-night");
        shortConditionCodes.put("pcloudysfw", "partly-cloudy-day");
        shortConditionCodes.put("pcloudysfwn", "partly-cloudy-night");
        shortConditionCodes.put("pcloudyt", "partly-cloudy-day");
        shortConditionCodes.put("pcloudytn", "partly-cloudy-night");
        shortConditionCodes.put("pcloudytw", "partly-cloudy-day");
        shortConditionCodes.put("pcloudytwn", "partly-cloudy-night");
        shortConditionCodes.put("pcloudyw", "partly-cloudy-day");
        shortConditionCodes.put("pcloudywn", "partly-cloudy-night");
        shortConditionCodes.put("plcoudyrwn", "partly-cloudy-night");
        shortConditionCodes.put("rain", "rain");
        shortConditionCodes.put("rainandsnow", "rain");
        shortConditionCodes.put("rainandsnown", "rain-night");
        shortConditionCodes.put("rainn", "rain");
        shortConditionCodes.put("raintosnow", "rain");
        shortConditionCodes.put("raintosnown", "rain-night");
        shortConditionCodes.put("rainandsnow", "rain");
        shortConditionCodes.put("rainw", "rain");
        shortConditionCodes.put("showers", "rain");
        shortConditionCodes.put("showersn", "rain-night");
        shortConditionCodes.put("sleet", "rain");
        shortConditionCodes.put("sleetn", "rain-night");
        shortConditionCodes.put("sleetsnow", "rain");
        shortConditionCodes.put("sleetsnown", "rain-night");
        shortConditionCodes.put("smoke", "smoke");
        shortConditionCodes.put("smoken", "smoke-night");
        shortConditionCodes.put("snow", "snow");
        shortConditionCodes.put("snown", "snow-night");
        shortConditionCodes.put("snowshowers", "snow");
        shortConditionCodes.put("snowshowersn", "snow-night");
        shortConditionCodes.put("snowtorain", "snow");
        shortConditionCodes.put("snowtorainn", "snow-night");
        // rainandsnow and rainandsnown are put again with the same values as earlier, which leaves
        // the map unchanged.
        shortConditionCodes.put("rainandsnow", "rain");
        shortConditionCodes.put("rainandsnown", "rain-night");
        shortConditionCodes.put("sunny", "clear-day");
        shortConditionCodes.put("sunnyn", "clear-night");
        shortConditionCodes.put("sunnyw", "clear-day");
        shortConditionCodes.put("tstorm", "thunderstorm");
        shortConditionCodes.put("tstormn", "thunderstorm-night");
        shortConditionCodes.put("tstorms", "thunderstorm");
        shortConditionCodes.put("tstormsn", "thunderstorm-night");
        shortConditionCodes.put("wind", "wind");
        shortConditionCodes.put("wintrymix", "wind");
        shortConditionCodes.put("wintrymixn", "wind");

        codeLetterPrefixes.put("t01d", "thunderstorm");
        // Keys are a lowercase letter, two digits and d or n, and both endings give the same day
        // condition. The letter groups the codes: t gives thunderstorm; d, r and f give rain; s
        // gives snow, except s05, which gives sleet; a gives fog; and c gives the sky conditions
        // from clear-day to cloudy. Read by getTextForLetterCode.
        codeLetterPrefixes.put("t01n", "thunderstorm");
        codeLetterPrefixes.put("t02d", "thunderstorm");
        codeLetterPrefixes.put("t02n", "thunderstorm");
        codeLetterPrefixes.put("t03d", "thunderstorm");
        codeLetterPrefixes.put("t03n", "thunderstorm");
        codeLetterPrefixes.put("t04d", "thunderstorm");
        codeLetterPrefixes.put("t04n", "thunderstorm");
        codeLetterPrefixes.put("t05d", "thunderstorm");
        codeLetterPrefixes.put("t05n", "thunderstorm");
        codeLetterPrefixes.put("d01d", "rain");
        codeLetterPrefixes.put("d01n", "rain");
        codeLetterPrefixes.put("d02d", "rain");
        codeLetterPrefixes.put("d02n", "rain");
        codeLetterPrefixes.put("d03d", "rain");
        // The d group holds d03d and d04n but neither d03n nor d04d, so
        // getTextForLetterCode("d03n") gets null here and returns N/A.
        codeLetterPrefixes.put("d04n", "rain");
        codeLetterPrefixes.put("r01d", "rain");
        codeLetterPrefixes.put("r01n", "rain");
        codeLetterPrefixes.put("r02d", "rain");
        codeLetterPrefixes.put("r02n", "rain");
        codeLetterPrefixes.put("r03d", "rain");
        codeLetterPrefixes.put("r03n", "rain");
        codeLetterPrefixes.put("f01d", "rain");
        codeLetterPrefixes.put("f01n", "rain");
        codeLetterPrefixes.put("r04d", "rain");
        codeLetterPrefixes.put("r04n", "rain");
        codeLetterPrefixes.put("r05d", "rain");
        codeLetterPrefixes.put("r05n", "rain");
        codeLetterPrefixes.put("r06d", "rain");
        codeLetterPrefixes.put("r06n", "rain");
        codeLetterPrefixes.put("s01d", "snow");
        codeLetterPrefixes.put("s01n", "snow");
        codeLetterPrefixes.put("s02d", "snow");
        codeLetterPrefixes.put("s02n", "snow");
        codeLetterPrefixes.put("s03d", "snow");
        codeLetterPrefixes.put("s03n", "snow");
        codeLetterPrefixes.put("s04d", "snow");
        codeLetterPrefixes.put("s04n", "snow");
        codeLetterPrefixes.put("s05d", "sleet");
        codeLetterPrefixes.put("s05n", "sleet");
        codeLetterPrefixes.put("s06d", "snow");
        codeLetterPrefixes.put("s06n", "snow");
        codeLetterPrefixes.put("a01d", "fog");
        codeLetterPrefixes.put("a01n", "fog");
        codeLetterPrefixes.put("a02d", "fog");
        codeLetterPrefixes.put("a02n", "fog");
        codeLetterPrefixes.put("a03d", "fog");
        codeLetterPrefixes.put("a03n", "fog");
        codeLetterPrefixes.put("a04d", "fog");
        codeLetterPrefixes.put("a04n", "fog");
        codeLetterPrefixes.put("a05d", "fog");
        codeLetterPrefixes.put("a05n", "fog");
        codeLetterPrefixes.put("a06d", "fog");
        codeLetterPrefixes.put("a06n", "fog");
        codeLetterPrefixes.put("c01d", "clear-day");
        codeLetterPrefixes.put("c01n", "clear-day");
        codeLetterPrefixes.put("c02d", "partly-cloudy-day");
        codeLetterPrefixes.put("c02n", "partly-cloudy-day");
        codeLetterPrefixes.put("c03d", "partly-cloudy-day");
        codeLetterPrefixes.put("c03n", "partly-cloudy-day");
        codeLetterPrefixes.put("c04d", "cloudy");
        codeLetterPrefixes.put("c04n", "cloudy");

        skyCoverCodes.put("skc", "clear-day");
        // Keys are lowercase tokens, some joined by underscores. Every wind_ key gives wind
        // whatever cover follows it, so "wind_ovc" gives wind while "ovc" gives cloudy. Values are
        // day forms plus hot, cold, smoke and tornado, all of which are keys of the icon tables.
        skyCoverCodes.put("few", "clear-day");
        skyCoverCodes.put("sct", "partly-cloudy-day");
        skyCoverCodes.put("bkn", "cloudy");
        skyCoverCodes.put("ovc", "cloudy");
        skyCoverCodes.put("wind_skc", "wind");
        skyCoverCodes.put("wind_few", "wind");
        skyCoverCodes.put("wind_sct", "wind");
        skyCoverCodes.put("wind_bkn", "wind");
        skyCoverCodes.put("wind_ovc", "wind");
        skyCoverCodes.put("snow", "snow");
        skyCoverCodes.put("rain_snow", "rain");
        skyCoverCodes.put("rain_sleet", "sleet");
        skyCoverCodes.put("snow_sleet", "snow");
        skyCoverCodes.put("fzra", "hail");
        skyCoverCodes.put("rain_fzra", "hail");
        skyCoverCodes.put("snow_fzra", "snow");
        skyCoverCodes.put("sleet", "sleet");
        skyCoverCodes.put("rain", "rain");
        skyCoverCodes.put("rain_showers", "rain");
        skyCoverCodes.put("rain_showers_hi", "rain");
        skyCoverCodes.put("tsra", "thunderstorm");
        skyCoverCodes.put("tsra_sct", "thunderstorm");
        skyCoverCodes.put("tsra_hi", "thunderstorm");
        skyCoverCodes.put("tornado", "tornado");
        skyCoverCodes.put("hurricane", "tornado");
        skyCoverCodes.put("tropical_storm", "thunderstorm");
        skyCoverCodes.put("dust", "fog");
        skyCoverCodes.put("smoke", "smoke");
        skyCoverCodes.put("haze", "fog");
        skyCoverCodes.put("hot", "hot");
        skyCoverCodes.put("cold", "cold");
        skyCoverCodes.put("blizzard", "fog");
        skyCoverCodes.put("fog", "fog");

        compactCodes.put("hot", "hot");
        // Keys are short lowercase tokens, most with an n-prefixed twin that gives the night form:
        // "sct" gives partly-cloudy-day and "nsct" gives partly-cloudy-night. Some twins keep the
        // day value, such as "nwind" and "nto", and some tokens such as "pcloudy", "tcu" and "ra1"
        // have no twin.
        compactCodes.put("nhot", "hot-night");
        compactCodes.put("skc", "clear-day");
        compactCodes.put("nskc", "clear-night");
        compactCodes.put("bkn", "partly-cloudy-day");
        compactCodes.put("nbkn", "partly-cloudy-night");
        compactCodes.put("blizzard", "fog");
        compactCodes.put("nblizzard", "fog-night");
        compactCodes.put("bg", "fog");
        compactCodes.put("nbg", "fog-night");
        compactCodes.put("fg", "fog");
        compactCodes.put("nfg", "fog-night");
        compactCodes.put("du", "fog");
        compactCodes.put("ndu", "fog-night");
        compactCodes.put("few", "clear-day");
        compactCodes.put("nfew", "clear-night");
        compactCodes.put("fu", "cloudy");
        compactCodes.put("nfu", "cloudy-night");
        compactCodes.put("pcloudy", "cloudy");
        compactCodes.put("tcu", "cloudy");
        compactCodes.put("fzra", "snow");
        compactCodes.put("nfzra", "snow-night");
        compactCodes.put("shwrs", "rain");
        compactCodes.put("nshwrs", "rain-night");
        compactCodes.put("tsra", "thunderstorm");
        compactCodes.put("ntsra", "thunderstorm-night");
        compactCodes.put("ip", "hail");
        compactCodes.put("nip", "hail");
        compactCodes.put("ra", "rain");
        compactCodes.put("ra1", "rain");
        compactCodes.put("nra", "rain-night");
        compactCodes.put("raip", "hail");
        compactCodes.put("nraip", "hail-night");
        compactCodes.put("mix", "snow");
        compactCodes.put("nmix", "snow-night");
        compactCodes.put("ovc", "cloudy");
        compactCodes.put("novc", "cloudy-night");
        compactCodes.put("rasn", "sleet");
        compactCodes.put("nrasn", "sleet-night");
        compactCodes.put("sct", "partly-cloudy-day");
        compactCodes.put("nsct", "partly-cloudy-night");
        compactCodes.put("scttsra", "thunderstorm");
        compactCodes.put("nscttsra", "thunderstorm-night");
        compactCodes.put("shra", "rain");
        compactCodes.put("nshra", "rain-night");
        compactCodes.put("rafzra", "rain");
        compactCodes.put("nrafzra", "rain-night");
        compactCodes.put("sn", "snow");
        compactCodes.put("nsn", "snow-night");
        compactCodes.put("to", "tornado");
        compactCodes.put("nto", "tornado");
        compactCodes.put("wind", "wind");
        compactCodes.put("nwind", "wind");
        compactCodes.put("sctfg", "fog");
        compactCodes.put("nsctfg", "fog-night");
        compactCodes.put("hishwrs", "rain");
        compactCodes.put("nhishwrs", "rain-night");
        compactCodes.put("hinshwrs", "rain-night");
        compactCodes.put("tropstormnoh", "thunderstorm");
        compactCodes.put("ntropstormnoh", "thunderstorm-night");
        compactCodes.put("hitsra", "thunderstorm");
        compactCodes.put("nhitsra", "thunderstorm-night");
        compactCodes.put("hintsra", "thunderstorm-night");
        compactCodes.put("fzrara", "sleet");
        compactCodes.put("nfzrara", "sleet-night");
        compactCodes.put("svrtsra", "tornado");
        compactCodes.put("nsvrtsra", "tornado-night");
        compactCodes.put("dust", "fog");
        compactCodes.put("ndust", "fog-night");
        compactCodes.put("mist", "fog");
        compactCodes.put("nmist", "fog-night");
        compactCodes.put("br", "fog");
        compactCodes.put("nbr", "fog-night");
        compactCodes.put("smoke", "smoke");
        compactCodes.put("nsmoke", "smoke-night");
        compactCodes.put("hazy", "fog");
        compactCodes.put("nhazy", "fog-night");
        compactCodes.put("hz", "fog");
        compactCodes.put("nhz", "fog-night");
        compactCodes.put("cold", "clear-day");
        compactCodes.put("ncold", "clear-night");

        numericCodeNamesB.put("1", "clear-day");
        // Dense keys "1" to "27", all mapping to day forms. For example, "13" and "14" give sleet,
        // "21" gives thunderstorm, and "25" to "27" give snow.
        numericCodeNamesB.put("2", "clear-day");
        numericCodeNamesB.put("3", "partly-cloudy-day");
        numericCodeNamesB.put("4", "partly-cloudy-day");
        numericCodeNamesB.put("5", "cloudy");
        numericCodeNamesB.put("6", "cloudy");
        numericCodeNamesB.put("7", "fog");
        numericCodeNamesB.put("8", "rain");
        numericCodeNamesB.put("9", "rain");
        numericCodeNamesB.put("10", "rain");
        numericCodeNamesB.put("11", "thunderstorm");
        numericCodeNamesB.put("12", "rain");
        numericCodeNamesB.put("13", "sleet");
        numericCodeNamesB.put("14", "sleet");
        numericCodeNamesB.put("15", "snow");
        numericCodeNamesB.put("16", "snow");
        numericCodeNamesB.put("17", "snow");
        numericCodeNamesB.put("18", "rain");
        numericCodeNamesB.put("19", "rain");
        numericCodeNamesB.put("20", "rain");
        numericCodeNamesB.put("21", "thunderstorm");
        numericCodeNamesB.put("22", "sleet");
        numericCodeNamesB.put("23", "sleet");
        numericCodeNamesB.put("24", "sleet");
        numericCodeNamesB.put("25", "snow");
        numericCodeNamesB.put("26", "snow");
        numericCodeNamesB.put("27", "snow");

        twoDigitCodes.put("00", "clear-day");
        // Keys are zero-padded two-digit strings from "00" to "48", so a caller must pad before
        // the lookup: "07" gives snow, while "7" misses and gives null. The table has no night
        // forms.
        twoDigitCodes.put("01", "clear-day");
        twoDigitCodes.put("02", "partly-cloudy-day");
        twoDigitCodes.put("03", "partly-cloudy-day");
        twoDigitCodes.put("04", "cloudy");
        twoDigitCodes.put("05", "cloudy");
        twoDigitCodes.put("06", "rain");
        twoDigitCodes.put("07", "snow");
        twoDigitCodes.put("08", "snow");
        twoDigitCodes.put("09", "thunderstorm");
        twoDigitCodes.put("10", "cloudy");
        twoDigitCodes.put("11", "rain");
        twoDigitCodes.put("12", "rain");
        twoDigitCodes.put("13", "rain");
        twoDigitCodes.put("14", "rain");
        twoDigitCodes.put("15", "snow");
        twoDigitCodes.put("16", "snow");
        twoDigitCodes.put("17", "snow");
        twoDigitCodes.put("18", "snow");
        twoDigitCodes.put("19", "thunderstorm");
        twoDigitCodes.put("20", "fog");
        twoDigitCodes.put("21", "fog");
        twoDigitCodes.put("22", "partly-cloudy-day");
        twoDigitCodes.put("23", "fog");
        twoDigitCodes.put("24", "fog");
        twoDigitCodes.put("25", "snow");
        twoDigitCodes.put("26", "snow");
        twoDigitCodes.put("27", "rain");
        twoDigitCodes.put("28", "rain");
        twoDigitCodes.put("29", "clear-day");
        twoDigitCodes.put("30", "clear-day");
        twoDigitCodes.put("31", "clear-day");
        twoDigitCodes.put("32", "partly-cloudy-day");
        twoDigitCodes.put("33", "partly-cloudy-day");
        twoDigitCodes.put("34", "cloudy");
        twoDigitCodes.put("35", "cloudy");
        twoDigitCodes.put("36", "rain");
        twoDigitCodes.put("37", "snow");
        twoDigitCodes.put("38", "snow");
        twoDigitCodes.put("39", "thunderstorm");
        twoDigitCodes.put("40", "snow");
        twoDigitCodes.put("41", "tornado");
        twoDigitCodes.put("42", "tornado");
        twoDigitCodes.put("43", "wind");
        twoDigitCodes.put("44", "");
        twoDigitCodes.put("45", "wind");
        twoDigitCodes.put("46", "thunderstorm");
        twoDigitCodes.put("47", "thunderstorm");
        twoDigitCodes.put("48", "tornado");

        snakeCaseNames.put("sunny", "clear-day");
        // Lowercase words, some joined by underscores. "windy" gives wind, "cyclone" gives
        // tornado, "storm" gives thunderstorm, and "shower", "light_shower" and "heavy_shower" all
        // give rain. The table has no night forms.
        snakeCaseNames.put("clear", "clear-day");
        snakeCaseNames.put("mostly_sunny", "partly-cloudy-day");
        snakeCaseNames.put("partly_cloudy", "partly-cloudy-day");
        snakeCaseNames.put("cloudy", "cloudy");
        snakeCaseNames.put("hazy", "cloudy");
        snakeCaseNames.put("light_rain", "rain");
        snakeCaseNames.put("light_shower", "rain");
        snakeCaseNames.put("windy", "wind");
        snakeCaseNames.put("fog", "fog");
        snakeCaseNames.put("shower", "rain");
        snakeCaseNames.put("rain", "rain");
        snakeCaseNames.put("heavy_shower", "rain");
        snakeCaseNames.put("dusty", "fog");
        snakeCaseNames.put("frost", "");
        snakeCaseNames.put("snow", "snow");
        snakeCaseNames.put("storm", "thunderstorm");
        snakeCaseNames.put("cyclone", "tornado");

        prefixedCodes.put("p1j", "clear-day");
        // Keys are p, a number from 1 to 29, and j or n. For every number, j gives the day form
        // and n the night form of the same condition, e.g. "p16j" gives thunderstorm and "p16n"
        // gives thunderstorm-night.
        prefixedCodes.put("p1n", "clear-night");
        prefixedCodes.put("p2j", "partly-cloudy-day");
        prefixedCodes.put("p2n", "partly-cloudy-night");
        prefixedCodes.put("p3j", "cloudy");
        prefixedCodes.put("p3n", "cloudy-night");
        prefixedCodes.put("p4j", "fog");
        prefixedCodes.put("p4n", "fog-night");
        prefixedCodes.put("p5j", "fog");
        prefixedCodes.put("p5n", "fog-night");
        prefixedCodes.put("p6j", "fog");
        prefixedCodes.put("p6n", "fog-night");
        prefixedCodes.put("p7j", "fog");
        prefixedCodes.put("p7n", "fog-night");
        prefixedCodes.put("p8j", "fog");
        prefixedCodes.put("p8n", "fog-night");
        prefixedCodes.put("p9j", "rain");
        prefixedCodes.put("p9n", "rain-night");
        prefixedCodes.put("p10j", "rain");
        prefixedCodes.put("p10n", "rain-night");
        prefixedCodes.put("p11j", "rain");
        prefixedCodes.put("p11n", "rain-night");
        prefixedCodes.put("p12j", "rain");
        prefixedCodes.put("p12n", "rain-night");
        prefixedCodes.put("p13j", "rain");
        prefixedCodes.put("p13n", "rain-night");
        prefixedCodes.put("p14j", "rain");
        prefixedCodes.put("p14n", "rain-night");
        prefixedCodes.put("p15j", "rain");
        prefixedCodes.put("p15n", "rain-night");
        prefixedCodes.put("p16j", "thunderstorm");
        prefixedCodes.put("p16n", "thunderstorm-night");
        prefixedCodes.put("p17j", "snow");
        prefixedCodes.put("p17n", "snow-night");
        prefixedCodes.put("p18j", "snow");
        prefixedCodes.put("p18n", "snow-night");
        prefixedCodes.put("p19j", "sleet");
        prefixedCodes.put("p19n", "sleet-night");
        prefixedCodes.put("p20j", "sleet");
        prefixedCodes.put("p20n", "sleet-night");
        prefixedCodes.put("p21j", "snow");
        prefixedCodes.put("p21n", "snow-night");
        prefixedCodes.put("p22j", "snow");
        prefixedCodes.put("p22n", "snow-night");
        prefixedCodes.put("p23j", "snow");
        prefixedCodes.put("p23n", "snow-night");
        prefixedCodes.put("p24j", "thunderstorm");
        prefixedCodes.put("p24n", "thunderstorm-night");
        prefixedCodes.put("p25j", "thunderstorm");
        prefixedCodes.put("p25n", "thunderstorm-night");
        prefixedCodes.put("p26j", "thunderstorm");
        prefixedCodes.put("p26n", "thunderstorm-night");
        prefixedCodes.put("p27j", "thunderstorm");
        prefixedCodes.put("p27n", "thunderstorm-night");
        prefixedCodes.put("p28j", "thunderstorm");
        prefixedCodes.put("p28n", "thunderstorm-night");
        prefixedCodes.put("p29j", "thunderstorm");
        prefixedCodes.put("p29n", "thunderstorm-night");

        shortNumericCodes.put("1", "clear-day");
        // Dense keys "1" to "40", day forms only. The numbers fall into runs: 7 to 17 give rain,
        // 18 to 25 snow, and 26 to 38 sleet, followed by 39 for thunderstorm and 40 for fog.
        shortNumericCodes.put("2", "partly-cloudy-day");
        shortNumericCodes.put("3", "partly-cloudy-day");
        shortNumericCodes.put("4", "cloudy");
        shortNumericCodes.put("5", "partly-cloudy-day");
        shortNumericCodes.put("6", "partly-cloudy-day");
        shortNumericCodes.put("7", "rain");
        shortNumericCodes.put("8", "rain");
        shortNumericCodes.put("9", "rain");
        shortNumericCodes.put("10", "rain");
        shortNumericCodes.put("11", "rain");
        shortNumericCodes.put("12", "rain");
        shortNumericCodes.put("13", "rain");
        shortNumericCodes.put("14", "rain");
        shortNumericCodes.put("15", "rain");
        shortNumericCodes.put("16", "rain");
        shortNumericCodes.put("17", "rain");
        shortNumericCodes.put("18", "snow");
        shortNumericCodes.put("19", "snow");
        shortNumericCodes.put("20", "snow");
        shortNumericCodes.put("21", "snow");
        shortNumericCodes.put("22", "snow");
        shortNumericCodes.put("23", "snow");
        shortNumericCodes.put("24", "snow");
        shortNumericCodes.put("25", "snow");
        shortNumericCodes.put("26", "sleet");
        shortNumericCodes.put("27", "sleet");
        shortNumericCodes.put("28", "sleet");
        shortNumericCodes.put("29", "sleet");
        shortNumericCodes.put("30", "sleet");
        shortNumericCodes.put("31", "sleet");
        shortNumericCodes.put("32", "sleet");
        shortNumericCodes.put("33", "sleet");
        shortNumericCodes.put("34", "sleet");
        shortNumericCodes.put("35", "sleet");
        shortNumericCodes.put("36", "sleet");
        shortNumericCodes.put("37", "sleet");
        shortNumericCodes.put("38", "sleet");
        shortNumericCodes.put("39", "thunderstorm");
        shortNumericCodes.put("40", "fog");

        suffixedNumericCodes.put("11", "clear-day");
        // Each number appears plain and with an n suffix, and both map to the same day condition,
        // so the suffix does not select a night form here: "23n" gives rain, just as "23" does.
        // Numbers run in tens-groups such as 11 to 17, 23 to 26 and 81 to 83, with gaps between.
        suffixedNumericCodes.put("11n", "clear-day");
        suffixedNumericCodes.put("12", "partly-cloudy-day");
        suffixedNumericCodes.put("12n", "partly-cloudy-day");
        suffixedNumericCodes.put("13", "partly-cloudy-day");
        suffixedNumericCodes.put("13n", "partly-cloudy-day");
        suffixedNumericCodes.put("14", "partly-cloudy-day");
        suffixedNumericCodes.put("14n", "partly-cloudy-day");
        suffixedNumericCodes.put("15", "cloudy");
        suffixedNumericCodes.put("15n", "cloudy");
        suffixedNumericCodes.put("16", "cloudy");
        suffixedNumericCodes.put("16n", "cloudy");
        suffixedNumericCodes.put("17", "partly-cloudy-day");
        suffixedNumericCodes.put("17n", "partly-cloudy-day");
        suffixedNumericCodes.put("23", "rain");
        suffixedNumericCodes.put("23n", "rain");
        suffixedNumericCodes.put("24", "rain");
        suffixedNumericCodes.put("24n", "rain");
        suffixedNumericCodes.put("25", "rain");
        suffixedNumericCodes.put("25n", "rain");
        suffixedNumericCodes.put("26", "rain");
        suffixedNumericCodes.put("26n", "rain");
        suffixedNumericCodes.put("33", "snow");
        suffixedNumericCodes.put("33n", "snow");
        suffixedNumericCodes.put("34", "snow");
        suffixedNumericCodes.put("34n", "snow");
        suffixedNumericCodes.put("35", "snow");
        suffixedNumericCodes.put("35n", "snow");
        suffixedNumericCodes.put("36", "snow");
        suffixedNumericCodes.put("36n", "snow");
        suffixedNumericCodes.put("43", "rain");
        suffixedNumericCodes.put("43n", "rain");
        suffixedNumericCodes.put("44", "rain");
        suffixedNumericCodes.put("44n", "rain");
        suffixedNumericCodes.put("45", "rain");
        suffixedNumericCodes.put("45n", "rain");
        suffixedNumericCodes.put("46", "rain");
        suffixedNumericCodes.put("46n", "rain");
        suffixedNumericCodes.put("51", "thunderstorm");
        suffixedNumericCodes.put("51n", "thunderstorm");
        suffixedNumericCodes.put("52", "thunderstorm");
        suffixedNumericCodes.put("52n", "thunderstorm");
        suffixedNumericCodes.put("53", "thunderstorm");
        suffixedNumericCodes.put("53n", "thunderstorm");
        suffixedNumericCodes.put("54", "thunderstorm");
        suffixedNumericCodes.put("54n", "thunderstorm");
        suffixedNumericCodes.put("61", "thunderstorm");
        suffixedNumericCodes.put("61n", "thunderstorm");
        suffixedNumericCodes.put("62", "thunderstorm");
        suffixedNumericCodes.put("62n", "thunderstorm");
        suffixedNumericCodes.put("63", "thunderstorm");
        suffixedNumericCodes.put("63n", "thunderstorm");
        suffixedNumericCodes.put("64", "thunderstorm");
        suffixedNumericCodes.put("64n", "thunderstorm");
        suffixedNumericCodes.put("71", "snow");
        suffixedNumericCodes.put("71n", "snow");
        suffixedNumericCodes.put("72", "snow");
        suffixedNumericCodes.put("72n", "snow");
        suffixedNumericCodes.put("73", "snow");
        suffixedNumericCodes.put("73n", "snow");
        suffixedNumericCodes.put("74", "snow");
        suffixedNumericCodes.put("74n", "snow");
        suffixedNumericCodes.put("81", "fog");
        suffixedNumericCodes.put("81n", "fog");
        suffixedNumericCodes.put("82", "fog");
        suffixedNumericCodes.put("82n", "fog");
        suffixedNumericCodes.put("83", "fog");
        suffixedNumericCodes.put("83n", "fog");

        dayNightNumericCodes.put("1", "clear-day");
        // Night keys are the day key plus 100 and give the night form of the same condition: "63"
        // gives rain and "163" gives rain-night. Codes between the listed ones, such as "64" or
        // "164", are absent. Any key added to one half needs its partner added to the other half
        // to keep the pairing.
        dayNightNumericCodes.put("2", "partly-cloudy-day");
        dayNightNumericCodes.put("3", "cloudy");
        dayNightNumericCodes.put("38", "snow");
        dayNightNumericCodes.put("45", "fog");
        dayNightNumericCodes.put("60", "rain");
        dayNightNumericCodes.put("63", "rain");
        dayNightNumericCodes.put("68", "sleet");
        dayNightNumericCodes.put("69", "sleet");
        dayNightNumericCodes.put("70", "snow");
        dayNightNumericCodes.put("73", "snow");
        dayNightNumericCodes.put("80", "rain");
        dayNightNumericCodes.put("81", "rain");
        dayNightNumericCodes.put("83", "sleet");
        dayNightNumericCodes.put("84", "sleet");
        dayNightNumericCodes.put("85", "snow");
        dayNightNumericCodes.put("86", "snow");
        dayNightNumericCodes.put("95", "thunderstorm");
        dayNightNumericCodes.put("101", "clear-night");
        dayNightNumericCodes.put("102", "partly-cloudy-night");
        dayNightNumericCodes.put("103", "cloudy-night");
        dayNightNumericCodes.put("138", "snow-night");
        dayNightNumericCodes.put("145", "fog-night");
        dayNightNumericCodes.put("160", "rain-night");
        dayNightNumericCodes.put("163", "rain-night");
        dayNightNumericCodes.put("168", "sleet-night");
        dayNightNumericCodes.put("169", "sleet-night");
        dayNightNumericCodes.put("170", "snow-night");
        dayNightNumericCodes.put("173", "snow-night");
        dayNightNumericCodes.put("180", "rain-night");
        dayNightNumericCodes.put("181", "rain-night");
        dayNightNumericCodes.put("183", "sleet-night");
        dayNightNumericCodes.put("184", "sleet-night");
        dayNightNumericCodes.put("185", "snow-night");
        dayNightNumericCodes.put("186", "snow-night");
        dayNightNumericCodes.put("195", "thunderstorm-night");

        numericCodeNames.put("1", "clear-day");
        // Keys cover 1 to 15, 20 to 34 and 40 to 50, with day forms only; the same numbers then
        // repeat from 101 with 100 added.
        numericCodeNames.put("2", "partly-cloudy-day");
        numericCodeNames.put("3", "partly-cloudy-day");
        numericCodeNames.put("4", "cloudy");
        numericCodeNames.put("5", "rain");
        numericCodeNames.put("6", "rain");
        numericCodeNames.put("7", "sleet");
        numericCodeNames.put("8", "snow");
        numericCodeNames.put("9", "rain");
        numericCodeNames.put("10", "rain");
        numericCodeNames.put("11", "thunderstorm");
        numericCodeNames.put("12", "sleet");
        numericCodeNames.put("13", "snow");
        numericCodeNames.put("14", "snow");
        numericCodeNames.put("15", "fog");
        numericCodeNames.put("20", "sleet");
        numericCodeNames.put("21", "snow");
        numericCodeNames.put("22", "rain");
        numericCodeNames.put("23", "sleet");
        numericCodeNames.put("24", "rain");
        numericCodeNames.put("25", "rain");
        numericCodeNames.put("26", "sleet");
        numericCodeNames.put("27", "sleet");
        numericCodeNames.put("28", "snow");
        numericCodeNames.put("29", "snow");
        numericCodeNames.put("30", "thunderstorm");
        numericCodeNames.put("31", "sleet");
        numericCodeNames.put("32", "thunderstorm");
        numericCodeNames.put("33", "snow");
        numericCodeNames.put("34", "snow");
        numericCodeNames.put("40", "rain");
        numericCodeNames.put("41", "rain");
        numericCodeNames.put("42", "sleet");
        numericCodeNames.put("43", "sleet");
        numericCodeNames.put("44", "snow");
        numericCodeNames.put("45", "snow");
        numericCodeNames.put("46", "rain");
        numericCodeNames.put("47", "sleet");
        numericCodeNames.put("48", "sleet");
        numericCodeNames.put("49", "snow");
        numericCodeNames.put("50", "snow");
        // The plus-100 keys map to the same day value as the key 100 below, not to a night form,
        // so "111" gives thunderstorm just as "11" does. This differs from dayNightNumericCodes
        // and offsetNightCodes, where the offset does select night.
        numericCodeNames.put("101", "clear-day");
        numericCodeNames.put("102", "partly-cloudy-day");
        numericCodeNames.put("103", "partly-cloudy-day");
        numericCodeNames.put("104", "cloudy");
        numericCodeNames.put("105", "rain");
        numericCodeNames.put("106", "rain");
        numericCodeNames.put("107", "sleet");
        numericCodeNames.put("108", "snow");
        numericCodeNames.put("109", "rain");
        numericCodeNames.put("110", "rain");
        numericCodeNames.put("111", "thunderstorm");
        numericCodeNames.put("112", "sleet");
        numericCodeNames.put("113", "snow");
        numericCodeNames.put("114", "snow");
        numericCodeNames.put("115", "fog");
        numericCodeNames.put("120", "sleet");
        numericCodeNames.put("121", "snow");
        numericCodeNames.put("122", "rain");
        numericCodeNames.put("123", "sleet");
        numericCodeNames.put("124", "rain");
        numericCodeNames.put("125", "rain");
        numericCodeNames.put("126", "sleet");
        numericCodeNames.put("127", "sleet");
        numericCodeNames.put("128", "snow");
        numericCodeNames.put("129", "snow");
        numericCodeNames.put("130", "thunderstorm");
        numericCodeNames.put("131", "sleet");
        numericCodeNames.put("132", "thunderstorm");
        numericCodeNames.put("133", "snow");
        numericCodeNames.put("134", "snow");
        numericCodeNames.put("140", "rain");
        numericCodeNames.put("141", "rain");
        numericCodeNames.put("142", "sleet");
        numericCodeNames.put("143", "sleet");
        numericCodeNames.put("144", "snow");
        numericCodeNames.put("145", "snow");
        numericCodeNames.put("146", "rain");
        numericCodeNames.put("147", "sleet");
        numericCodeNames.put("148", "sleet");
        numericCodeNames.put("149", "snow");
        numericCodeNames.put("150", "snow");

        groupedNumericCodes.put("1", "clear-day");
        // After "1" to "3", which give clear-day, partly-cloudy-day and cloudy, the tens digit
        // picks the condition: 2x and 3x give rain, 4x and 5x snow, 6x thunderstorm, 7x sleet, 8x
        // hail and 9x fog. Example: "83" gives hail. Ones digits beyond those listed, such as
        // "24", are absent.
        groupedNumericCodes.put("2", "partly-cloudy-day");
        groupedNumericCodes.put("3", "cloudy");
        groupedNumericCodes.put("21", "rain");
        groupedNumericCodes.put("22", "rain");
        groupedNumericCodes.put("23", "rain");
        groupedNumericCodes.put("31", "rain");
        groupedNumericCodes.put("32", "rain");
        groupedNumericCodes.put("33", "rain");
        groupedNumericCodes.put("41", "snow");
        groupedNumericCodes.put("42", "snow");
        groupedNumericCodes.put("43", "snow");
        groupedNumericCodes.put("51", "snow");
        groupedNumericCodes.put("52", "snow");
        groupedNumericCodes.put("53", "snow");
        groupedNumericCodes.put("61", "thunderstorm");
        groupedNumericCodes.put("62", "thunderstorm");
        groupedNumericCodes.put("63", "thunderstorm");
        groupedNumericCodes.put("64", "thunderstorm");
        groupedNumericCodes.put("71", "sleet");
        groupedNumericCodes.put("72", "sleet");
        groupedNumericCodes.put("73", "sleet");
        groupedNumericCodes.put("81", "hail");
        groupedNumericCodes.put("82", "hail");
        groupedNumericCodes.put("83", "hail");
        groupedNumericCodes.put("91", "fog");
        groupedNumericCodes.put("92", "fog");

        wmoCodes.put("0", "clear-day");
        // Day forms only, keyed by numbers from "0" to "99" with gaps. Its key set matches
        // numericCodeStringIds, so every code that resolves to an icon here also has text through
        // getTextForWmoCode. Keep the two tables in step when adding codes.
        wmoCodes.put("1", "clear-day");
        wmoCodes.put("2", "partly-cloudy-day");
        wmoCodes.put("3", "cloudy");
        wmoCodes.put("45", "fog");
        wmoCodes.put("48", "fog");
        wmoCodes.put("51", "rain");
        wmoCodes.put("53", "rain");
        wmoCodes.put("55", "rain");
        wmoCodes.put("56", "rain");
        wmoCodes.put("57", "rain");
        wmoCodes.put("61", "rain");
        wmoCodes.put("63", "rain");
        wmoCodes.put("65", "rain");
        wmoCodes.put("66", "rain");
        wmoCodes.put("67", "rain");
        wmoCodes.put("71", "snow");
        wmoCodes.put("73", "snow");
        wmoCodes.put("75", "snow");
        wmoCodes.put("77", "snow");
        wmoCodes.put("80", "rain");
        wmoCodes.put("81", "rain");
        wmoCodes.put("82", "rain");
        wmoCodes.put("85", "snow");
        wmoCodes.put("86", "snow");
        wmoCodes.put("95", "thunderstorm");
        wmoCodes.put("96", "thunderstorm");
        wmoCodes.put("99", "thunderstorm");

        numericCodeStringIds.put("0", R.string.clear);
        // Maps raw codes straight to string resources for getTextForWmoCode, at a finer grain than
        // wmoCodes. "1" gives R.string.mainly_clear where wmoCodes gives clear-day, and "61", "63"
        // and "65" give light_rain, rain and heavy_rain where wmoCodes gives rain for all three.
        numericCodeStringIds.put("1", R.string.mainly_clear);
        numericCodeStringIds.put("2", R.string.partly_cloudy);
        numericCodeStringIds.put("3", R.string.cloudy);
        numericCodeStringIds.put("45", R.string.fog);
        numericCodeStringIds.put("48", R.string.fog);
        numericCodeStringIds.put("51", R.string.rain);
        numericCodeStringIds.put("53", R.string.rain);
        numericCodeStringIds.put("55", R.string.rain);
        numericCodeStringIds.put("56", R.string.rain);
        numericCodeStringIds.put("57", R.string.rain);
        numericCodeStringIds.put("61", R.string.light_rain);
        numericCodeStringIds.put("63", R.string.rain);
        numericCodeStringIds.put("65", R.string.heavy_rain);
        numericCodeStringIds.put("66", R.string.rain);
        numericCodeStringIds.put("67", R.string.rain);
        numericCodeStringIds.put("71", R.string.snow);
        numericCodeStringIds.put("73", R.string.snow);
        numericCodeStringIds.put("75", R.string.heavy_snow);
        numericCodeStringIds.put("77", R.string.snow);
        numericCodeStringIds.put("80", R.string.rain_showers);
        numericCodeStringIds.put("81", R.string.rain_showers);
        numericCodeStringIds.put("82", R.string.heavy_rain);
        numericCodeStringIds.put("85", R.string.snow);
        numericCodeStringIds.put("86", R.string.snow);
        numericCodeStringIds.put("95", R.string.thunderstorm);
        numericCodeStringIds.put("96", R.string.thunderstorm);
        numericCodeStringIds.put("99", R.string.thunderstorm);

        offsetNightCodes.put("1", "clear-day");
        // "1" to "35" give day forms, and "101" to "135" repeat them with 100 added and give the
        // night form: "12" gives thunderstorm and "112" gives thunderstorm-night. Each key from
        // 101 holds the night form of the key 100 below it, and any addition to either half must
        // keep that pairing.
        offsetNightCodes.put("2", "clear-day");
        offsetNightCodes.put("3", "partly-cloudy-day");
        offsetNightCodes.put("4", "partly-cloudy-day");
        offsetNightCodes.put("5", "cloudy");
        offsetNightCodes.put("6", "rain");
        offsetNightCodes.put("7", "sleet");
        offsetNightCodes.put("8", "snow");
        offsetNightCodes.put("9", "rain");
        offsetNightCodes.put("10", "sleet");
        offsetNightCodes.put("11", "snow");
        offsetNightCodes.put("12", "thunderstorm");
        offsetNightCodes.put("13", "thunderstorm");
        offsetNightCodes.put("14", "rain");
        offsetNightCodes.put("15", "sleet");
        offsetNightCodes.put("16", "snow");
        offsetNightCodes.put("17", "rain");
        offsetNightCodes.put("18", "sleet");
        offsetNightCodes.put("19", "snow");
        offsetNightCodes.put("20", "rain");
        offsetNightCodes.put("21", "sleet");
        offsetNightCodes.put("22", "snow");
        offsetNightCodes.put("23", "thunderstorm");
        offsetNightCodes.put("24", "thunderstorm");
        offsetNightCodes.put("25", "thunderstorm");
        offsetNightCodes.put("26", "fog");
        offsetNightCodes.put("27", "fog");
        offsetNightCodes.put("28", "fog");
        offsetNightCodes.put("29", "rain");
        offsetNightCodes.put("30", "snow");
        offsetNightCodes.put("31", "sleet");
        offsetNightCodes.put("32", "rain");
        offsetNightCodes.put("33", "rain");
        offsetNightCodes.put("34", "snow");
        offsetNightCodes.put("35", "cloudy");
        offsetNightCodes.put("101", "clear-night");
        offsetNightCodes.put("102", "clear-night");
        offsetNightCodes.put("103", "partly-cloudy-night");
        offsetNightCodes.put("104", "partly-cloudy-night");
        offsetNightCodes.put("105", "cloudy-night");
        offsetNightCodes.put("106", "rain-night");
        offsetNightCodes.put("107", "sleet-night");
        offsetNightCodes.put("108", "snow-night");
        offsetNightCodes.put("109", "rain-night");
        offsetNightCodes.put("110", "sleet-night");
        offsetNightCodes.put("111", "snow-night");
        offsetNightCodes.put("112", "thunderstorm-night");
        offsetNightCodes.put("113", "thunderstorm-night");
        offsetNightCodes.put("114", "rain-night");
        offsetNightCodes.put("115", "sleet-night");
        offsetNightCodes.put("116", "snow-night");
        offsetNightCodes.put("117", "rain-night");
        offsetNightCodes.put("118", "sleet-night");
        offsetNightCodes.put("119", "snow-night");
        offsetNightCodes.put("120", "rain-night");
        offsetNightCodes.put("121", "sleet-night");
        offsetNightCodes.put("122", "snow-night");
        offsetNightCodes.put("123", "thunderstorm-night");
        offsetNightCodes.put("124", "thunderstorm-night");
        offsetNightCodes.put("125", "thunderstorm-night");
        offsetNightCodes.put("126", "fog-night");
        offsetNightCodes.put("127", "fog-night");
        offsetNightCodes.put("128", "fog-night");
        offsetNightCodes.put("129", "rain-night");
        offsetNightCodes.put("130", "snow-night");
        offsetNightCodes.put("131", "sleet-night");
        offsetNightCodes.put("132", "rain-night");
        offsetNightCodes.put("133", "rain-night");
        offsetNightCodes.put("134", "snow-night");
        offsetNightCodes.put("135", "cloudy-night");

        camelCaseNames.put("Clear", "clear-day");
        // Keys are capitalized words run together, and lookups are case-sensitive, so "clear"
        // misses where "Clear" gives clear-day. Several variants collapse together, e.g.
        // "Thunderstorm", "Thunderstorms", "SevereThunderstorms" and "TropicalStorm" all give
        // thunderstorm.
        camelCaseNames.put("Cloudy", "cloudy");
        camelCaseNames.put("Fog", "fog");
        camelCaseNames.put("Haze", "fog");
        camelCaseNames.put("MostlyClear", "clear-day");
        camelCaseNames.put("MostlyCloudy", "cloudy");
        camelCaseNames.put("PartlyCloudy", "partly-cloudy-day");
        camelCaseNames.put("ScatteredThunderstorms", "thunderstorm");
        camelCaseNames.put("Breezy", "wind");
        camelCaseNames.put("Windy", "wind");
        camelCaseNames.put("Drizzle", "rain");
        camelCaseNames.put("HeavyRain", "rain");
        camelCaseNames.put("Rain", "rain");
        camelCaseNames.put("Showers", "rain");
        camelCaseNames.put("Flurries", "snow");
        camelCaseNames.put("HeavySnow", "snow");
        camelCaseNames.put("MixedRainAndSleet", "sleet");
        camelCaseNames.put("MixedRainAndSnow", "sleet");
        camelCaseNames.put("MixedRainfall", "rain");
        camelCaseNames.put("MixedSnowAndSleet", "sleet");
        camelCaseNames.put("ScatteredShowers", "rain");
        camelCaseNames.put("ScatteredSnowShowers", "snow");
        camelCaseNames.put("Sleet", "sleet");
        camelCaseNames.put("Snow", "snow");
        camelCaseNames.put("SnowShowers", "snow");
        camelCaseNames.put("Blizzard", "snow");
        camelCaseNames.put("BlowingSnow", "snow");
        camelCaseNames.put("FreezingDrizzle", "rain");
        camelCaseNames.put("FreezingRain", "rain");
        camelCaseNames.put("Hail", "hail");
        camelCaseNames.put("IsolatedThunderstorms", "thunderstorm");
        camelCaseNames.put("SevereThunderstorm", "thunderstorm");
        camelCaseNames.put("Thunderstorm", "thunderstorm");
        camelCaseNames.put("SevereThunderstorms", "thunderstorm");
        camelCaseNames.put("Thunderstorms", "thunderstorm");
        camelCaseNames.put("Tornado", "tornado");
        camelCaseNames.put("TropicalStorm", "thunderstorm");
        camelCaseNames.put("TropicalStorms", "thunderstorm");
        // Frigid gives the key frigid, which conditionStringIds knows but no icon table holds. So
        // getTextForCondition("frigid") returns the frigid text, while getCurrentIcon("frigid",
        // theme) hits a null lookup and falls back to the default icon. Hot, Hurricane, Smoke and
        // Dust give keys that every icon table holds.
        camelCaseNames.put("Frigid", "frigid");
        camelCaseNames.put("Hot", "hot");
        camelCaseNames.put("Hurricane", "hurricane");
        camelCaseNames.put("Smoke", "smoke");
        camelCaseNames.put("Dust", "dust");

        fourDigitCodes.put("1000", "clear-day");
        // Keys are four-digit strings from "1000" to "1282" with gaps, mapping to day forms only;
        // e.g. "1087" gives thunderstorm and "1237" gives hail. A code outside the listed values
        // looks up to null.
        fourDigitCodes.put("1003", "partly-cloudy-day");
        fourDigitCodes.put("1006", "cloudy");
        fourDigitCodes.put("1009", "cloudy");
        fourDigitCodes.put("1030", "fog");
        fourDigitCodes.put("1063", "rain");
        fourDigitCodes.put("1066", "snow");
        fourDigitCodes.put("1069", "sleet");
        fourDigitCodes.put("1072", "rain");
        fourDigitCodes.put("1087", "thunderstorm");
        fourDigitCodes.put("1114", "snow");
        fourDigitCodes.put("1117", "snow");
        fourDigitCodes.put("1135", "fog");
        fourDigitCodes.put("1147", "fog");
        fourDigitCodes.put("1150", "rain");
        fourDigitCodes.put("1153", "rain");
        fourDigitCodes.put("1168", "rain");
        fourDigitCodes.put("1171", "rain");
        fourDigitCodes.put("1180", "rain");
        fourDigitCodes.put("1183", "rain");
        fourDigitCodes.put("1186", "rain");
        fourDigitCodes.put("1189", "rain");
        fourDigitCodes.put("1192", "rain");
        fourDigitCodes.put("1195", "rain");
        fourDigitCodes.put("1198", "rain");
        fourDigitCodes.put("1201", "rain");
        fourDigitCodes.put("1204", "sleet");
        fourDigitCodes.put("1207", "sleet");
        fourDigitCodes.put("1210", "snow");
        fourDigitCodes.put("1213", "snow");
        fourDigitCodes.put("1216", "snow");
        fourDigitCodes.put("1219", "snow");
        fourDigitCodes.put("1222", "snow");
        fourDigitCodes.put("1225", "snow");
        fourDigitCodes.put("1237", "hail");
        fourDigitCodes.put("1240", "rain");
        fourDigitCodes.put("1243", "rain");
        fourDigitCodes.put("1246", "rain");
        fourDigitCodes.put("1249", "sleet");
        fourDigitCodes.put("1252", "sleet");
        fourDigitCodes.put("1255", "snow");
        fourDigitCodes.put("1258", "snow");
        fourDigitCodes.put("1261", "hail");
        fourDigitCodes.put("1264", "hail");
        fourDigitCodes.put("1273", "thunderstorm");
        fourDigitCodes.put("1276", "thunderstorm");
        fourDigitCodes.put("1279", "thunderstorm");
        fourDigitCodes.put("1282", "thunderstorm");

        canonicalNames.put("snow", "snow");
        // Like dayConditions, it folds clear-night and partly-cloudy-night onto their day keys. It
        // has only nine entries, with no sleet, hail or thunderstorm, so those look up to null
        // here while dayConditions returns them unchanged.
        canonicalNames.put("rain", "rain");
        canonicalNames.put("fog", "fog");
        canonicalNames.put("wind", "wind");
        canonicalNames.put("cloudy", "cloudy");
        canonicalNames.put("partly-cloudy-day", "partly-cloudy-day");
        canonicalNames.put("partly-cloudy-night", "partly-cloudy-day");
        canonicalNames.put("clear-day", "clear-day");
        canonicalNames.put("clear-night", "clear-day");
    }

    /**
     * Picks the primary icon for the DARK theme or, for any other theme value (null included), the
     * light one. Packs 1 to 4 are handled here, the others by getIconForPack. Pack 1 reads the
     * Alt tables while packs 2 to 4 read the plain ones, the reverse of getAltIcon. A condition
     * missing from the chosen table returns null, and unboxing it to int throws
     * NullPointerException. This method does not catch that; getCurrentIcon does.
     */
    public static int getIcon(String condition, PackType pack, ThemeMode theme) {
        if (theme == ThemeMode.DARK) {
            if (pack == PackType.PACK_1) {
                // Example: getIcon("snow-night", PACK_1, DARK) returns
                // R.drawable.darkPack1AltSnow, the same id as for "snow", because
                // darkPack1AltIcons folds most night keys onto day drawables.
                return darkPack1AltIcons.get(condition);
            }
            if (pack == PackType.PACK_2) {
                // Example: getIcon("rain-night", PACK_2, DARK) returns
                // R.drawable.darkPack2RainNight, a distinct night drawable, because the pack 2
                // tables keep night variants for most conditions.
                return darkPack2Icons.get(condition);
            }
            if (pack == PackType.PACK_3) {
                return darkPack3Icons.get(condition);
            }
            if (pack == PackType.PACK_4) {
                return darkPack4Icons.get(condition);
            }
        } else {
            if (pack == PackType.PACK_1) {
                // A null theme lands in this branch too, so getIcon("partly-cloudy-night", PACK_1,
                // null) returns R.drawable.lightPack1AltPartlyCloudyNight.
                return lightPack1AltIcons.get(condition);
            }
            if (pack == PackType.PACK_2) {
                return lightPack2Icons.get(condition);
            }
            if (pack == PackType.PACK_3) {
                return lightPack3Icons.get(condition);
            }
            if (pack == PackType.PACK_4) {
                return lightPack4Icons.get(condition);
            }
        }
        // Reached for every pack outside 1 to 4, a null pack included. getIconForPack catches its
        // own lookup failures, so for those packs a missing or empty condition returns the default
        // icon instead of throwing.
        return getIconForPack(condition, pack, theme);
    }

    /**
     * Chooses the theme-less secondary drawable. Packs 1 to 4 each read their packNAltIcons table,
     * and any other pack, null included, gets R.drawable.defaultIcon without a lookup. There is no
     * empty-input guard, so a null or empty condition reaches HashMap.get, which returns null, and
     * unboxing that to int throws NullPointerException; getCurrentSecondaryIcon is the caller that
     * catches it. Example: getSecondaryIcon("hail-night", PACK_3) returns
     * R.drawable.pack3AltHailNight.
     */
    public static int getSecondaryIcon(String condition, PackType pack) {
        if (pack == PackType.PACK_1) {
            return pack1AltIcons.get(condition);
        }
        if (pack == PackType.PACK_2) {
            return pack2AltIcons.get(condition);
        }
        if (pack == PackType.PACK_3) {
            return pack3AltIcons.get(condition);
        }
        if (pack == PackType.PACK_4) {
            return pack4AltIcons.get(condition);
        }
        // Packs 0, 5, 7 and 8 get the default icon without any lookup, so this method never throws
        // for them, whatever the condition.
        return R.drawable.defaultIcon;
    }

    /**
     * Chooses the alternate drawable: ThemeMode.DARK reads the dark tables, and any other theme,
     * null included, reads the light ones. Pack 1 reads the plain darkPack1Icons or
     * lightPack1Icons, while packs 2 to 4 read their Alt tables; these are the same choices
     * getIconForPack makes in its theme branch. An empty condition, or any pack outside 1 to 4,
     * falls through to the default icon. A non-empty condition missing from the chosen table
     * unboxes null and throws NullPointerException, which getCurrentAltIcon catches.
     */
    public static int getAltIcon(String condition, PackType pack, ThemeMode theme) {
        if (theme == ThemeMode.DARK) {
            // The emptiness test sits inside each theme branch, so an empty or null condition
            // skips every table and reaches the default return whatever the pack is.
            if (!TextUtils.isEmpty(condition)) {
                if (pack == PackType.PACK_1) {
                    // Example: getAltIcon("partly-cloudy-night", PACK_1, DARK) returns
                    // R.drawable.darkPack1PartlyCloudyNight, while "rain-night" returns
                    // darkPack1Rain, because this table folds most night keys onto the day
                    // drawable.
                    return darkPack1Icons.get(condition);
                }
                if (pack == PackType.PACK_2) {
                    return darkPack2AltIcons.get(condition);
                }
                if (pack == PackType.PACK_3) {
                    return darkPack3AltIcons.get(condition);
                }
                if (pack == PackType.PACK_4) {
                    return darkPack4AltIcons.get(condition);
                }
            }
        } else if (!TextUtils.isEmpty(condition)) {
            if (pack == PackType.PACK_1) {
                return lightPack1Icons.get(condition);
            }
            if (pack == PackType.PACK_2) {
                return lightPack2AltIcons.get(condition);
            }
            if (pack == PackType.PACK_3) {
                return lightPack3AltIcons.get(condition);
            }
            if (pack == PackType.PACK_4) {
                return lightPack4AltIcons.get(condition);
            }
        }
        // Reached for an empty condition, or for a pack other than 1 to 4 in either theme; this
        // method reads no table for packs 0, 5, 7 and 8.
        return R.drawable.defaultIcon;
    }

    /**
     * Two-step text lookup: the code is translated through numericCodeAliases to a condition key,
     * and that key through conditionStringIds to a string resource. Example: "17" gives hail and
     * then R.string.hail. "44" has no entry, so the lookup returns null, TextUtils.isEmpty(null)
     * is true, and the method returns N/A without touching WeatherConfig.
     */
    public static String getTextForNumericCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            String condition = numericCodeAliases.get(code);
            // Both checks must pass before WeatherConfig is used. The code must resolve to a
            // non-empty condition, and that condition must have a string id. Otherwise
            // conditionStringIds.get would return null, and unboxing it for getString's int
            // argument would throw.
            if (!TextUtils.isEmpty(condition) && conditionStringIds.containsKey(condition)) {
                // Needs WeatherConfig to hold a live context. The raw resource text goes through
                // WeatherMath.capitalize before it is returned.
                return WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(conditionStringIds.get(condition)));
            }
        }
        // The fallback is the fixed literal N/A, not a string resource, so it reads the same in
        // every locale and is the value callers see for any unknown, empty or null code.
        return "N/A";
    }

    /**
     * Same two-step lookup as getTextForNumericCode, but through textConditions. "night_clear"
     * gives clear-night and then R.string.clear, the same text as "clear", because
     * conditionStringIds maps a condition's day and night keys to one string. A phrase with
     * different case or spaces instead of underscores misses and gives N/A.
     */
    public static String getTextForTextCondition(String code) {
        if (!TextUtils.isEmpty(code)) {
            String condition = textConditions.get(code);
            if (!TextUtils.isEmpty(condition) && conditionStringIds.containsKey(condition)) {
                return WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(conditionStringIds.get(condition)));
            }
        }
        return "N/A";
    }

    /**
     * Returns its argument unchanged, null and empty strings included. Unlike the getTextFor
     * methods, it does no lookup, has no N/A fallback and does not call WeatherMath.capitalize.
     */
    public static String passThrough(String text) {
        return text;
    }

    /**
     * Single-step lookup: the raw code goes straight into numericCodeStringIds, with no condition
     * key in between, so the text can be finer than the icon condition. Example: "61" gives
     * R.string.light_rain and "65" gives R.string.heavy_rain, although wmoCodes maps both to rain.
     * Codes are compared as strings, so "061" misses and returns N/A.
     */
    public static String getTextForWmoCode(String code) {
        if (!TextUtils.isEmpty(code) && numericCodeStringIds.containsKey(code)) {
            return WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(numericCodeStringIds.get(code)));
        }
        return "N/A";
    }

    /**
     * Takes a condition key rather than a source code. Keys that are in the icon tables but not in
     * conditionStringIds, such as wind-night and cold, return N/A. frigid, which no icon table
     * has, still returns its string.
     */
    public static String getTextForCondition(String condition) {
        if (!TextUtils.isEmpty(condition) && conditionStringIds.containsKey(condition)) {
            return WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(conditionStringIds.get(condition)));
        }
        return "N/A";
    }

    /**
     * Two-step lookup through numericIconCodes. Example: "30" gives hot and then R.string.hot.
     * "31" gives cold, which conditionStringIds lacks, so the containsKey test fails and N/A is
     * returned even though the code itself is known.
     */
    public static String getTextForIconCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            String condition = numericIconCodes.get(code);
            if (!TextUtils.isEmpty(condition) && conditionStringIds.containsKey(condition)) {
                return WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(conditionStringIds.get(condition)));
            }
        }
        return "N/A";
    }

    /**
     * Two-step lookup through numericCodeAliasesB. "301" and "3" both give rain, and so both
     * return the same rain text.
     */
    public static String getTextForNumericCodeB(String code) {
        if (!TextUtils.isEmpty(code)) {
            String condition = numericCodeAliasesB.get(code);
            if (!TextUtils.isEmpty(condition) && conditionStringIds.containsKey(condition)) {
                return WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(conditionStringIds.get(condition)));
            }
        }
        return "N/A";
    }

    /**
     * Two-step lookup through codeLetterPrefixes. Keys are lowercase and end in d or n, and both
     * endings map to the same day condition, so "c01n" gives clear-day and R.string.clear. An
     * uppercase "C01N" misses and returns N/A.
     */
    public static String getTextForLetterCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            String condition = codeLetterPrefixes.get(code);
            if (!TextUtils.isEmpty(condition) && conditionStringIds.containsKey(condition)) {
                return WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(conditionStringIds.get(condition)));
            }
        }
        return "N/A";
    }

    /**
     * The pack comes from WeatherConfig at call time. Every exception, including the
     * NullPointerException from a missing key, becomes the default icon, so a typo in a condition
     * key shows the default icon instead of crashing.
     */
    public static int getCurrentIcon(String condition, ThemeMode theme) {
        try {
            // Example: with WeatherConfig's pack at PACK_0, getCurrentIcon("smoke", DARK) goes
            // through getIcon to getIconForPack and returns R.drawable.pack0Fog. With PACK_2 and
            // "frigid", the lookup in darkPack2Icons returns null, unboxing throws, and the catch
            // below yields the default icon.
            return getIcon(condition, WeatherConfig.requireInstance().getPackType(), theme);
        } catch (Exception e) {
            return R.drawable.defaultIcon;
        }
    }

    /**
     * Secondary counterpart of getCurrentIcon, with no theme. It has no empty-input guard, so a
     * null or empty condition with pack 1 to 4 reaches a table lookup, throws on unboxing, and
     * comes back as the default icon through the catch. Other packs get the default directly from
     * getSecondaryIcon.
     */
    public static int getCurrentSecondaryIcon(String condition) {
        try {
            return getSecondaryIcon(condition, WeatherConfig.requireInstance().getPackType());
        } catch (Exception e) {
            return R.drawable.defaultIcon;
        }
    }

    /**
     * Empty input returns early, before WeatherConfig is touched.
     */
    public static int getCurrentAltIcon(String condition, ThemeMode theme) {
        if (TextUtils.isEmpty(condition)) {
            return R.drawable.defaultIcon;
        }
        try {
            // getAltIcon repeats the empty check, so the early return above only decides whether
            // WeatherConfig is consulted. For empty input the result is the default icon either
            // way.
            return getAltIcon(condition, WeatherConfig.requireInstance().getPackType(), theme);
        } catch (Exception e) {
            return R.drawable.defaultIcon;
        }
    }

    // Packs 0, 5, 7 and 8 use the same icons for both themes.
    public static int getIconForPack(String condition, PackType pack, ThemeMode theme) {
        // An empty or null condition returns the default before the try, so no table is read.
        if (TextUtils.isEmpty(condition)) {
            return R.drawable.defaultIcon;
        }
        // The try wraps every lookup. A condition missing from the chosen table unboxes null,
        // throws NullPointerException and is swallowed here, and the default return at the end
        // then applies. So callers of this method, getIcon included, never see that exception for
        // the packs handled here.
        try {
            if (pack == PackType.PACK_0) {
                // Example: getIconForPack("hot-night", PACK_0, DARK) returns
                // R.drawable.pack0ClearNight, since hot-night reuses the clear night drawable in
                // every icon table.
                return pack0Icons.get(condition);
            }
            if (pack == PackType.PACK_5) {
                return pack5Icons.get(condition);
            }
            if (pack == PackType.PACK_7) {
                return pack7Icons.get(condition);
            }
            if (pack == PackType.PACK_8) {
                return pack8Icons.get(condition);
            }
            // For packs 1 to 4 this branch reads the same tables as getAltIcon. getIcon returns
            // before calling here for those packs, so this branch is reached only when
            // getIconForPack is called directly. A pack matching none of the tests here gets the
            // default icon.
            if (theme == ThemeMode.DARK) {
                if (pack == PackType.PACK_1) {
                    return darkPack1Icons.get(condition);
                }
                if (pack == PackType.PACK_2) {
                    return darkPack2AltIcons.get(condition);
                }
                if (pack == PackType.PACK_3) {
                    return darkPack3AltIcons.get(condition);
                }
                if (pack == PackType.PACK_4) {
                    return darkPack4AltIcons.get(condition);
                }
            } else {
                if (pack == PackType.PACK_1) {
                    return lightPack1Icons.get(condition);
                }
                if (pack == PackType.PACK_2) {
                    return lightPack2AltIcons.get(condition);
                }
                if (pack == PackType.PACK_3) {
                    return lightPack3AltIcons.get(condition);
                }
                if (pack == PackType.PACK_4) {
                    return lightPack4AltIcons.get(condition);
                }
            }
        } catch (Exception ignored) {
        }
        // Reached for a pack matched by no test above, or after a swallowed lookup failure.
        return R.drawable.defaultIcon;
    }

    // Returns the wind animation asset for the given speed, or null when calm or unknown.
    public static String getWindAnimation(double speed) {
        // Speeds that are NaN or at most 1.5 return null. Above that, the checks run in ascending
        // order with strict upper bounds, so each boundary value belongs to the higher band: 3.3
        // gives moderate_breeze, not light_breeze. Example: 10.0 fails the 3.3 and 7.9 tests and
        // passes the 13.8 test, giving wind/strong_breeze.json. Negative speeds fall into the null
        // case, and positive infinity fails every test and reaches the last return.
        if (!Double.isNaN(speed) && !(speed <= 1.5)) {
            if (speed < 3.3) {
                return "wind/light_breeze.json";
            }
            if (speed < 7.9) {
                return "wind/moderate_breeze.json";
            }
            if (speed < 13.8) {
                return "wind/strong_breeze.json";
            }
            if (speed < 20.7) {
                return "wind/gale.json";
            }
            if (speed < 28.4) {
                return "wind/storm.json";
            }
            // Any finite speed of at least 28.4, and positive infinity, ends here.
            return "wind/hurrican.json";
        }
        return null;
    }

    /**
     * Two-step lookup through longConditionNames, whose keys are lowercase words run together.
     * Example: "heavyrainshowersandthunder" gives thunderstorm and then the thunderstorm text.
     * "heavysnowshowersandthunder" gives snow, because that table keeps snow and sleet for their
     * thunder variants.
     */
    public static String getTextForLongCondition(String code) {
        if (!TextUtils.isEmpty(code)) {
            String condition = longConditionNames.get(code);
            if (!TextUtils.isEmpty(condition) && conditionStringIds.containsKey(condition)) {
                return WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(conditionStringIds.get(condition)));
            }
        }
        return "N/A";
    }
}
