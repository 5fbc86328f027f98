/*
 * Reads and writes the user's greeting name and chosen country through the shared PreferenceStore
 * singleton. LocaleProvider holds no state of its own, so every call goes straight to the store
 * and sees the latest write.
 */
package app.user;

import java.util.Locale;

import app.graphics.PreferenceStore;

/**
 * The user's profile: the name the greeting uses and the country the app settled on (from
 * onboarding's lookup or the current place), falling back to the device locale's country.
 */
public class LocaleProvider {

    private static LocaleProvider instance;

    public static synchronized LocaleProvider getInstance() {
        if (instance == null) {
            instance = new LocaleProvider();
        }
        return instance;
    }

    public String getUserName() {
        return PreferenceStore.getInstance().getString("prefName", "");
    }

    public void setUserName(String name) {
        PreferenceStore.getInstance().putString("prefName", name);
    }

    public String getCountryCode() {
        // Until a code is saved, this falls back to the device locale's country on each call. The
        // answer can be empty when the locale names no country, and it changes when the device
        // locale changes.
        return PreferenceStore.getInstance().getString("prefCountryCode", Locale.getDefault().getCountry());
    }

    public void setCountryCode(String countryCode) {
        PreferenceStore.getInstance().putString("prefCountryCode", countryCode);
    }
}
