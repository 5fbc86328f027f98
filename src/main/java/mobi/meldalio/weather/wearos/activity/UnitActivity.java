/*
 * Shows the unit settings as a list of keyed rows and lets each one be changed through a
 * single-choice dialog. createPreferences reads each unit's stored index and maps it to a summary
 * label. onItemClick reads the same index to mark the current entry and passes it, together with
 * this activity, to a choice listener for that unit. The entry arrays in onItemClick and the label
 * mappings in createPreferences must keep the same order, since one stored index selects both. On
 * destroy, MainActivity is started if needsMainRefresh has been set.
 */
package mobi.meldalio.weather.wearos.activity;

import java.util.ArrayList;

import app.alerts.AppSettings;
import app.graphics.PreferenceStore;

import mobi.meldalio.weather.R;

import b5.ChoiceDialogs;
import u4.DistanceChoiceListener;
import u4.PressureChoiceListener;
import u4.RainChoiceListener;
import u4.SpeedChoiceListener;
import u4.TemperatureChoiceListener;
import u4.TimeFormatChoiceListener;
import units.UnitSymbols;
import z4.PreferenceItem;

public class UnitActivity extends BasePreferenceActivity {
    /**
     * Read only in onDestroy. The choice listeners receive this activity and so can reach this
     * field.
     */
    public boolean needsMainRefresh = false;

    @Override
    public final void onItemClick(int position) {
        // Dispatch is by key, so the row order in createPreferences, which differs from the case
        // order here, does not matter. A key with no case does nothing, because the switch has no
        // default.
        PreferenceItem item = adapter.items.get(position);
        String key = item.key;
        switch (key) {
            case "prefTemperature": {
                // Index 0 is the F label and index 1 the C label, matching the summary test in
                // createPreferences. With no stored value, the default 1 checks C.
                String[] entries = new String[]{
                        UnitSymbols.DEGREE + "F",
                        UnitSymbols.DEGREE + "C"
                };
                int currentIndex = PreferenceStore.getInstance().getInt("valueTemperature", 1);
                String title = activity.getString(R.string.temperature);
                ChoiceDialogs.showSingleChoice(activity, title, entries, currentIndex, new TemperatureChoiceListener(this, currentIndex));
                break;
            }
            case "prefSpeed": {
                String[] entries = new String[]{
                        "kph",
                        "mph",
                        "km/h",
                        "m/s",
                        "Beaufort",
                        "knots"
                };
                // The default 1 checks mph. Entries 0 to 5 follow the same order as the summary
                // chain in createPreferences, so a stored 3 both shows and checks m/s.
                int currentIndex = PreferenceStore.getInstance().getInt("valueSpeed", 1);
                String title = activity.getString(R.string.speed);
                ChoiceDialogs.showSingleChoice(activity, title, entries, currentIndex, new SpeedChoiceListener(this, currentIndex));
                break;
            }
            case "prefRain": {
                String[] entries = new String[]{
                        "mm",
                        "in"
                };
                // Rain is stored under prefRain, the same string as the row key, unlike the
                // value-prefixed keys of the other units. A stored 0 means mm, and the summary
                // shows in for any other value.
                int currentIndex = PreferenceStore.getInstance().getInt("prefRain", 0);
                String title = activity.getString(R.string.precipitation_);
                ChoiceDialogs.showSingleChoice(activity, title, entries, currentIndex, new RainChoiceListener(this, currentIndex));
                break;
            }
            case "prefPressure": {
                String[] entries = new String[]{
                        "mBar",
                        "inHg",
                        "psi",
                        "bar",
                        "mmHg",
                        "kPa"
                };
                // There are six pressure units. The default 0 checks mBar, and a stored 5 checks
                // kPa.
                int currentIndex = PreferenceStore.getInstance().getInt("valuePressure", 0);
                String title = activity.getString(R.string.pressure);
                ChoiceDialogs.showSingleChoice(activity, title, entries, currentIndex, new PressureChoiceListener(this, currentIndex));
                break;
            }
            case "pref24HourFormat": {
                String[] entries = activity.getResources().getStringArray(R.array.entries24HourFormat);
                // The index comes from AppSettings.getInstance().get24HourFormat(), not from a stored key read here.
                // It indexes R.array.entries24HourFormat, whose entry 0 must be the 24-hour one
                // for the summary in createPreferences to agree.
                int currentIndex = AppSettings.getInstance().get24HourFormat();
                String title = activity.getString(R.string.time);
                ChoiceDialogs.showSingleChoice(activity, title, entries,
                        currentIndex, new TimeFormatChoiceListener(this, currentIndex));
                break;
            }
            case "prefDistance": {
                String[] entries = new String[]{
                        "km",
                        "mi"
                };
                // Index 0 is km and index 1 is mi. createPreferences shows km only for 0 and mi
                // for any other value.
                int currentIndex = PreferenceStore.getInstance().getInt("valueDistance", 0);
                String title = activity.getString(R.string.distance);
                ChoiceDialogs.showSingleChoice(activity, title, entries, currentIndex, new DistanceChoiceListener(this, currentIndex));
                break;
            }
        }
    }

    @Override
    public final void onDestroy() {
        // MainActivity is started only when needsMainRefresh was set while this screen was open,
        // and then destroy continues.
        if (needsMainRefresh) {
            MainActivity.start(activity);
        }
        super.onDestroy();
    }

    @Override
    public final ArrayList<PreferenceItem> createPreferences() {
        ArrayList<PreferenceItem> prefs = new ArrayList<>();

        // 24 hour format
        PreferenceItem pref24HourFormat = new PreferenceItem();
        pref24HourFormat.key = "pref24HourFormat";
        pref24HourFormat.title = getString(R.string.time);
        // The setting counts as 24-hour only when get24HourFormat() returns 0. Every other value
        // shows the 12-hour label.
        boolean is24HourFormat = AppSettings.getInstance().get24HourFormat() == 0;
        pref24HourFormat.summary = getString(is24HourFormat ? R.string.hour_24 : R.string.hour_12);
        prefs.add(pref24HourFormat);

        PreferenceItem prefTemperature = new PreferenceItem();
        prefTemperature.key = "prefTemperature";
        prefTemperature.title = getString(R.string.temperature);
        // Only 0 gives the F label. Any other stored value, including the default 1, shows C.
        prefTemperature.summary = PreferenceStore.getInstance().getInt("valueTemperature", 1) == 0 ? UnitSymbols.DEGREE + "F" : UnitSymbols.DEGREE + "C";
        prefs.add(prefTemperature);

        // distance
        PreferenceItem prefDistance = new PreferenceItem();
        prefDistance.key = "prefDistance";
        prefDistance.title = getString(R.string.distance);
        prefDistance.summary = PreferenceStore.getInstance().getInt("valueDistance", 0) == 0 ? "km" : "mi";
        prefs.add(prefDistance);

        // speed
        PreferenceItem prefSpeed = new PreferenceItem();
        prefSpeed.key = "prefSpeed";
        prefSpeed.title = getString(R.string.speed);
        int speedUnit = PreferenceStore.getInstance().getInt("valueSpeed", 1);
        // A value outside 0 to 5 matches no branch, so the row is added with no summary assigned.
        // The default 1 shows mph.
        if (speedUnit == 0) {
            prefSpeed.summary = "kph";
        } else if (speedUnit == 1) {
            prefSpeed.summary = "mph";
        } else if (speedUnit == 2) {
            prefSpeed.summary = "km/h";
        } else if (speedUnit == 3) {
            prefSpeed.summary = "m/s";
        } else if (speedUnit == 4) {
            prefSpeed.summary = "Beaufort";
        } else if (speedUnit == 5) {
            prefSpeed.summary = "knots";
        }
        prefs.add(prefSpeed);

        PreferenceItem prefPressure = new PreferenceItem();
        prefPressure.key = "prefPressure";
        prefPressure.title = getString(R.string.pressure);
        int pressureUnit = PreferenceStore.getInstance().getInt("valuePressure", 0);
        // Same mapping as the pressure dialog entries. An index outside 0 to 5 leaves the summary
        // unassigned.
        if (pressureUnit == 0) {
            prefPressure.summary = "mBar";
        } else if (pressureUnit == 1) {
            prefPressure.summary = "inHg";
        } else if (pressureUnit == 2) {
            prefPressure.summary = "psi";
        } else if (pressureUnit == 3) {
            prefPressure.summary = "bar";
        } else if (pressureUnit == 4) {
            prefPressure.summary = "mmHg";
        } else if (pressureUnit == 5) {
            prefPressure.summary = "kPa";
        }
        prefs.add(prefPressure);

        PreferenceItem prefRain = new PreferenceItem();
        prefRain.key = "prefRain";
        prefRain.title = getString(R.string.precipitation_);
        prefRain.summary = PreferenceStore.getInstance().getInt("prefRain", 0) == 0 ? "mm" : "in";
        prefs.add(prefRain);

        return prefs;
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.unit);
    }
}
