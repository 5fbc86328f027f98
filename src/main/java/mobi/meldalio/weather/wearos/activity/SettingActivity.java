/*
 * Builds the watch settings list and reacts to taps on its rows. createPreferences produces keyed
 * PreferenceItem rows whose summaries are read from the shared settings stores. onItemClick
 * dispatches by key: location and unit rows open other screens, while data source, language and
 * icon set open single-choice dialogs whose listeners receive this activity. Before the content is
 * built, a DataRefreshTask is started on a background thread. On destroy, MainActivity is started
 * if needsMainRefresh has been set.
 */
package mobi.meldalio.weather.wearos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.alerts.AppSettings;
import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.adapter.SingleChoiceIconAdapter;
import u4.DataSourceChoiceListener;
import u4.IconPackChoiceListener;
import u4.LanguageChoiceListener;
import x4.DataRefreshTask;
import x4.LocationHolder;
import x4.Settings;
import weather.model.Location2;
import z4.PreferenceItem;
import b5.ChoiceDialogs;
import b5.IconChoiceListener;

public class SettingActivity extends BasePreferenceActivity {
    /**
     * Read only in onDestroy. The choice listeners are handed this activity, so they can reach
     * this field.
     */
    public boolean needsMainRefresh = false;
    /**
     * Index of the language row that getLanguageNames copies straight from the resource array
     * instead of building a locale name for it.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onItemClick(int position) {
        // Dispatch is by the row's key, not its position, so the row order in createPreferences
        // can change without breaking this switch. Rows with other keys, such as prefAbout, fall
        // to default and do nothing.
        PreferenceItem item = adapter.items.get(position);
        String key = item.key;
        switch (key) {
            case "prefIconSet": {
                // The current pack's ordinal minus one gives the row to check. Ordinal 1 selects
                // row 0, ordinal 4 selects row 3, and ordinal 0 gives -1.
                int currentIndex = AppSettings.getInstance().getIconPack().ordinal() - 1;
                String title = activity.getString(R.string.icon_set);
                IconPackChoiceListener choiceListener = new IconPackChoiceListener(this, currentIndex);
                View view = LayoutInflater.from(activity).inflate(R.layout.activity_base_preference, null);
                WearableRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.requestFocus();
                TextView tvTitle = view.findViewById(R.id.tvScreenTitle);
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                Dialog dialog = new Dialog(activity, R.style.AppThemeNoActionBar);
                // The labels "1".."4" are passed to the adapter, and the icon pack (PACK_1..PACK_4)
                // gives the index into this list; other packs leave no row checked.
                String[] entries = {"1", "2", "3", "4"};
                SingleChoiceIconAdapter iconAdapter = new SingleChoiceIconAdapter(activity, entries, currentIndex);
                recyclerView.setAdapter(iconAdapter);
                iconAdapter.listener = new IconChoiceListener(iconAdapter, choiceListener, dialog);
                dialog.setContentView(view);
                dialog.show();
                recyclerView.requestFocus();
                break;
            }
            case "prefLocation":
                SearchPlaceActivity.start(activity);
                break;
            case "prefUnit":
                activity.startActivity(new Intent(activity, UnitActivity.class));
                break;
            case "prefLanguage": {
                String[] entries = getLanguageNames();
                // The language choice is stored as a string and parsed here, so a stored value
                // that is not a number makes Integer.parseInt throw NumberFormatException. The
                // parsed value is the row index into getLanguageNames, the same index
                // createPreferences uses for the summary.
                int currentIndex = Integer.parseInt(PreferenceStore.getInstance().getString("prefLanguage", "0"));
                String title = activity.getString(R.string.language);
                ChoiceDialogs.showSingleChoice(activity, title, entries, currentIndex,
                        new LanguageChoiceListener(this, currentIndex));
                break;
            }
            case "prefDataSource": {
                int currentIndex = PreferenceStore.getInstance().getInt("valueIntDataSource", 0);
                String title = activity.getString(R.string.data_source);
                // Exactly 24 names are built, one for each Settings.getDataSourceAt(i) with i from
                // 0 to 23, so row i of the dialog is source i.
                String[] entries = new String[24];
                for (int i = 0; i < 24; i++) {
                    entries[i] = Settings.instance.getDataSourceName(Settings.getDataSourceAt(i));
                }
                ChoiceDialogs.showSingleChoice(activity, title, entries, currentIndex,
                        new DataSourceChoiceListener(this, currentIndex));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns one display name per code in R.array.entriesLanguage, in the same order, so a stored
     * language index addresses both arrays. An empty resource array makes the entry-0 copy throw
     * ArrayIndexOutOfBoundsException.
     */
    public final String[] getLanguageNames() {
        String[] languageCodes = activity.getResources().getStringArray(R.array.entriesLanguage);
        String[] entries = new String[languageCodes.length];
        entries[DEFAULT_INDEX] = languageCodes[DEFAULT_INDEX];
        for (int i = 1; i < languageCodes.length; i++) {
            // Each code after the first goes through LocaleManager. The language is named in its
            // own locale, while getDisplayCountry() with no argument names the country in the
            // device's default locale.
            Locale locale = LocaleManager.getInstance().getLocale(languageCodes[i], true);
            String language = locale.getDisplayLanguage(locale);
            String country = locale.getDisplayCountry();
            // The country is added in brackets only when it is non-empty and the language is not
            // English, so every English variant shows as the bare language name.
            if (!TextUtils.isEmpty(country) && !"en".equals(locale.getLanguage())) {
                language = language + " (" + country + ")";
            }

            entries[i] = language;
        }
        return entries;
    }

    /**
     * Runs before the content is built. It starts DataRefreshTask on a plain background thread
     * that is neither joined nor kept.
     */
    @Override
    public final void onBeforeContent() {
        Thread thread = new Thread(new DataRefreshTask());
        thread.start();
    }

    @Override
    public final void onDestroy() {
        // MainActivity is started only when needsMainRefresh was set while this screen was open.
        // Otherwise destroy goes ahead with no navigation.
        if (needsMainRefresh) {
            MainActivity.start(activity);
        }
        super.onDestroy();
    }

    @Override
    public final ArrayList<PreferenceItem> createPreferences() {
        ArrayList<PreferenceItem> prefs = new ArrayList<>();

        PreferenceItem prefLocation = new PreferenceItem();
        prefLocation.key = "prefLocation";
        prefLocation.title = getString(R.string.location);
        LocationHolder holder = LocationHolder.instance;
        Location2 locationData = holder.getFirst();
        // A summary is set only when the first stored location exists, has coordinates and has a
        // non-empty city name. Otherwise the row gets no summary.
        if (locationData != null && locationData.hasCoordinates() && !TextUtils.isEmpty(locationData.getCityName())) {
            prefLocation.summary = locationData.getCityName();
        }
        prefs.add(prefLocation);

        // unit
        PreferenceItem prefUnit = new PreferenceItem();
        prefUnit.key = "prefUnit";
        prefUnit.title = getString(R.string.unit);
        prefs.add(prefUnit);

        PreferenceItem prefDataSource = new PreferenceItem();
        prefDataSource.key = "prefDataSource";
        prefDataSource.title = getString(R.string.data_source);
        prefDataSource.summary = Settings.instance.getDataSourceName(AppSettings.getInstance().getDataSource());
        prefs.add(prefDataSource);

        PreferenceItem prefIconSet = new PreferenceItem();
        prefIconSet.key = "prefIconSet";
        prefIconSet.title = getString(R.string.icon_set);
        prefs.add(prefIconSet);

        // Language
        PreferenceItem prefLanguage = new PreferenceItem();
        prefLanguage.key = "prefLanguage";
        prefLanguage.title = getString(R.string.language);
        String[] languageNames = getLanguageNames();
        // The stored string is parsed and used as an index into the names, so a value outside the
        // array throws ArrayIndexOutOfBoundsException. The default "0" picks the first entry.
        prefLanguage.summary = languageNames[Integer.parseInt(PreferenceStore.getInstance().getString("prefLanguage", "0"))];
        prefs.add(prefLanguage);

        PreferenceItem prefItem = new PreferenceItem();
        prefItem.key = "prefAbout";
        prefItem.title = getString(R.string.about);
        // If the package lookup fails, the exception is printed and the About row is still added,
        // but without a version summary.
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            prefItem.summary = activity.getText(R.string.version) + " " + version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        prefs.add(prefItem);

        return prefs;
    }

    @Override
    public final String getScreenTitle() {
        return getString(R.string.settings);
    }
}
