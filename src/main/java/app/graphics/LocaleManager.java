/*
 * Turns the stored language index into a Locale and a language tag, falling back to the system
 * locale when the index is 0 or out of range. getSelectedCode reads the preference and the
 * resource array on every call, and getLocale and getLanguageName both build on it. updateLocale
 * applies the result to the process, the app resources and WeatherConfig. It needs the application
 * context and the WeatherConfig instance to exist first.
 */
package app.graphics;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import app.common.WeatherConfig;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;

/**
 * The app's language: the "prefLanguage" setting is an index into R.array.entriesLanguage, whose
 * entry 0 means the system language and whose other entries are language tags such as "de",
 * "pt-BR" or "es-419".
 */
public class LocaleManager {

    /**
     * Created lazily. It holds no state of its own; every call reads the preference and the
     * resources again.
     */
    private static LocaleManager instance;

    public static synchronized LocaleManager getInstance() {
        if (instance == null) {
            instance = new LocaleManager();
        }
        return instance;
    }

    /** The chosen language as a Locale; the system locale when none is chosen. */
    public Locale getLocale() {
        String code = getSelectedCode();
        return code != null ? getLocale(code, true) : getSystemLocale();
    }

    /**
     * Locale for a tag such as "pt-BR" or "zh_TW"; withCountry false keeps only the language.
     */
    public Locale getLocale(String code, boolean withCountry) {
        // The tag is split on hyphen or underscore: "es-419" gives ["es", "419"], so the country
        // becomes "419".
        String[] parts = code.split("[-_]");
        if (withCountry && parts.length > 1) {
            // The first and last parts are used, so any middle part of a three-part tag is
            // dropped.
            return new Locale(parts[0], parts[parts.length - 1]);
        }
        return new Locale(parts[0]);
    }

    /**
     * The chosen language's tag from R.array.entriesLanguage. For the system language, the entry
     * with the same language and country, else the first with the same language, else the bare
     * language code.
     */
    public String getLanguageName() {
        String code = getSelectedCode();
        if (code != null) {
            return code;
        }
        Locale system = getSystemLocale();
        // The system language is mapped to the old codes so that it can match the tags in the
        // array.
        String language = legacyLanguageCode(system.getLanguage());
        // A system locale of pt_BR gives "pt-BR". With no country the tag ends in "-", matches
        // nothing, and the later passes decide.
        String tag = language + "-" + system.getCountry();
        String[] codes = getCodes();
        // Index 0 is skipped because it is the system-language entry, not a tag.
        for (int i = 1; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(tag)) return codes[i];
        }
        for (int i = 1; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(language)) return codes[i];
        }
        for (int i = 1; i < codes.length; i++) {
            // The third pass covers a language listed only with a region: system "pt" with only
            // "pt-BR" listed returns "pt-BR".
            if (codes[i].toLowerCase(Locale.ROOT).startsWith(language + "-")) return codes[i];
        }
        return language;
    }

    /**
     * Makes the chosen language the process default, the app resources' locale and the language
     * the weather sources are asked for.
     */
    public void updateLocale() {
        Locale locale = getLocale();
        // Sets the process default so that locale-dependent formatting follows the chosen
        // language.
        Locale.setDefault(locale);
        Resources resources = WeatherApplication.getAppContext().getResources();
        // The current configuration is copied so that it is not changed before updateConfiguration
        // applies it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        WeatherConfig.requireInstance().setLanguage(getLanguageName());
    }

    private String getSelectedCode() {
        // The preference is stored as a string. A value that is not a number makes parseInt throw
        // NumberFormatException.
        int index = Integer.parseInt(PreferenceStore.getInstance().getString("prefLanguage", "0"));
        String[] codes = getCodes();
        // An index out of range is treated like 0, so a stored index past the end of the array
        // falls back to the system language.
        if (index <= 0 || index >= codes.length) {
            return null;
        }
        return codes[index];
    }

    private String[] getCodes() {
        Context context = WeatherApplication.getAppContext();
        return context.getResources().getStringArray(R.array.entriesLanguage);
    }

    private Locale getSystemLocale() {
        // From API 24 the configuration holds a locale list, and entry 0 is the user's first
        // choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    /** The tags use the old codes for Hebrew, Indonesian and Yiddish. */
    private static String legacyLanguageCode(String language) {
        switch (language) {
            case "he":
                return "iw";
            case "id":
                return "in";
            case "yi":
                return "ji";
            default:
                return language;
        }
    }
}
