/*
 * Shows three provider settings and keeps them in step. The data source row only opens
 * DataSourceActivity, and it takes its summary from AppSettings on every resume. The two list rows
 * store their own values and show their chosen entry as the summary. While the screen is resumed
 * it listens to the shared preferences; on an air quality change it pushes the new source into the
 * live WeatherConfig and posts an AppMarker event.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;

import org.greenrobot.eventbus.EventBus;

import app.airapi.AirApiSource;
import app.alerts.AppSettings;
import app.base.AppMarker;
import app.common.WeatherConfig;
import app.settings.PreferenceBaseFragment;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.BaseActivity;
import mobi.meldalio.weather.activity.DataSourceActivity;

/**
 * Data provider settings: the weather data source (opens the source list), the air quality
 * source and the place search source. An air quality source change is applied at once and the
 * weather pages reload their air quality card.
 */
public class DataProvidersFragment extends PreferenceBaseFragment
        implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference dataSourcePref;
    private ListPreference airSourcePref, searchSourcePref;

    @Override
    protected int getPreferencesResId() {
        return R.xml.data_providers;
    }

    @Override
    protected void bindPreferences() {
        // The keys must match those in data_providers; the air and search rows are cast to
        // ListPreference.
        dataSourcePref = findPreference("prefDataSource");
        airSourcePref = (ListPreference) findPreference("prefAirDataSource");
        searchSourcePref = (ListPreference) findPreference("prefSearchSourceNew");
        dataSourcePref.setOnPreferenceClickListener(this);
    }

    @Override
    protected void initData() {
        airSourcePref.setSummary(airSourcePref.getEntry());
        searchSourcePref.setSummary(searchSourcePref.getEntry());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is set on resume rather than in initData because the source is picked in
        // DataSourceActivity, and this runs again on return from it.
        dataSourcePref.setSummary(DataSourceActivity.getSourceSummary(context, AppSettings.getInstance().getDataSource()));
        // The listener is registered only between resume and pause, and is removed before
        // super.onPause, so changes made while the screen is hidden are not handled here.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        BaseActivity.start(context, DataSourceActivity.class);
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("prefAirDataSource".equals(key)) {
            // The listener fires after the new value is stored, so AppSettings and getEntry
            // already read the new source.
            AirApiSource source = AppSettings.getInstance().getAirDataSource();
            WeatherConfig.requireInstance().setAqiSource(source);
            airSourcePref.setSummary(airSourcePref.getEntry());
            EventBus.getDefault().post(new AppMarker());
        } else if ("prefSearchSourceNew".equals(key)) {
            searchSourcePref.setSummary(searchSourcePref.getEntry());
        }
    }
}
