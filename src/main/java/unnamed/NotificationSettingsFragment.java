/*
 * Loads one of three preference screens according to the type argument and wires up only the daily
 * one. Its switch schedules or cancels the daily alarm through AlarmScheduler. Its time row opens
 * a time picker; the choice is stored in AppSettings, shown as the summary and, while the
 * notification is on, rescheduled.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

import app.alerts.AlarmScheduler;
import app.alerts.AppSettings;
import app.settings.PreferenceBaseFragment;
import mobi.meldalio.weather.R;

/**
 * Notification settings of one kind, picked by the "type" argument: 0 the daily notification
 * (on/off and time), 1 rain and snow alerts (on/off and the chance of rain that counts), 2 pollen.
 * The daily alarm is scheduled or cancelled as soon as its settings change.
 */
public class NotificationSettingsFragment extends PreferenceBaseFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private Preference dailyTimePref;

    private int getType() {
        // With no arguments or no type this gives 0, and any number other than 1 or 2 also loads
        // the daily screen.
        return getArguments() == null ? 0 : getArguments().getInt("type", 0);
    }

    @Override
    protected int getPreferencesResId() {
        switch (getType()) {
            case 1:
                return R.xml.notification_rain_snow;
            case 2:
                return R.xml.notification_pollen;
            default:
                return R.xml.notification_daily;
        }
    }

    @Override
    protected void bindPreferences() {
        // Only the daily screen has these keys; for other types dailyTimePref stays null, which
        // initData relies on.
        if (getType() == 0) {
            findPreference("prefDailyNotification").setOnPreferenceChangeListener(this);
            dailyTimePref = findPreference("prefDailyTime");
            dailyTimePref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    protected void initData() {
        if (dailyTimePref != null) {
            dailyTimePref.setSummary(DateFormat.getTimeFormat(context).format(AppSettings.getInstance().getDailyTime()));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast assumes the daily switch's Boolean value; returning true lets the preference
        // store it.
        if ((boolean) newValue) {
            AlarmScheduler.getInstance(context).scheduleDailyNotification();
        } else {
            AlarmScheduler.getInstance(context).cancelDailyNotification();
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Calendar calendar = Calendar.getInstance();
        // Starts from the stored time, so the date and seconds are kept and only the hour and
        // minute change: a stored 07:30 and a pick of 18:05 give the same day at 18:05.
        calendar.setTimeInMillis(AppSettings.getInstance().getDailyTime());
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                AppSettings.getInstance().setDailyTime(calendar.getTimeInMillis());
                // Re-reads the stored time to refresh the summary.
                initData();
                // Only an enabled notification is rescheduled; a disabled one keeps the new time
                // for when it is turned on.
                if (AppSettings.getInstance().isDailyNotification()) {
                    AlarmScheduler.getInstance(context).scheduleDailyNotification();
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show();
        return true;
    }
}
