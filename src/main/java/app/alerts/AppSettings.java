/*
 * Keeps the app's user settings behind one process-wide instance, reading and writing each value
 * through PreferenceStore under a fixed key, so nothing is cached here except the screen
 * measurements taken once in the constructor. Unit settings are stored as small integer indexes
 * that line up with the static label lists, and the matching getters turn them into unit enums.
 * The country helpers overwrite those indexes, the weather, air and radar sources and the pollen
 * layout from a country code. Theme resolution combines the stored mode with either the system
 * night flag or sunrise and sunset at the current place. ChangeTracker is a separate shared set of
 * dirty flags, and runAfterLayout defers a display cutout check until the window can report
 * insets.
 */
package app.alerts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.reciver.WidgetNotificationReceiver;

import org.json.JSONArray;

import app.common.PackType;
import app.common.ThemeMode;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import app.util2.CountryResolver;
import app.weather.tiles.RadarSource;
import weather.model.Location2;
import app.airapi.AirApiSource;
import units.DistanceUnit;
import units.PressureUnit;
import units.WindSpeedUnit;
import units.TemperatureUnit;
import units.UnitSymbols;
import suntimes.SunCalculator;
import geo.GeoPoint;
import config.FeatureFlags;

public class AppSettings {

    /**
     * Starts false and becomes true in the constructor for tall displays; setTallScreen can
     * override it either way afterwards.
     */
    private boolean tallScreen = false;

    /**
     * Callback for runAfterLayout; checkNotch calls onDone exactly once on every path, whether or
     * not cutout data was available.
     */
    public interface DoneCallback {
        void onDone();
    }

    /**
     * Display size in pixels from getRealSize, ordered so longSide is always the larger one, which
     * keeps the aspect ratio the same in portrait and landscape.
     */
    private float longSide;
    private float shortSide;

    /**
     * Created by init with the application context; getInstance returns null until init has run.
     */
    private static AppSettings sInstance;
    // Unit presets per country; the first four entries are temperature, distance, speed and pressure.
    private static int[] usPresets = {0, 1, 1, 0, 1};
    private static int[] ukPresets = {1, 1, 1, 0, 0};
    private static int[] caPresets = {1, 0, 0, 0, 0};
    private static int[] siPresets = {1, 0, 3, 0, 0};
    private static int[] vnPresets = {1, 0, 2, 0, 0};
    private static int[] ruPresets = {1, 0, 2, 4, 0};
    /**
     * Maps a country key to a preset array; several keys can share one array, so editing an array
     * changes every country that points at it.
     */
    private static HashMap<String, int[]> countryPresets = new HashMap<>();
    /**
     * Acts as the filter for applyCountryDefaults: only keys present here have presets applied,
     * and the value stored here is the key then looked up in countryPresets.
     */
    private static HashMap<String, String> countryCodes = new HashMap<>();
    /**
     * Display labels whose list positions are the stored unit indexes; for example,
     * temperatureUnits index 0 is the Fahrenheit label, and getTemperatureUnit maps 0 to TEMP_F.
     */
    public static ArrayList<String> temperatureUnits;
    public static ArrayList<String> distanceUnits;
    public static ArrayList<String> speedUnits;
    /**
     * Order matches getPressureUnit: index 4 is the mmHg label and maps to MMHG, and index 5 is
     * kPa.
     */
    public static ArrayList<String> pressureUnits;
    public static ArrayList<String> rainUnits;
    private static final String[] knownCountries;

    static {
        countryPresets.put("US", usPresets);
        countryPresets.put("UK", ukPresets);
        countryPresets.put("CA", caPresets);
        countryPresets.put("SI", siPresets);
        countryPresets.put("VN", vnPresets);
        countryPresets.put("AU", vnPresets); // Australia uses the same presets as Vietnam
        countryPresets.put("RU", ruPresets);

        countryCodes.put("US", "US");
        countryCodes.put("UK", "UK");
        countryCodes.put("CA", "CA");
        countryCodes.put("SI", "SI");
        countryCodes.put("VN", "VN");
        countryCodes.put("RU", "RU");

        temperatureUnits = new ArrayList<>();
        temperatureUnits.add(UnitSymbols.DEGREE + "F");
        temperatureUnits.add(UnitSymbols.DEGREE + "C");

        distanceUnits = new ArrayList<>();
        distanceUnits.add("km");
        distanceUnits.add("mi");

        speedUnits = new ArrayList<>();
        speedUnits.add("kph");
        speedUnits.add("mph");
        speedUnits.add("km/h");
        speedUnits.add("m/s");
        speedUnits.add("Beaufort");
        speedUnits.add("knots");

        pressureUnits = new ArrayList<>();
        pressureUnits.add("mBar");
        pressureUnits.add("inHg");
        pressureUnits.add("psi");
        pressureUnits.add("bar");
        pressureUnits.add("mmHg");
        pressureUnits.add("kPa");

        rainUnits = new ArrayList<>();
        rainUnits.add("mm");
        rainUnits.add("in");

        knownCountries = new String[]{"US", "CA", "GB", "DE", "FR", "AU", "NZ", "ES", "IT", "JP", "NL", "BE", "CH", "SE", "NO", "FI",
                "DK", "AT", "CZ", "PL", "BR", "AR", "MX", "ZA", "IN", "KR", "TW", "RU", "CN", "IL", "GR", "PT", "HU",
                "TR", "TH", "MY", "SG", "PH"};
    }

    public enum WidgetTextColor {
        WidgetTextColorAuto,
        WidgetTextColorWhite,
        WidgetTextColorBlack
    }

    /**
     * Enum singleton holding three process-wide dirty flags; the static accessors read and write
     * INSTANCE directly, with no locking around them.
     */
    public enum ChangeTracker {

        INSTANCE;

        private boolean mIsChanged;

        private boolean mIsChangedLayout;

        private boolean mIsChangedSource;

        public static boolean isChanged() {
            return INSTANCE.mIsChanged;
        }

        public static boolean isChangedLayout() {
            return INSTANCE.mIsChangedLayout;
        }

        public static boolean isChangedSource() {
            return INSTANCE.mIsChangedSource;
        }

        /**
         * While the source flag is set, this call does nothing, so a general change cannot be
         * recorded until setChangedSource(false). Example: setChangedSource(true) followed by
         * setChanged(true) leaves isChanged() false.
         */
        public static void setChanged(boolean changed) {
            if (!INSTANCE.mIsChangedSource)
                INSTANCE.mIsChanged = changed;
        }

        public static void setChangedLayout(boolean changedLayout) {
            INSTANCE.mIsChangedLayout = changedLayout;
        }

        /**
         * Always resets the general flag to false, even when clearing the source flag, so any call
         * here drops a pending general change.
         */
        public static void setChangedSource(boolean changedSource) {
            INSTANCE.mIsChangedSource = changedSource;
            INSTANCE.mIsChanged = false;
        }
    }

    /**
     * Only the first call creates the instance; later calls keep the existing one, even if they
     * pass another context. The application context is taken so the singleton does not hold an
     * Activity for the life of the process.
     */
    public static void init(Context context) {
        if (sInstance == null)
            sInstance = new AppSettings(context.getApplicationContext());
    }

    /**
     * Returns null if init has not run; methods here that call getInstance() on themselves, such
     * as initRadarSource, depend on init as well.
     */
    public static AppSettings getInstance() {
        return sInstance;
    }

    /**
     * Application context from init, used for system services, configuration, the alarm scheduler
     * and the widget receiver.
     */
    private Context context;

    public AppSettings(Context context) {
        this.context = context;


        // getRealSize reports the full display including system decoration areas, not just the app
        // window.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);

        int height = point.y;
        int width = point.x;
        if (height > width) {
            longSide = height;
            shortSide = width;
        } else {
            longSide = width;
            shortSide = height;
        }

        // screens with an aspect ratio above 2.1 count as tall
        float ratio = Math.abs(longSide / shortSide);
        // Example: 2400x1080 gives 2400/1080 ≈ 2.22, so the screen is tall; 1920x1080 gives about
        // 1.78, so it is not.
        if (ratio > 2.1) {
            setTallScreen(true);
        }

    }

    /**
     * A stored 0 means no time has been chosen. The fallback is computed again on each call from
     * the current date, and only the hour and minute are set, so the seconds and milliseconds of
     * the current moment remain in the result.
     */
    public long getDailyTime() {
        long time = PreferenceStore.getInstance().getLong("valueDailyTime", 0);
        if (time == 0) {
            // default to 08:00 today
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            time = calendar.getTimeInMillis();
        }
        return time;
    }

    /**
     * Parses the JSON array text written by setPremiumCountries and lowercases each entry, so
     * membership checks must use lowercase codes. Missing or empty text gives an empty set, and
     * malformed JSON is rethrown as a RuntimeException rather than ignored.
     */
    public HashSet<String> getPremiumCountries() {
        HashSet<String> countries = new HashSet<>();
        String json = PreferenceStore.getInstance().getString("prefListOfCountriesPremiumForever", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    countries.add(array.getString(i).toLowerCase());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return countries;
    }

    /**
     * intervalIndex 0 = 15 minutes.
     * intervalIndex 1 = 30 minutes.
     * intervalIndex 2 = 1 hour;
     * intervalIndex 3 = 2 hours;
     * intervalIndex 4 = 3 hours;
     * otherwise = 4 hours;
     */
    public long getIntervalMillis(int intervalIndex) {
        // The products are computed in int arithmetic; the largest, 4 hours = 14,400,000 ms, fits
        // easily. Negative indexes also fall through to the 4 hour value.
        if (intervalIndex == 0) {
            return 15 * 60 * 1000;
        } else if (intervalIndex == 1) {
            return 30 * 60 * 1000;
        } else if (intervalIndex == 2) {
            return 60 * 60 * 1000;
        } else if (intervalIndex == 3) {
            return 2 * 60 * 60 * 1000;
        } else if (intervalIndex == 4) {
            return 3 * 60 * 60 * 1000;
        }
        return 4 * 60 * 60 * 1000;
    }

    /**
     * The frequency is stored as a string, so a stored value that is not an integer throws
     * NumberFormatException; the default "1" yields 30 minutes.
     */
    public long getUpdateIntervalMillis() {
        int updateFrequency =Integer.parseInt(PreferenceStore.getInstance().getString("prefUpdateFrequency", "1"));
        return getIntervalMillis(updateFrequency);
    }

    /**
     * Uses real sun times in the place's own time zone when the current place has coordinates;
     * otherwise it falls back to a fixed clock rule using the device's time zone.
     */
    private boolean isNightTime() {

        Calendar c1 = Calendar.getInstance();

        Location2 location = PlaceManager.getInstance().getCurrentPlace();
        if (location != null && location.hasCoordinates()) {
            // now is captured before c1 is moved forward a day, because c1 is reused to ask for
            // tomorrow's sunrise.
            long now = c1.getTimeInMillis();

            GeoPoint geoPoint = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            SunCalculator sunCalculator = new SunCalculator(geoPoint, TimeZone.getTimeZone(location.resolveTimeZone()));
            long sunSet = sunCalculator.getSunset(c1).getTimeInMillis();
            long sunRise = sunCalculator.getSunrise(c1).getTimeInMillis();
            c1.add(Calendar.DATE, 1);
            long sunRiseTomorrow = sunCalculator.getSunrise(c1).getTimeInMillis();

            // Night means before today's sunrise, or at or after today's sunset, and still before
            // tomorrow's sunrise. Example with sunrise 06:30 and sunset 19:45: 05:00 and 22:00
            // count as night, 12:00 does not.
            return (now < sunRise || now >= sunSet) && now < sunRiseTomorrow;
        } else {

            int hour = c1.get(Calendar.HOUR_OF_DAY);
            // Hours 0 to 5 and 17 to 23 count as night, so 16:59 is day and 17:00 is night.
            return hour < 6 || hour > 16;
        }
    }

    public PackType getIconPack() {
        // Enum.valueOf throws IllegalArgumentException if the stored text matches no PackType
        // name, so stored values need to come from setIconPack.
        return PackType.valueOf(PreferenceStore.getInstance().getString("valueIconPack", PackType.PACK_1.toString()));
    }

    public void setIconPack(PackType pack) {
        PreferenceStore.getInstance().putString("valueIconPack", pack.toString());
    }

    /**
     * Index 0 means Fahrenheit and every other value means Celsius; with nothing stored, the
     * default 1 gives Celsius.
     */
    public TemperatureUnit getTemperatureUnit() {
        if (getTemperatureValue() == 0) {
            return TemperatureUnit.TEMP_F;
        } else {
            return TemperatureUnit.TEMP_C;
        }
    }

    public int getTemperatureValue() {
        return PreferenceStore.getInstance().getInt("valueTemperature", 1);
    }

    public void setTemperatureValue(int value) {
        PreferenceStore.getInstance().putInt("valueTemperature", value);
    }

    /**
     * Index 0 means kilometres and any other value means miles; the default is 0.
     */
    public DistanceUnit getDistanceUnit() {
        if (getDistanceValue() == 0) {
            return DistanceUnit.KM;
        } else {
            return DistanceUnit.MI;
        }
    }

    public int getDistanceValue() {
        return PreferenceStore.getInstance().getInt("valueDistance", 0);
    }

    public void setDistanceValue(int value) {
        PreferenceStore.getInstance().putInt("valueDistance", value);
    }

    /**
     * Indexes 0 to 4 follow the order of pressureUnits, and any other value, including 5 or a
     * negative, maps to KPA.
     */
    public PressureUnit getPressureUnit() {
        int value = getPressureValue();
        if (value == 0) {
            return PressureUnit.MBAR;
        } else if (value == 1) {
            return PressureUnit.INHG;
        } else if (value == 2) {
            return PressureUnit.PSI;
        } else if (value == 3) {
            return PressureUnit.BAR;
        } else if (value == 4) {
            return PressureUnit.MMHG;
        } else {
            return PressureUnit.KPA;
        }
    }

    public int getPressureValue() {
        return PreferenceStore.getInstance().getInt("valuePressure", 0);
    }

    public void setPressureValue(int value) {
        PreferenceStore.getInstance().putInt("valuePressure", value);
    }

    /**
     * Indexes 0 to 5 follow the order of speedUnits, and anything else, such as 6 or -1, gives
     * FTS; with nothing stored, the default 1 gives MPH.
     */
    public WindSpeedUnit getSpeedUnit() {
        int speedValue = getSpeedValue();
        if (speedValue == 0) {
            return WindSpeedUnit.KPH;
        } else if (speedValue == 1) {
            return WindSpeedUnit.MPH;
        } else if (speedValue == 2) {
            return WindSpeedUnit.KMH;
        } else if (speedValue == 3) {
            return WindSpeedUnit.MS;
        } else if (speedValue == 4) {
            return WindSpeedUnit.Beaufort;
        } else if (speedValue == 5) {
            return WindSpeedUnit.Knots;
        } else {
            return WindSpeedUnit.FTS;
        }
    }

    public int getSpeedValue() {
        return PreferenceStore.getInstance().getInt("valueSpeed", 1);
    }

    public void setSpeedValue(int value) {
        PreferenceStore.getInstance().putInt("valueSpeed", value);
    }

    public boolean isTallScreen() {
        return tallScreen;
    }

    public void setTallScreen(boolean tallScreen) {
        this.tallScreen = tallScreen;
    }

    public float getLongSide() {
        return longSide;
    }

    public void setLongSide(float longSide) {
        this.longSide = longSide;
    }

    public float getShortSide() {
        return shortSide;
    }

    public void setShortSide(float shortSide) {
        this.shortSide = shortSide;
    }

    /**
     * Returns -1 when no value has been stored.
     */
    public int get24HourFormat() {
        return PreferenceStore.getInstance().getInt("value24HourFormat", -1);
    }

    public void set24HourFormat(int value) {
        PreferenceStore.getInstance().putInt("value24HourFormat", value);
    }

    /**
     * Both this and getClock return null when nothing is stored.
     */
    public String getCalendar() {
        return PreferenceStore.getInstance().getString("prefCalendar", null);
    }

    public String getClock() {
        return PreferenceStore.getInstance().getString("prefClock", null);
    }

    /**
     * The stored mode defaults to DARK. AUTO calls isNightTime, which reads the current place and
     * computes sun times on every call. SYSTEM reads the night bits of the current configuration
     * and treats an undefined value like "no". An unknown stored name throws from valueOf.
     */
    public ThemeMode getTheme() {

        ThemeMode pThemeMode = ThemeMode.valueOf(PreferenceStore.getInstance().getString("prefThemeMainNew", ThemeMode.DARK.toString()));
        if (pThemeMode == ThemeMode.AUTO) {
            return isNightTime() ? ThemeMode.DARK : ThemeMode.LIGHT;
        } else if (pThemeMode == ThemeMode.SYSTEM) {
            int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    return ThemeMode.DARK;
                case Configuration.UI_MODE_NIGHT_NO:
                    return ThemeMode.LIGHT;
                default:
                    return ThemeMode.LIGHT;
            }
        } else if (pThemeMode == ThemeMode.LIGHT) {
            return ThemeMode.LIGHT;
        } else {
            return ThemeMode.DARK;
        }

    }

    /**
     * Defaults to WidgetTextColorAuto; the stored text must be an enum constant name, or valueOf
     * throws.
     */
    public WidgetTextColor getWidgetTextColor() {

        return WidgetTextColor.valueOf(PreferenceStore.getInstance().getString("prefWidgetTextColor", WidgetTextColor.WidgetTextColorAuto.toString()));
    }

    public int getRainDisplay() {
        return PreferenceStore.getInstance().getInt("prefRainDisplay", 0);
    }

    public void setRainDisplay(int value) {
        PreferenceStore.getInstance().putInt("prefRainDisplay", value);
    }

    public int getRain() {
        return PreferenceStore.getInstance().getInt("prefRain", 0);
    }

    public void setRain(int value) {
        PreferenceStore.getInstance().putInt("prefRain", value);
    }

    /**
     * Stores epoch milliseconds; storing 0 makes getDailyTime fall back to 08:00 again.
     */
    public void setDailyTime(long time) {
        PreferenceStore.getInstance().putLong("valueDailyTime", time);
    }

    public boolean isTabletLayout() {
        return PreferenceStore.getInstance().getBoolean("prefTabletLayout", false);
    }

    public void setTabletLayout(boolean value) {
        PreferenceStore.getInstance().putBoolean("prefTabletLayout", value);
    }

    public boolean isSevereAlertEnabled() {
        return PreferenceStore.getInstance().getBoolean("prefSevereAlert", true);
    }

    public void setSevereAlert(boolean isEnabled) {
        PreferenceStore.getInstance().putBoolean("prefSevereAlert", isEnabled);
    }

    public boolean isRainAlertEnabled() {
        return PreferenceStore.getInstance().getBoolean("prefRainAlert", false);
    }

    /**
     * Stored as a string that defaults to "0"; non-numeric text throws NumberFormatException, as
     * it does for the two bar-notification readers below.
     */
    public int getAqiAlert() {
        return Integer.parseInt(PreferenceStore.getInstance().getString("prefAQIAlert", "0"));
    }

    public boolean isStockPhotosEnabled() {
        return PreferenceStore.getInstance().getBoolean("prefStockPhotos", true);
    }

    /** Whether the radar widget's image is also refreshed through WorkManager once a network is up. */
    public boolean isBackgroundRadarEnabled() {
        return PreferenceStore.getInstance().getBoolean("prefBackgroundRadar", true);
    }

    public boolean isPremium() {
        return PreferenceStore.getInstance().getBoolean("prefIsEnablePremium", false);
    }

    public void setPremium(boolean value) {
        PreferenceStore.getInstance().putBoolean("prefIsEnablePremium", value);
    }

    public boolean isAbmobAdEnabled() {
        return PreferenceStore.getInstance().getBoolean("isAbmobAd", true);
    }

    public boolean isInterstitialAdsEnabled() {
        return PreferenceStore.getInstance().getBoolean("prefIsEnableInterstitialAds", false);
    }

    public void setInterstitialAds(boolean enabled) {
        PreferenceStore.getInstance().putBoolean("prefIsEnableInterstitialAds", enabled);
    }

    /**
     * Chooses the radar source from the feature flag alone, then marks isInitRadarSource as done.
     * Goes through getInstance(), so it requires init to have run.
     */
    public void initRadarSource(String countryCode) {
        if (FeatureFlags.getInstance().isTwcRadarEnabled()) {
            getInstance().setRadarSource(RadarSource.TWC_RADAR);
        } else {
            getInstance().setRadarSource(RadarSource.RAIN_VIEWER);
        }
        PreferenceStore.getInstance().putBoolean("isInitRadarSource", true);


    }

    public int getBarNotificationInfoType() {
        return Integer.valueOf(PreferenceStore.getInstance().getString("prefBarNotificationInformationType", "0"));
    }

    public boolean isBarNotification() {
        return PreferenceStore.getInstance().getBoolean("prefBarNotification", false);
    }

    public void setBarNotification(boolean value) {
        PreferenceStore.getInstance().putBoolean("prefBarNotification", value);
    }

    public int getBarNotificationTheme() {
        return Integer.valueOf(PreferenceStore.getInstance().getString("prefBarNotificationThemeNew", "0"));
    }

    /**
     * Writes the same "0" that getBarNotificationTheme uses as its default.
     */
    public void resetBarNotificationTheme() {
        PreferenceStore.getInstance().putString("prefBarNotificationThemeNew", "0");
    }

    public boolean isDailyNotification() {
        return PreferenceStore.getInstance().getBoolean("prefDailyNotification", true);
    }

    public void setDailyNotification(boolean value) {
        PreferenceStore.getInstance().putBoolean("prefDailyNotification", value);
    }

    /**
     * Cancels only the notification this app posted with id 101; notifications with other ids
     * stay.
     */
    public void cancelNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(101);
    }

    /**
     * Only cancels the daily notification schedule through AlarmScheduler; nothing else is
     * triggered here.
     */
    public void restartWidgets() {
        AlarmScheduler.getInstance(context).cancelDailyNotification();
    }

    /**
     * Only schedules the daily notification through AlarmScheduler.
     */
    public void refreshWidgets() {
        AlarmScheduler.getInstance(context).scheduleDailyNotification();
    }

    /**
     * The code must match a countryCodes key exactly; this lookup is case-sensitive, unlike
     * setDataSourceForCountry. The switch writes preset position 0 as temperature, 1 as distance,
     * 2 as speed and 3 as pressure; a fifth entry matches no case and is not stored. Example for
     * "RU": 1, 0, 2, 4 gives Celsius, km, km/h and mmHg. Listeners are notified even when the code
     * is unknown and nothing changed.
     */
    public void applyCountryDefaults(String countryCode) {
        if (countryCodes.containsKey(countryCode)) {
            int[] units = countryPresets.get(countryCodes.get(countryCode));
            for (int i = 0; i < units.length; i++) {

                switch (i) {
                    case 0:
                        setTemperatureValue(units[i]);
                        break;
                    case 1:
                        setDistanceValue(units[i]);
                        break;
                    case 2:
                        setSpeedValue(units[i]);
                        break;
                    case 3:
                        setPressureValue(units[i]);
                        break;

                }
            }
        }

        WeatherApplication.notifyUnitsChanged();
    }

    /**
     * Picks a provider by case-insensitive country code and writes it both to the stored
     * preference and to the live WeatherConfig, so the two agree; any code not matched gets the
     * application default.
     */
    public void setDataSourceForCountry(String countryCode) {
        if ("US".equalsIgnoreCase(countryCode)) {
            WeatherProvider normal = WeatherProvider.NATIONAL_WEATHER_SERVICE;
            setDataSource(normal);
            WeatherConfig.requireInstance().setProvider(normal);
        } else if ("CA".equalsIgnoreCase(countryCode)) {
            WeatherProvider normal = WeatherProvider.WEATHER_CA;
            setDataSource(normal);
            WeatherConfig.requireInstance().setProvider(normal);
        } else if ("ES".equalsIgnoreCase(countryCode)) {
            WeatherProvider normal = WeatherProvider.AEMET;
            setDataSource(normal);
            WeatherConfig.requireInstance().setProvider(normal);
        } else if ("NO".equalsIgnoreCase(countryCode)) {
            WeatherProvider normal = WeatherProvider.YRNO_OLD;
            setDataSource(normal);
            WeatherConfig.requireInstance().setProvider(normal);
        } else if ("AU".equalsIgnoreCase(countryCode)) {
            WeatherProvider normal = WeatherProvider.BOM;
            setDataSource(normal);
            WeatherConfig.requireInstance().setProvider(normal);
        } else if ("FR".equalsIgnoreCase(countryCode)) {
            WeatherProvider normal = WeatherProvider.METEO_FRANCE;
            setDataSource(normal);
            WeatherConfig.requireInstance().setProvider(normal);
        } else if ("DE".equalsIgnoreCase(countryCode)) {
            WeatherProvider normal = WeatherProvider.DWD;
            setDataSource(normal);
            WeatherConfig.requireInstance().setProvider(normal);
        } else {
            WeatherProvider normal = WeatherApplication.DEFAULT_DATA_SOURCE;
            setDataSource(normal);
            WeatherConfig.requireInstance().setProvider(normal);
        }

        // The air-quality source is replaced only for European countries; for all others the
        // previous choice remains in both places.
        if (CountryResolver.isEuropeanCountry(countryCode)) {
            getInstance().setAirDataSource(AirApiSource.OPEN_METEO);
            WeatherConfig.requireInstance().setAqiSource(AirApiSource.OPEN_METEO);
        }
    }

    /**
     * Stored by enum name through setRadarSource. With nothing stored, it defaults to the same
     * constant initRadarSource uses when the flag is off.
     */
    public RadarSource getRadarSource() {
        return RadarSource.valueOf(PreferenceStore.getInstance().getString("prefRadarSourceNew", RadarSource.RAIN_VIEWER.name()));
    }


    /**
     * The check is posted on the decor view, so it runs on the UI thread after delay ms, when the
     * window is more likely to report insets. callback.onDone therefore runs later, never before
     * this method returns.
     */
    public void runAfterLayout(final Activity activity, final AppSettings.DoneCallback callback, long delay) {
        final View view = activity.getWindow().getDecorView();
        view.postDelayed(() -> checkNotch(view, callback), delay);
    }

    public void notifyWidgetReceiver() {
        WidgetNotificationReceiver.sendManualUpdate(context);
    }

    /**
     * Only for US, Canada or European codes: removes the pollen init marker and turns the pollen
     * section on; other countries leave both untouched.
     */
    public void resetPollenCount(String countryCode) {
        boolean isUS = "US".equalsIgnoreCase(countryCode);
        boolean isCA = "CA".equalsIgnoreCase(countryCode);
        if (isUS || isCA || CountryResolver.isEuropeanCountry(countryCode)) {
            PreferenceStore.getInstance().remove("prefInitPollenCount");
            PreferenceStore.getInstance().putBoolean("prefLayoutPollenCount", true);
        }
    }

    /**
     * Null insets end the check without touching the stored flag. On API 28 and later, a present
     * cutout stores whether it has any bounding rectangle. With no cutout object, or on older
     * versions, isNotch keeps whatever was stored before, which defaults to false.
     */
    private static void checkNotch(View view, AppSettings.DoneCallback callback) {
        final WindowInsets insets = view.getRootWindowInsets();
        if (insets == null) {
            callback.onDone();
            return;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            final DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout == null) {
                callback.onDone();
                return;
            }
            final List<Rect> cutoutRects = cutout.getBoundingRects();
            final boolean isNotch = cutoutRects != null && !cutoutRects.isEmpty();
            PreferenceStore.getInstance().putBoolean("isNotch", isNotch);
        }

        callback.onDone();
    }

    /** The current place (the device's location) is on: "-1" then stands for where the device is. */
    public boolean isAutoLocation() {
        return !PreferenceStore.getInstance().getBoolean("prefTurnOffCurrentPlace", false);
    }

    public boolean isNotch() {
        return PreferenceStore.getInstance().getBoolean("isNotch", false);
    }

    public boolean isConditionsEnabled() {
        return PreferenceStore.getInstance().getBoolean("prefConditions", true);
    }

    public boolean isDailyLayout() {

        return PreferenceStore.getInstance().getBoolean("prefLayoutDaily", true);
    }

    public boolean isHourlyLayout() {

        return PreferenceStore.getInstance().getBoolean("prefLayoutHourly", true);
    }

    public boolean isSunLayout() {

        return PreferenceStore.getInstance().getBoolean("prefLayoutSun", true);
    }

    public boolean isMoonLayout() {

        return PreferenceStore.getInstance().getBoolean("prefLayoutMoon", true);
    }

    public boolean isWindLayout() {

        return PreferenceStore.getInstance().getBoolean("prefLayoutWind", true);
    }

    public boolean isDetailLayout() {

        return PreferenceStore.getInstance().getBoolean("prefLayoutDetail", true);
    }

    public boolean isRadarLayout() {
        return PreferenceStore.getInstance().getBoolean("prefLayoutRadar", true);

    }

    public boolean isPollenCountLayout() {
        return PreferenceStore.getInstance().getBoolean("prefLayoutPollenCount", false);


    }

    public boolean isAirQualityLayout() {
        return PreferenceStore.getInstance().getBoolean("prefLayoutAirQualityIndex", true);
    }

    public boolean isChanceOfRainLayout() {
        return PreferenceStore.getInstance().getBoolean("prefLayoutChanceOfRain", true);
    }

    /**
     * Maps the stored choice to a percentage: 5→90, 4→80, 3→70, 2→60, 1→50, and anything else (0,
     * negatives, 6 and above) →40. The default "2" gives 60, and non-numeric text throws.
     */
    public int getChanceOfRainThreshold() {

        final int pref = Integer.valueOf(PreferenceStore.getInstance().getString("prefChanceOf", "2"));
        switch (pref) {

            case 5:
                return 90;

            case 4:
                return 80;

            case 3:
                return 70;

            case 2:
                return 60;

            case 1:
                return 50;

            default:
                return 40;
        }
    }


    /**
     * Stored by enum name; setDataSourceForCountry may replace it for European countries.
     */
    public AirApiSource getAirDataSource() {
        return AirApiSource.valueOf(PreferenceStore.getInstance().getString("prefAirDataSource", AirApiSource.AQICN.name()));
    }

    public void setAirDataSource(AirApiSource source) {
        PreferenceStore.getInstance().putString("prefAirDataSource", source.name());
    }

    /**
     * If the stored text is not a WeatherProvider constant, valueOf throws and the exception is
     * swallowed. A fixed fallback provider is then written back, so later reads return it
     * directly.
     */
    public WeatherProvider getDataSource() {
        final String vPrefDataSource = PreferenceStore.getInstance().getString("valueDataSource", WeatherApplication.DEFAULT_DATA_SOURCE.toString());
        try {
            if (WeatherProvider.valueOf(vPrefDataSource) != null)
                return WeatherProvider.valueOf(vPrefDataSource);
        } catch (Exception e) {
        }
        final WeatherProvider weatherProvider = WeatherProvider.TODAY_WEATHER_FLEX;
        setDataSource(weatherProvider);
        return weatherProvider;
    }

    /**
     * Reads through getDataSource, so an invalid stored value is first replaced by the fallback,
     * which is not one of the six providers listed here.
     */
    public boolean isPremiumDataSource() {
        WeatherProvider source = getDataSource();
        return source == WeatherProvider.WEATHER_COMPANY_DATA
                || source == WeatherProvider.ACCUWEATHER
                || source == WeatherProvider.HERE
                || source == WeatherProvider.FORECAST_IO
                || source == WeatherProvider.APPLE_WEATHERKIT
                || source == WeatherProvider.HERE_NEW_NEW;
    }

    public void setDataSource(WeatherProvider source) {
        PreferenceStore.getInstance().putString("valueDataSource", source.toString());
    }

    public void setRadarSource(RadarSource source) {
        PreferenceStore.getInstance().putString("prefRadarSourceNew", source.name());
    }

    /**
     * Expects JSON array text in the form getPremiumCountries parses; it is stored as given, so
     * casing is normalised only on read.
     */
    public void setPremiumCountries(String countries) {
        PreferenceStore.getInstance().putString("prefListOfCountriesPremiumForever", countries);
    }

    /**
     * Inverted flag: prefStatusbar true means the status bar is shown, and with nothing stored it
     * is not hidden.
     */
    public boolean isStatusbarHidden() {
        return !PreferenceStore.getInstance().getBoolean("prefStatusbar", true);
    }
}
