/*
 * Shows the widget_setting screen and, while resumed, watches its SharedPreferences. Only a change
 * to prefWidgetTextColor calls WeatherApplication.updateNotifications; other keys are ignored.
 */
package mobi.meldalio.weather.fragment;

import android.content.SharedPreferences;

import app.settings.PreferenceBaseFragment;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;

/**
 * Widget settings: the widgets' text colour. Once a new value is stored, the widgets are redrawn.
 */
public class WidgetFragment extends PreferenceBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected int getPreferencesResId() {
        return R.xml.widget_setting;
    }

    /**
     * Nothing is bound or loaded here; the screen is shown from widget_setting as it stands.
     */
    @Override
    protected void bindPreferences() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, pairing with onResume, so no change is handled while
        // the fragment is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("prefWidgetTextColor".equals(key)) {
            WeatherApplication.updateNotifications(context);
        }
    }
}
