/*
 * Fills both lists from the same launchable apps, sorted by label, with entry 0 as default_app and
 * value "". Each list's summary shows the chosen app's label, or the default entry when the stored
 * package is not found. While the fragment is resumed, a change to either key redraws that list's
 * summary and calls WeatherApplication.updateNotifications.
 */
package mobi.meldalio.weather.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;

import java.util.Collections;
import java.util.List;

import app.settings.PreferenceBaseFragment;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;

/**
 * What a tap on a widget's clock or date opens: an installed app for each, stored by package
 * name ("prefClock", "prefCalendar"). The first entry, with an empty value, keeps the default app.
 */
public class WidgetClickFragment extends PreferenceBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in bindPreferences. initData and the change listener dereference them, so
     * bindPreferences must have run first.
     */
    private ListPreference clockPref, calendarPref;

    @Override
    protected int getPreferencesResId() {
        return R.xml.widget_click;
    }

    @Override
    protected void bindPreferences() {
        clockPref = (ListPreference) findPreference("prefClock");
        calendarPref = (ListPreference) findPreference("prefCalendar");
    }

    @Override
    protected void initData() {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities that appear in the launcher are offered.
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

        // One extra slot holds the default entry, so app i sits at index i + 1: with 20 apps the
        // arrays hold 21 items.
        CharSequence[] entries = new CharSequence[apps.size() + 1];
        CharSequence[] values = new CharSequence[apps.size() + 1];
        entries[0] = getString(R.string.default_app);
        values[0] = "";
        for (int i = 0; i < apps.size(); i++) {
            entries[i + 1] = apps.get(i).loadLabel(pm);
            // Only the package name is stored, not the activity.
            values[i + 1] = apps.get(i).activityInfo.packageName;
        }
        setupAppList(clockPref, entries, values);
        setupAppList(calendarPref, entries, values);
    }

    private void setupAppList(ListPreference pref, CharSequence[] entries, CharSequence[] values) {
        pref.setEntries(entries);
        pref.setEntryValues(values);
        // A stored package no longer on the list gives -1, and the summary then shows entries[0].
        // The stored value itself is left unchanged.
        int index = pref.findIndexOfValue(pref.getValue());
        pref.setSummary(entries[index < 0 ? 0 : index]);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("prefClock".equals(key) || "prefCalendar".equals(key)) {
            ListPreference pref = "prefClock".equals(key) ? clockPref : calendarPref;
            // The existing entries are reused, so the installed apps are not queried again on a
            // change.
            setupAppList(pref, pref.getEntries(), pref.getEntryValues());
            WeatherApplication.updateNotifications(context);
        }
    }
}
