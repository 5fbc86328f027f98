/*
 * Shows unit and display settings as toggle switches, each tied to one AppSettings value by switch
 * position. bindPreferences looks up the switches, and initData gives each one its labels and a
 * change listener, then syncToggles moves them to the stored positions. A listener writes only
 * when a position becomes checked and differs from the stored value, and every write marks
 * AppSettings.ChangeTracker. Hour format, temperature, speed, rain and rain display changes also
 * set unitChanged, which makes onDestroy reload the app once when the screen closes.
 */
package app.settings;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;

import app.alerts.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.SplashActivity;
import mobi.meldalio.weather.preference.ToggleSwitchPreference;

import app.util2.Preferences;
import app.util2.WeatherMath;

import app.common.WeatherConfig;

public class UnitSettingsFragment extends PreferenceBaseFragment {

    private AppSettings settings;
    private ToggleSwitchPreference temperaturePref, speedPref, pressurePref, distancePref, hourFormatPref, rainPref, rainDisplayPref;
    /**
     * Set by the listeners of five of the seven switches. Pressure and distance changes leave it
     * false, so on their own they trigger no reload.
     */
    private boolean unitChanged = false;

    private void setupHourFormat() {
        hourFormatPref.setLabels(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.entries24HourFormat))));
        hourFormatPref.setOnToggleChanged(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean checked) {
                // Position 0 makes updateHourFormat receive true. The config is updated from
                // AppSettings after the write, so both hold the same format.
                if (checked && settings.get24HourFormat() != position) {
                    settings.set24HourFormat(position);
                    WeatherConfig config = WeatherConfig.requireInstance();
                    config.updateHourFormat(AppSettings.getInstance().get24HourFormat() == 0);

                    AppSettings.ChangeTracker.setChanged(true);
                    unitChanged = true;
                }
            }
        });
    }

    private void setupPressure() {
        pressurePref.setLabels(AppSettings.pressureUnits);
        pressurePref.setOnToggleChanged(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean checked) {
                if (checked && settings.getPressureValue() != position) {
                    settings.setPressureValue(position);
                    AppSettings.ChangeTracker.setChanged(true);
                }
            }
        });
    }

    private void setupRain() {
        rainPref.setLabels(AppSettings.rainUnits);
        rainPref.setOnToggleChanged(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean checked) {
                if (checked && settings.getRain() != position) {
                    settings.setRain(position);
                    WeatherApplication.refresh();
                    AppSettings.ChangeTracker.setChanged(true);

                    unitChanged = true;
                }
            }
        });
    }

    /**
     * Labels are built here from two strings passed through WeatherMath.capitalize: position 0 is
     * chance of precipitation and position 1 is intensity.
     */
    private void setupRainDisplay() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add(WeatherMath.capitalize(getString(R.string.chance_of_precipitation)));
        labels.add(WeatherMath.capitalize(getString(R.string.precipitation_intensity)));

        rainDisplayPref.setLabels(labels);
        rainDisplayPref.setOnToggleChanged(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean checked) {
                if (checked && settings.getRainDisplay() != position) {
                    settings.setRainDisplay(position);
                    WeatherApplication.refresh();
                    AppSettings.ChangeTracker.setChanged(true);

                    unitChanged = true;
                }
            }
        });
    }

    private void setupTemperature() {
        temperaturePref.setLabels(AppSettings.temperatureUnits);
        temperaturePref.setOnToggleChanged(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean checked) {
                if (checked && settings.getTemperatureValue() != position) {
                    settings.setTemperatureValue(position);
                    // For data sources that WeatherMath flags, the stored Preferences data is
                    // wiped before the refresh; for other sources only the refresh runs.
                    if (WeatherMath.needsDataRefresh(AppSettings.getInstance().getDataSource())) {
                        Preferences.getInstance().clearAll();
                    }
                    WeatherApplication.refresh();
                    AppSettings.ChangeTracker.setChanged(true);

                    unitChanged = true;
                }
            }
        });
    }

    private void setupDistance() {
        distancePref.setLabels(AppSettings.distanceUnits);
        distancePref.setOnToggleChanged(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean checked) {
                if (checked && settings.getDistanceValue() != position) {
                    settings.setDistanceValue(position);
                    AppSettings.ChangeTracker.setChanged(true);
                }
            }
        });
    }

    private void setupSpeed() {
        speedPref.setLabels(AppSettings.speedUnits);
        speedPref.setOnToggleChanged(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean checked) {
                if (checked && settings.getSpeedValue() != position) {
                    settings.setSpeedValue(position);
                    // Same clearing rule as for temperature: flagged data sources lose their
                    // stored Preferences data before the refresh.
                    if (WeatherMath.needsDataRefresh(AppSettings.getInstance().getDataSource())) {
                        Preferences.getInstance().clearAll();
                    }
                    WeatherApplication.refresh();
                    AppSettings.ChangeTracker.setChanged(true);

                    unitChanged = true;
                }
            }
        });
    }

    /**
     * Moves each switch to the position stored in AppSettings. Positions must match the order of
     * the label lists set in the setup methods.
     */
    private void syncToggles() {
        hourFormatPref.setCheckedPosition(settings.get24HourFormat());
        temperaturePref.setCheckedPosition(settings.getTemperatureValue());
        distancePref.setCheckedPosition(settings.getDistanceValue());
        speedPref.setCheckedPosition(settings.getSpeedValue());
        pressurePref.setCheckedPosition(settings.getPressureValue());
        rainPref.setCheckedPosition(settings.getRain());
        rainDisplayPref.setCheckedPosition(settings.getRainDisplay());
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.unit;
    }

    /**
     * Listeners are attached before syncToggles. Because of each listener's equality check, a sync
     * that sets the stored position writes nothing, even if it fires the listener.
     */
    @Override
    protected void initData() {
        setupHourFormat();
        setupTemperature();
        setupSpeed();
        setupDistance();
        setupPressure();
        setupRain();
        setupRainDisplay();

        syncToggles();
    }

    /**
     * settings is assigned here and read by every listener, so binding must happen before any
     * toggle can fire.
     */
    @Override
    protected void bindPreferences() {
        settings = AppSettings.getInstance();

        hourFormatPref = (ToggleSwitchPreference) findPreference("pref24HourFormat");
        temperaturePref = (ToggleSwitchPreference) findPreference("prefTemperature");
        speedPref = (ToggleSwitchPreference) findPreference("prefSpeed");
        distancePref = (ToggleSwitchPreference) findPreference("prefDistance");
        pressurePref = (ToggleSwitchPreference) findPreference("prefPressure");
        rainPref = (ToggleSwitchPreference) findPreference("prefRain");
        rainDisplayPref = (ToggleSwitchPreference) findPreference("prefRainDisplay");
    }

    /**
     * The reload runs before super.onDestroy(), and only once however many units changed.
     */
    @Override
    public void onDestroy() {
        if (unitChanged) {
            SplashActivity.reloadApp(context);
        }

        super.onDestroy();
    }
}
