/*
 * Builds the app's main settings screen from an XML preference resource and keeps each entry's
 * summary in step with the stored settings. bindPreferences looks up every preference by key,
 * routes clicks and value changes to this fragment, and removes entries that do not apply.
 * initData fills the list entries and summaries, and onResume reworks the premium, referral and
 * tablet entries each time the screen comes back. Clicks mostly open other screens, while value
 * changes write to shared stores such as PreferenceStore, AppSettings and LocaleProvider and then
 * restart the main activity or the whole app where the change needs it. sendFeedback is static and
 * needs only a Context.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialEditTextPreference;
import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import billing.PremiumManager;

import app.alerts.GreetingManager;
import app.alerts.PlaceManager;
import app.alerts.AlarmScheduler;
import app.alerts.AppSettings;

import java.util.Locale;

import app.weather.tiles.RadarSource;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.AboutActivity;
import mobi.meldalio.weather.activity.BaseActivity;
import mobi.meldalio.weather.activity.DataSourceActivity;
import mobi.meldalio.weather.activity.IconSetActivity;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.MapActivity;
import mobi.meldalio.weather.activity.NewFeaturesActivity;
import mobi.meldalio.weather.activity.NotificationActivity;
import mobi.meldalio.weather.activity.PremiumActivity;
import mobi.meldalio.weather.activity.ReferralCodeActivity;
import mobi.meldalio.weather.activity.SplashActivity;
import mobi.meldalio.weather.activity.UnitActivity;
import mobi.meldalio.weather.preference.SafeMaterialListPreference;

import app.user.LocaleProvider;

import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;

import org.json.JSONObject;

import app.util2.AnalyticsLogger;
import app.util2.Preferences;

import app.common.ThemeMode;
import app.common.WeatherProvider;

public class MainSettingsFragment extends PreferenceBaseFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Installed package version, read in bindPreferences; it stays null if the package lookup
     * fails.
     */
    private String versionName;

    private MaterialEditTextPreference namePref;
    private SafeMaterialListPreference languagePref;
    private MaterialListPreference updateFrequencyPref;
    private MaterialListPreference themePref;
    private PreferenceScreen preferenceScreen;
    /**
     * Preferences that react to clicks. The ads privacy, referral and premium entries among them
     * may be removed from the screen in bindPreferences or onResume, depending on premium status
     * and consent state.
     */
    private Preference aboutPref, iconSetPref, unitPref, adsPrivacyPref,
            notificationPref, feedbackPref, referralCodePref, goPremiumPref, dataSourcePref, layoutPref, radarPref;
    /**
     * Kept only on tablets; onResume removes it when the isTablet resource is false.
     */
    private CheckBoxPreference tabletLayoutPref;

    /**
     * Names a locale in its own language and, except for English, appends the country, which
     * getDisplayCountry() renders in the default locale. For example, fr_CA with an English
     * default locale gives "français (Canada)", while en_GB gives just "English". A locale with no
     * country gets no parentheses.
     */
    private String languageDisplayName(Locale locale) {
        String language = locale.getDisplayLanguage(locale);
        String country = locale.getDisplayCountry();
        if (!TextUtils.isEmpty(country) && !"en".equals(locale.getLanguage())) {
            language += " (" + country + ")";
        }
        return language;
    }

    /**
     * Maps the stored data source to its display-name string, with three pairs of provider values
     * each sharing one name. Any value not listed here, null included, returns the empty string,
     * and sendFeedback then leaves the source out of the subject.
     */
    private static String getSourceName(Context context) {
        WeatherProvider provider = AppSettings.getInstance().getDataSource();
        String providerName = "";
        if (provider == WeatherProvider.TODAY_WEATHER_FLEX) {
            providerName = context.getString(R.string.source_todayweather);
        } else if (provider == WeatherProvider.OPEN_WEATHER_MAP) {
            providerName = context.getString(R.string.source_openweathermap);
        } else if (provider == WeatherProvider.OPENMETEO) {
            providerName = context.getString(R.string.source_open_meteo);
        } else if (provider == WeatherProvider.WEATHER_BIT) {
            providerName = context.getString(R.string.source_weather_bit);
        } else if (provider == WeatherProvider.YRNO || provider == WeatherProvider.YRNO_OLD) {
            providerName = context.getString(R.string.source_yr_no);
        } else if (provider == WeatherProvider.HERE || provider == WeatherProvider.HERE_NEW_NEW) {
            providerName = context.getString(R.string.source_here);
        } else if (provider == WeatherProvider.ACCUWEATHER) {
            providerName = context.getString(R.string.source_accuweather_dot_com);
        } else if (provider == WeatherProvider.APPLE_WEATHERKIT) {
            providerName = context.getString(R.string.source_apple);
        } else if (provider == WeatherProvider.WEATHER_NEWS) {
            providerName = context.getString(R.string.source_weathernews);
        } else if (provider == WeatherProvider.FORECA) {
            providerName = context.getString(R.string.source_foreca);
        } else if (provider == WeatherProvider.TODAY_WEATHER) {
            providerName = context.getString(R.string.source_xiaomi);
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE || provider == WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL) {
            providerName = context.getString(R.string.source_weather_gov);
        } else if (provider == WeatherProvider.WEATHER_CA) {
            providerName = context.getString(R.string.source_weather_ca);
        } else if (provider == WeatherProvider.BOM) {
            providerName = context.getString(R.string.source_weather_bom);
        } else if (provider == WeatherProvider.METEO_FRANCE) {
            providerName = context.getString(R.string.source_meteo_france);
        } else if (provider == WeatherProvider.DWD) {
            providerName = context.getString(R.string.source_dwd);
        } else if (provider == WeatherProvider.SMHI) {
            providerName = context.getString(R.string.source_smhi);
        } else if (provider == WeatherProvider.DMI) {
            providerName = context.getString(R.string.source_dmi);
        } else if (provider == WeatherProvider.METIE) {
            providerName = context.getString(R.string.source_metie);
        } else if (provider == WeatherProvider.FMI) {
            providerName = context.getString(R.string.source_fmi);
        } else if (provider == WeatherProvider.METEOSWISS) {
            providerName = context.getString(R.string.source_meteo_swiss);
        } else if (provider == WeatherProvider.JMA) {
            providerName = context.getString(R.string.source_jma);
        } else if (provider == WeatherProvider.AEMET) {
            providerName = context.getString(R.string.source_aemet);
        }

        return providerName;
    }

    /**
     * Fills parallel name and value arrays for the theme list: four entries when the device
     * supports a system theme, otherwise three. AUTO is always first, and SYSTEM takes index 1
     * only on supporting devices. updateThemeSummary turns the stored value back into a ThemeMode
     * with valueOf, so these strings must be the constant names.
     */
    private void setupThemeList() {
        String[] themeNameList = new String[DeviceUtils.supportsSystemTheme() ? 4 : 3];
        String[] themeValues = new String[DeviceUtils.supportsSystemTheme() ? 4 : 3];

        themeNameList[0] = context.getString(R.string.theme_auto);
        themeValues[0] = ThemeMode.AUTO.toString();

        if (DeviceUtils.supportsSystemTheme()) {
            themeNameList[1] = context.getString(R.string.theme_system);
            themeNameList[2] = context.getString(R.string.theme_light);
            themeNameList[3] = context.getString(R.string.theme_dark);

            themeValues[1] = ThemeMode.SYSTEM.toString();
            themeValues[2] = ThemeMode.LIGHT.toString();
            themeValues[3] = ThemeMode.DARK.toString();
        } else {
            themeNameList[1] = context.getString(R.string.theme_light);
            themeNameList[2] = context.getString(R.string.theme_dark);

            themeValues[1] = ThemeMode.LIGHT.toString();
            themeValues[2] = ThemeMode.DARK.toString();
        }


        themePref.setEntries(themeNameList);
        themePref.setEntryValues(themeValues);
    }

    /**
     * The summary shows the name held by LocaleProvider, not the preference's own text, so it must
     * be refreshed after that value is set.
     */
    private void updateNameSummary() {
        namePref.setSummary(LocaleProvider.getInstance().getUserName());
    }

    /**
     * Looks up the stored radar source's display name by its picker position. getRadarIndex must
     * return an index inside the array from getRadarNames, or this throws.
     */
    private void updateRadarSummary() {
        String[] list = MapActivity.getRadarNames(context);
        int selectedIndex = MapActivity.getRadarIndex(AppSettings.getInstance().getRadarSource());
        radarPref.setSummary(list[selectedIndex]);
    }

    /**
     * Also refreshes the theme summary, so one call updates both labels. Stored index "0" means
     * the default language. For any other index the label is built from Locale.getDefault(), not
     * from the index, so it reflects whatever locale is currently in effect. A stored value that
     * is not a number makes parseInt throw.
     */
    private void updateLanguageSummary() {
        updateThemeSummary();

        int selectedIndex = Integer.parseInt(PreferenceStore.getInstance().getString("prefLanguage", "0"));
        if (selectedIndex == 0) {
            languagePref.setSummary(R.string.default_language);
        } else {
            languagePref.setSummary(languageDisplayName(Locale.getDefault()));
        }
    }

    /**
     * Called from onResume, so the summary reflects a source that was changed on another screen.
     */
    private void updateDataSourceSummary() {
        WeatherProvider provider = AppSettings.getInstance().getDataSource();
        String source = DataSourceActivity.getSourceSummary(context, provider);
        dataSourcePref.setSummary(source);
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.settings;
    }

    /**
     * Uses the preference fields assigned in bindPreferences, so those must be bound first.
     * Language entries are set before the language summary is computed. The stored
     * update-frequency index defaults to "0" and picks the entry shown as the summary.
     */
    @Override
    protected void initData() {
        setupLanguageEntries();
        updateLanguageSummary();
        updateNameSummary();
        setupThemeList();

        int updateFrequencyIndex = Integer.parseInt(PreferenceStore.getInstance().getString("prefUpdateFrequency", "0"));
        setupUpdateFrequency(updateFrequencyIndex);
    }

    @Override
    protected void bindPreferences() {
        // Keeps the screen so that entries can be removed later from onResume. findPreference
        // returns null for a key missing from the XML, and each cast below requires the key to be
        // of the matching preference class.
        preferenceScreen = getPreferenceScreen();

        layoutPref = getPreferenceScreen().findPreference("prefLayout");
        unitPref = getPreferenceScreen().findPreference("prefUnit");
        iconSetPref = getPreferenceScreen().findPreference("prefIconSet");
        notificationPref = getPreferenceScreen().findPreference("prefNotification");
        dataSourcePref = getPreferenceScreen().findPreference("prefDataSource");
        languagePref = (SafeMaterialListPreference) getPreferenceScreen().findPreference("prefLanguage");
        updateFrequencyPref = (MaterialListPreference) getPreferenceScreen().findPreference("prefUpdateFrequency");
        namePref = (MaterialEditTextPreference) getPreferenceScreen().findPreference("prefName");
        aboutPref = getPreferenceScreen().findPreference("prefAbout");
        adsPrivacyPref = getPreferenceScreen().findPreference("prefAdsPrivacy");
        feedbackPref = getPreferenceScreen().findPreference("prefFeedback");
        goPremiumPref = getPreferenceScreen().findPreference("prefGoPremium");
        themePref = (MaterialListPreference) getPreferenceScreen().findPreference("prefThemeMainNew");
        tabletLayoutPref = (CheckBoxPreference) getPreferenceScreen().findPreference("prefTabletLayout");
        referralCodePref = getPreferenceScreen().findPreference("prefReferralCode");
        radarPref = getPreferenceScreen().findPreference("prefSettingRadar");

        goPremiumPref.setOnPreferenceClickListener(this);
        feedbackPref.setOnPreferenceClickListener(this);
        layoutPref.setOnPreferenceClickListener(this);
        iconSetPref.setOnPreferenceClickListener(this);
        unitPref.setOnPreferenceClickListener(this);
        notificationPref.setOnPreferenceClickListener(this);
        dataSourcePref.setOnPreferenceClickListener(this);
        adsPrivacyPref.setOnPreferenceClickListener(this);
        languagePref.setOnPreferenceChangeListener(this);
        updateFrequencyPref.setOnPreferenceChangeListener(this);
        themePref.setOnPreferenceChangeListener(this);
        namePref.setOnPreferenceChangeListener(this);
        tabletLayoutPref.setOnPreferenceChangeListener(this);
        referralCodePref.setOnPreferenceClickListener(this);
        radarPref.setOnPreferenceClickListener(this);

        // The name entry is shown only once a user name exists; with an empty name it is taken off
        // the screen.
        if (TextUtils.isEmpty(LocaleProvider.getInstance().getUserName())) {
            preferenceScreen.removePreference(namePref);
        }

        // String.replace removes every period in the message, not just a trailing one.
        String feedbackSummary = getResources().getString(R.string.mgs_feedback).replace(".", "");
        feedbackPref.setSummary(feedbackSummary);


        // Resolves two theme attributes to colour resource ids. getResourceId returns 0 for an
        // attribute the theme lacks, and the TypedArray is recycled as soon as both ids are read.
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(new int[]{R.attr.textColorDefault, R.attr.textColorPrimary});
        int titleResId = a.getResourceId(0, 0);
        int contentResId = a.getResourceId(1, 0);
        a.recycle();

        // Gives the name dialog's text field the colour from the second attribute.
        namePref.getEditText().setTextColor(ContextCompat.getColor(context, contentResId));
        // These configure the language dialog: a tint for its OK button, a neutral "translate"
        // button that opens the translation project, and an OK button.
        languagePref.tintColor = ContextCompat.getColor(context, titleResId);
        languagePref.neutralButtonText = getString(R.string.translate);
        languagePref.positiveButtonText = getString(R.string.ok);
        // The callback does not check which action fired; it always starts a VIEW intent for the
        // project page.
        languagePref.dialogCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://translations.example/collaboration/project?id=PROJECT_ID"));
                startActivity(intent);
            }
        };

        aboutPref.setOnPreferenceClickListener(this);

        // The version label reads as the version text followed by versionName, with the premium
        // label in parentheses for premium users. If the package lookup fails, the stack trace is
        // printed and the summary keeps its XML value.
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            String version = context.getText(R.string.version) + " " + versionName;
            if (PremiumManager.getInstance().isPremium()) {
                version += " (" + context.getString(R.string.premium) + ")";
            }
            aboutPref.setSummary(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The ads privacy entry stays only for non-premium users for whom the consent SDK reports
        // that privacy options are required.
        if (PremiumManager.getInstance().isPremium()) {
            preferenceScreen.removePreference(adsPrivacyPref);
        } else {
            if (!isPrivacyOptionsRequired()) {
                preferenceScreen.removePreference(adsPrivacyPref);
            }
        }

        updateRadarSummary();
    }

    /**
     * Compares the consent status with REQUIRED, so both NOT_REQUIRED and UNKNOWN give false and
     * hide the entry.
     */
    public boolean isPrivacyOptionsRequired() {
        return UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Dispatches on the preference key. Returning true lets the preference save newValue, and
     * returning false discards it. List preferences pass their entry value as a String, which is
     * why the language and frequency cases cast and parse it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "prefName":
                String name = newValue.toString();
                // The name goes to LocaleProvider first because both the greeting refresh and the
                // summary read it from there.
                LocaleProvider.getInstance().setUserName(name);
                GreetingManager.getInstance().refreshGreeting();

                updateNameSummary();
                break;
            case "prefLanguage": {
                int selectedLangIndex = Integer.parseInt((String) newValue);
                onLanguageSelected(selectedLangIndex);
                break;
            }
            // A theme change restarts the whole app through SplashActivity, not only the main
            // activity.
            case "prefThemeMainNew":
                SplashActivity.restartApp(context);
                return true;
            case "prefTabletLayout":
                restartMainActivity();
                break;
            case "prefUpdateFrequency":
                int frequency = Integer.parseInt((String) newValue);
                // Index 0 is the entry that setupUpdateFrequency marks as premium. A non-premium
                // user who picks it is sent to the premium screen, and returning false keeps the
                // old value and summary. Picking "2" instead updates the summary, stores "2" and
                // reschedules.
                if (frequency == 0 && !PremiumManager.getInstance().isPremium()) {
                    PremiumActivity.openPremium(context);
                    return false;
                }

                // The summary is refreshed before rescheduling. schedulePeriodicUpdate reads the
                // interval from the store, which the preference saves only after this returns.
                setupUpdateFrequency(frequency);
                PreferenceStore.getInstance().putString("prefUpdateFrequency", (String) newValue);
                AlarmScheduler.getInstance(context).schedulePeriodicUpdate();
                break;
            case "prefStockPhotos":
                // The analytics event is logged only when the option is switched off; either way
                // the main activity restarts.
                if (!(boolean) newValue) {
                    AnalyticsLogger.getInstance(context).logEvent(preference.getKey());
                }
                restartMainActivity();
                break;
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "prefAbout":
                BaseActivity.start(context, AboutActivity.class);
                break;
            case "prefGoPremium":
                PremiumActivity.openPremium(context);
                break;
            case "prefLayout":
                BaseActivity.start(context, NewFeaturesActivity.class);
                break;
            case "prefRateApp":
                PreferenceStore.getInstance().putInt("prefRate", -1);
                AnalyticsLogger.getInstance(context).logEvent("Settings_Rate");

                MainActivity.openStoreListing(context);
                break;
            case "prefUnit":
                BaseActivity.start(context, UnitActivity.class);
                break;
            case "prefNotification":
                BaseActivity.start(context, NotificationActivity.class);
                break;
            case "prefIconSet":
                BaseActivity.start(context, IconSetActivity.class);
                break;
            case "prefReferralCode":
                BaseActivity.start(context, ReferralCodeActivity.class);
                break;
            case "prefDataSource":
                BaseActivity.start(context, DataSourceActivity.class);
                break;
            case "prefFeedback":
                sendFeedback(context);
                break;
            case "prefAdsPrivacy":
                // The consent form is shown with an empty dismissal listener, so any FormError it
                // reports is ignored.
                UserMessagingPlatform.showPrivacyOptionsForm(
                        context,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                            }
                        });
                break;
            case "prefSettingRadar":
                // The picker opens with the stored radar source preselected.
                int radarIndex = MapActivity.getRadarIndex(AppSettings.getInstance().getRadarSource());

                MapActivity.showRadarPicker(context, radarIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Map the picked list position to a radar source; anything else falls back to TWC
                        RadarSource radarSource;
                        if (which == 1) {
                            radarSource = RadarSource.RAIN_VIEWER;
                        } else if (which == 2) {
                            radarSource = RadarSource.NWS_RADAR;
                        } else if (which == 3) {
                            radarSource = RadarSource.WEATHER_CA_RADAR;
                        } else {
                            radarSource = RadarSource.TWC_RADAR;
                        }

                        // When a non-premium user with the "isNewUserForNewRadar" flag set chooses
                        // TWC_RADAR, the setting is not changed. A try-it dialog appears instead,
                        // and its button opens MapActivity in try mode for the current place.
                        // Every other choice is saved directly.
                        if (radarSource == RadarSource.TWC_RADAR) {
                            if (!PremiumManager.getInstance().isPremium() && PreferenceStore.getInstance().getBoolean("isNewUserForNewRadar", false)) {
                                MapActivity.showTryItFreeDialog(context, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent intent = new Intent(context, MapActivity.class);
                                        intent.putExtra("extra_try_it", true);
                                        intent.putExtra("extra_placeinfo", PlaceManager.getInstance().getCurrentPlace());
                                        context.startActivity(intent);
                                    }
                                });
                            } else {
                                AppSettings.getInstance().setRadarSource(radarSource);
                            }
                        } else {
                            AppSettings.getInstance().setRadarSource(radarSource);
                        }

                        // Runs on every path, so after the try-it dialog the summary still shows
                        // the unchanged source.
                        updateRadarSummary();
                        return true;
                    }
                });
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateDataSourceSummary();
        // Premium users lose the referral entry. The premium entry stays, retitled and showing its
        // price, only for the three listed subscription product ids; it is removed for any other
        // id or an empty one.
        if (PremiumManager.getInstance().isPremium()) {
            preferenceScreen.removePreference(referralCodePref);

            String productId = PremiumManager.getInstance().getProductId();
            if (!TextUtils.isEmpty(productId)) {
                if ("mobi.meldalio.weather.monthly".equals(productId) || "mobi.meldalio.weather.quarterly.new".equals(productId) || "mobi.meldalio.weather.yearly".equals(productId)) {
                    goPremiumPref.setTitle(getString(R.string.premium));
                    String priceText = PremiumManager.getInstance().getPriceText(productId);
                    goPremiumPref.setSummary(priceText);
                } else {
                    preferenceScreen.removePreference(goPremiumPref);
                }
            } else {
                preferenceScreen.removePreference(goPremiumPref);
            }
        } else {
            // For free users, the referral config is JSON with an "enable" flag and an integer
            // "referralCode". For example, {"enable":true,"referralCode":1234} puts the invite
            // message with "1234" into the summary, while "enable":false removes the entry. An
            // empty config, a missing key or malformed JSON leaves the entry as it is, because the
            // exception is caught and dropped.
            String referralConfig = MainActivity.getReferralConfig();
            if (!TextUtils.isEmpty(referralConfig)) {
                try {
                    JSONObject object = new JSONObject(referralConfig);
                    boolean enable = object.getBoolean("enable");
                    if (!enable) {
                        preferenceScreen.removePreference(referralCodePref);
                    } else {
                        int code = object.getInt("referralCode");
                        String message = getString(R.string.invite_your_friends, "" + code);
                        referralCodePref.setSummary(message);
                    }
                } catch (Exception e) {

                }
            }
        }

        // isTablet is a boolean resource, so this check follows the resource qualifiers of the
        // current configuration.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            preferenceScreen.removePreference(tabletLayoutPref);
        }
    }

    /**
     * Rebuilds the five frequency entries, whose values are "0" to "4", and shows the entry at
     * value as the summary. Entry 0 is the first interval string with "30" replaced by "15", plus
     * the premium label in parentheses for free users; a string like "Every 30 minutes" becomes
     * "Every 15 minutes" followed by that tag. A value outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setupUpdateFrequency(int value) {
        Resources res = context.getResources();

        String star = PremiumManager.getInstance().isPremium() ? "" : " (" + res.getString(R.string.premium) + ")";

        String[] values = new String[5];
        values[0] = res.getString(R.string.update_frequency_1).replace("30", "15") + star;
        values[1] = res.getString(R.string.update_frequency_1);
        values[2] = res.getString(R.string.update_frequency_2);
        values[3] = res.getString(R.string.update_frequency_3);
        values[4] = res.getString(R.string.update_frequency_4);

        updateFrequencyPref.setEntries(values);
        updateFrequencyPref.setEntryValues(new CharSequence[]{"0", "1", "2", "3", "4"});
        updateFrequencyPref.setSummary(values[value]);
    }

    /**
     * Keeps entry 0 of the resource array as it is and turns every other language code into a
     * locale name through LocaleManager, so each label is written in its own language. Positions
     * stay aligned with the resource array, and an empty array would make entries[0] throw.
     */
    private void setupLanguageEntries() {
        String[] languagesList = context.getResources().getStringArray(R.array.entriesLanguage);
        String[] entries = new String[languagesList.length];
        entries[0] = languagesList[0];

        for (int i = 1; i < languagesList.length; i++) {
            Locale locale = LocaleManager.getInstance().getLocale(languagesList[i], true);
            entries[i] = languageDisplayName(locale);
        }

        languagePref.setEntries(entries);
    }

    /**
     * Does nothing when the chosen index equals the stored one, so reselecting the current
     * language causes no restart.
     */
    private void onLanguageSelected(int which) {
        int selectedIndex = Integer.parseInt(PreferenceStore.getInstance().getString("prefLanguage", "0"));
        if (which != selectedIndex) {
            // The locale is switched and the cache cleared before the summary is rebuilt and the
            // activity restarts, so the data reloads in the new language. Both read the stored
            // index, which the preference itself saves only after this listener returns.
            PreferenceStore.getInstance().putString("prefLanguage", String.valueOf(which));
            LocaleManager.getInstance().updateLocale();
            Preferences.getInstance().clearAll();
            updateLanguageSummary();
            restartMainActivity();
        }
    }

    /**
     * Builds the subject from the app name, the version, the source name in parentheses when
     * known, and the feedback label. ACTION_SENDTO with a bare mailto: URI limits the choice to
     * email apps, and the support address goes in EXTRA_EMAIL. Nothing starts when no app resolves
     * the intent, and any exception, including a failed package lookup, is swallowed.
     */
    public static void sendFeedback(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String providerName = getSourceName(context);

            String subject = context.getString(R.string.app_name) + " " + versionName;
            if (!TextUtils.isEmpty(providerName)) {
                subject += " (" + providerName + ") - " + context.getString(R.string.feedback);
            } else {
                subject += " - " + context.getString(R.string.feedback);
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@weather-app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * An unset value falls back to DARK, and any mode other than AUTO, SYSTEM or LIGHT is labelled
     * dark. valueOf throws IllegalArgumentException for a stored string that is not a constant
     * name.
     */
    private void updateThemeSummary() {
        String themeName = PreferenceStore.getInstance().getString("prefThemeMainNew", ThemeMode.DARK.toString());
        ThemeMode themeMode = ThemeMode.valueOf(themeName);

        if (themeMode == ThemeMode.AUTO) {
            themePref.setSummary(context.getString(R.string.theme_auto));
        } else if (themeMode == ThemeMode.SYSTEM) {
            themePref.setSummary(context.getString(R.string.theme_system));
        } else if (themeMode == ThemeMode.LIGHT) {
            themePref.setSummary(context.getString(R.string.theme_light));
        } else {
            themePref.setSummary(context.getString(R.string.theme_dark));
        }
    }

    /**
     * CLEAR_TOP removes activities above an existing MainActivity in its task, NEW_TASK allows the
     * start from a non-activity context, and NO_ANIMATION suppresses the transition.
     */
    private void restartMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
}
