/*
 * Settings screen for the ongoing status-bar notification and the daily notification.
 * bindPreferences looks up the preferences, registers this fragment as their listener, fills their
 * summaries from PreferenceStore, builds the location list from PlaceManager and moves the old
 * daily/hourly flags into the weather type value. onPreferenceChange lets a change through only
 * when PermissionHelper reports permissions. It then refreshes the matching summary and asks
 * AppSettings or WidgetNotificationReceiver to redraw. onPreferenceClick opens a time picker for
 * the daily time and reschedules the alarm through AlarmScheduler. The summary helpers use the
 * fields set in bindPreferences, so they work only after it has run.
 */
package app.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.alerts.AlarmScheduler;
import app.alerts.PlaceDatabase;
import app.alerts.PlaceManager;
import app.alerts.AppSettings;

import app.graphics.DeviceUtils;
import app.graphics.PermissionHelper;
import app.graphics.PreferenceStore;

import app.util2.WeatherMath;

import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.SplashActivity;
import mobi.meldalio.weather.reciver.WidgetNotificationReceiver;

import weather.model.Location2;

/**
 * Acts as both the change listener and the click listener for its own preferences, and tells them
 * apart by key.
 */
public class OnGoingNotificationSettingsFragment extends PreferenceBaseFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * These fields stay null until bindPreferences assigns them.
     */
    private MaterialListPreference themePref;
    private MaterialListPreference informationTypePref;
    private MaterialListPreference locationPref;
    private MaterialListPreference weatherTypePref;
    private CheckBoxPreference barNotificationPref;

    @Override
    protected int getPreferencesResId() {
        // The keys looked up in bindPreferences must exist in this XML, or the casts and listener
        // calls there fail.
        return R.xml.on_going_notification;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindPreferences() {

        barNotificationPref = (CheckBoxPreference) findPreference("prefBarNotification");
        themePref = (MaterialListPreference) getPreferenceScreen().findPreference("prefBarNotificationThemeNew");
        informationTypePref = (MaterialListPreference) getPreferenceScreen().findPreference("prefBarNotificationInformationType");
        locationPref = (MaterialListPreference) getPreferenceScreen().findPreference("prefOnGoingNotificationLocation");
        weatherTypePref = (MaterialListPreference) getPreferenceScreen().findPreference("prefBarWeatherType");

        // Each key handled in the onPreferenceChange switch must match one of the keys registered
        // here.
        barNotificationPref.setOnPreferenceChangeListener(this);
        themePref.setOnPreferenceChangeListener(this);
        informationTypePref.setOnPreferenceChangeListener(this);
        locationPref.setOnPreferenceChangeListener(this);
        weatherTypePref.setOnPreferenceChangeListener(this);
        findPreference("prefDailyNotification").setOnPreferenceChangeListener(this);
        findPreference("prefDailyTime").setOnPreferenceClickListener(this);

        // Stored values are numeric strings, and parseInt throws on anything else; the default "0"
        // gives the system theme and temperature summaries.
        updateThemeSummary(Integer.parseInt(PreferenceStore.getInstance().getString("prefBarNotificationThemeNew", "0")));
        updateInformationTypeSummary(Integer.parseInt(PreferenceStore.getInstance().getString("prefBarNotificationInformationType", "0")));

        // Can open SplashActivity and return early, leaving the location list without entries.
        loadLocationEntries();

        // migrate the old daily/hourly flags into the weather type preference
        if (PreferenceStore.getInstance().getBoolean("prefOnGoingNotificationDaily", false)) {
            // The daily flag is checked first, so it wins when both flags are set; clearing the
            // flag makes the migration run only once.
            weatherTypePref.setValue("2");
            PreferenceStore.getInstance().putBoolean("prefOnGoingNotificationDaily", false);
        } else if (PreferenceStore.getInstance().getBoolean("prefOnGoingNotificationHourly", false)) {
            weatherTypePref.setValue("1");
            PreferenceStore.getInstance().putBoolean("prefOnGoingNotificationHourly", false);
        }

        weatherTypePref.setTitle(WeatherMath.capitalize(getString(R.string.weather_type)));

        // Reads the value after the migration, so the summary shows the migrated choice.
        updateWeatherTypeSummary(Integer.parseInt(weatherTypePref.getValue()));

        // Earlier steps already set the listener and summary on this preference, but it is taken
        // off the screen and cannot be changed here.
        if (DeviceUtils.isNotificationThemeUnsupported()) {
            getPreferenceScreen().removePreference(themePref);
        }
    }

    /**
     * Any value other than 0 or 1, negatives included, shows the dark summary.
     */
    private void updateThemeSummary(int val) {
        if (val == 0) { // value 0 is system theme
            themePref.setSummary(R.string.theme_system);
        } else if (val == 1) { // value 1 is light theme
            themePref.setSummary(R.string.theme_light);
        } else { // value 2 is dark theme
            themePref.setSummary(R.string.theme_dark);
        }
    }

    private void updateInformationTypeSummary(int val) {
        // Every value other than 0 shows the conditions summary.
        if (val == 0) {
            informationTypePref.setSummary(R.string.temperature);
        } else {
            informationTypePref.setSummary(R.string.conditions);
        }
    }

    /**
     * Builds parallel arrays where index i pairs a city name with its place id.
     */
    private void loadLocationEntries() {
        ArrayList<Location2> listLocations = PlaceManager.getInstance().getPlaces();
        // With no saved places, the splash screen is launched and the preference keeps whatever
        // entries it had.
        if (listLocations == null || listLocations.size() == 0) {
            SplashActivity.launch(activity);
            return;
        }

        String notificationLocationId = PreferenceStore.getInstance().getString("prefOnGoingNotificationLocation", "");

        String[] entries = new String[listLocations.size()];
        String[] values = new String[listLocations.size()];
        boolean isFound = false;

        for (int i = 0; i < listLocations.size(); i++) {
            entries[i] = listLocations.get(i).getCityName();
            values[i] = listLocations.get(i).getPlaceId();
            if (values[i].equals(notificationLocationId)) {
                isFound = true;
            }
        }

        // A stored id that matches no place falls back to the first place; for example, a stored
        // "abc" with places [x, y] selects x.
        if (!isFound) {
            notificationLocationId = listLocations.get(0).getPlaceId();
        }

        locationPref.setEntries(entries);
        locationPref.setEntryValues(values);
        // Skipped only when the chosen id is empty.
        if (!TextUtils.isEmpty(notificationLocationId)) {
            locationPref.setValue(notificationLocationId);
            // The summary name comes from PlaceDatabase by id rather than from listLocations.
            locationPref.setSummary(PlaceDatabase.getInstance().getPlace(notificationLocationId).getCityName());
        }
    }

    /**
     * Called with the new id before the preference has stored it.
     */
    private void updateLocationSummary(String placeId) {
        locationPref.setSummary(PlaceDatabase.getInstance().getPlace(placeId).getCityName());
    }

    /**
     * The values 1 and 2 are the same ones the migration in bindPreferences writes for hourly and
     * daily.
     */
    private void updateWeatherTypeSummary(int value) {
        if (value == 0) {
            weatherTypePref.setSummary(getString(R.string.none));
        } else if (value == 1) {
            weatherTypePref.setSummary(getString(R.string.hourly));
        } else {
            weatherTypePref.setSummary(getString(R.string.daily));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Without permissions, the method returns false, so the new value is not stored; both
        // callbacks are empty, so granting the permission does not apply the change and the user
        // must pick it again.
        if (!PermissionHelper.hasPermissions()) {
            PermissionHelper.requestPermissions(activity, new PermissionGrantedCallback() {
                @Override
                public void onPermissionGranted(String[] permissions) {
                }
            }, new PermissionDeniedCallback() {
                @Override
                public void onPermissionDenied(String[] permissions) {

                }
            });
            return false;
        }

        switch (preference.getKey()) {
            case "prefDailyNotification":
                // A checkbox delivers a Boolean here: true refreshes the widgets and false
                // restarts them.
                if ((boolean) newValue)
                    AppSettings.getInstance().refreshWidgets();
                else
                    AppSettings.getInstance().restartWidgets();
                break;

            case "prefBarNotificationThemeNew":
                updateThemeSummary(Integer.valueOf((String) newValue));
                // The current notification is cancelled before the receiver is notified, so the
                // notification is posted again with the new theme or information type.
                AppSettings.getInstance().cancelNotification();
                AppSettings.getInstance().notifyWidgetReceiver();
                break;

            case "prefBarNotificationInformationType":
                updateInformationTypeSummary(Integer.valueOf((String) newValue));
                AppSettings.getInstance().cancelNotification();
                AppSettings.getInstance().notifyWidgetReceiver();
                break;

            case "prefOnGoingNotificationLocation":
                updateLocationSummary((String) newValue);
                // Location changes ask the receiver for a manual update rather than cancelling the
                // notification first.
                WidgetNotificationReceiver.sendManualUpdate(activity);
                break;

            case "prefBarWeatherType":
                updateWeatherTypeSummary(Integer.valueOf((String) newValue));
                WidgetNotificationReceiver.sendManualUpdate(activity);
                break;

            case "prefBarNotification":
                if ((boolean) newValue)
                    AppSettings.getInstance().notifyWidgetReceiver();
                else
                    AppSettings.getInstance().cancelNotification();
                break;
        }
        // Returning true lets the preference store newValue after the summary has been updated.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "prefDailyTime":

                Calendar calendar = Calendar.getInstance();
                // The calendar starts from the stored daily time, so the picker opens at the
                // current setting.
                calendar.setTimeInMillis(AppSettings.getInstance().getDailyTime());
                TimePickerDialog ref = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // Only the hour and minute are replaced, and the stored date and seconds
                        // are kept; stored 07:30 and a pick of 21:15 give the same date at 21:15.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        AppSettings.getInstance().setDailyTime(calendar.getTimeInMillis());
                        // initData has an empty body, so nothing on screen is refreshed here.
                        initData();

                        // Runs after the new time is saved, so the rescheduled alarm uses it.
                        AlarmScheduler.getInstance(activity).scheduleDailyNotification();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
                ref.show(getFragmentManager(), "TimePicker");
                break;
        }
        // Returns false for every key, including after the picker has been shown.
        return false;
    }
}
