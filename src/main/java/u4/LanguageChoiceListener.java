/*
 * Stores the picked language row as text under prefLanguage, has LocaleManager update the locale
 * after the write, and flags the main screen and the settings screen for redrawing.
 */
package u4;

import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;
import callback.ItemClickListener;
import mobi.meldalio.weather.wearos.activity.SettingActivity;

/**
 * A pick in the watch's language list (the index into R.array.entriesLanguage, 0 = the system
 * language), stored as the app's language setting and applied at once.
 */
public class LanguageChoiceListener implements ItemClickListener {

    private final SettingActivity activity;
    private final int current;

    public LanguageChoiceListener(SettingActivity activity, int current) {
        this.activity = activity;
        this.current = current;
    }

    @Override
    public void onItemClick(int position) {
        // Picking the row already in use stores nothing and leaves the locale as it is.
        if (position == current) {
            return;
        }
        // Kept as text, the way the phone's language list stores it.
        PreferenceStore.getInstance().putString("prefLanguage", String.valueOf(position));
        LocaleManager.getInstance().updateLocale();
        activity.needsMainRefresh = true;
        activity.refreshPreferences();
    }
}
