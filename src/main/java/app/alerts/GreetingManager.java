/*
 * Builds a time-of-day greeting (morning, afternoon, evening) and lets each period's greeting come
 * up once until another period's greeting replaces it. Which period has been shown is kept as
 * three boolean preferences in PreferenceStore, so it survives restarts. Choosing a period clears
 * all three flags and then sets its own. updateGreeting honours the flags; refreshGreeting ignores
 * them; updateGreetingIfDue only recomputes when the current period is still unshown. getGreeting
 * returns the cached text and computes it lazily when it is empty.
 */
package app.alerts;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;

import app.graphics.PreferenceStore;
import app.user.LocaleProvider;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;

public class GreetingManager {
    private static GreetingManager instance;
    private String greeting;
    /**
     * Taken from the application context when the singleton is created and used only to read
     * string resources.
     */
    private Context context = WeatherApplication.getAppContext();

    private GreetingManager() {
    }

    public static GreetingManager getInstance() {
        if (instance == null) {
            instance = new GreetingManager();
        }
        return instance;
    }

    private boolean isAfternoonShown() {
        return PreferenceStore.getInstance().getBoolean("prefAfternoon", false);
    }

    private boolean isEveningShown() {
        return PreferenceStore.getInstance().getBoolean("prefEvening", false);
    }

    private boolean isMorningShown() {
        return PreferenceStore.getInstance().getBoolean("prefMorning", false);
    }

    private void resetShownFlags() {
        PreferenceStore.getInstance().putBoolean("prefMorning", false);
        PreferenceStore.getInstance().putBoolean("prefAfternoon", false);
        PreferenceStore.getInstance().putBoolean("prefEvening", false);
    }

    public String getGreeting() {
        // A null greeting is recomputed on every call, but updateGreeting has by then marked the
        // period shown, so within the same period the retry also yields null.
        if (TextUtils.isEmpty(this.greeting)) {
            updateGreeting();
        }
        return this.greeting;
    }

    public void markAfternoonShown() {
        PreferenceStore.getInstance().putBoolean("prefAfternoon", true);
    }

    public void markEveningShown() {
        PreferenceStore.getInstance().putBoolean("prefEvening", true);
    }

    public void markMorningShown() {
        PreferenceStore.getInstance().putBoolean("prefMorning", true);
    }

    public void updateGreeting() {
        String username = LocaleProvider.getInstance().getUserName();
        boolean isDefaultName = false;
        // Without a user name a placeholder is used and stripped from the greeting below
        if (TextUtils.isEmpty(username)) {
            username = "Mr.Weather";
            isDefaultName = true;
        }
        if (TextUtils.isEmpty(username)) {
            this.greeting = null;
        } else {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 4 && hour < 12 && !isMorningShown()) {
                // Clearing all flags before marking one means only the latest period counts as
                // shown; e.g. after a morning greeting, the afternoon flag is false again.
                resetShownFlags();
                markMorningShown();
                this.greeting = this.context.getString(R.string.good_morning, username);
            } else if (hour >= 12 && hour < 17 && !isAfternoonShown()) {
                resetShownFlags();
                markAfternoonShown();
                this.greeting = this.context.getString(R.string.good_afternoon, username);
            } else if ((hour >= 16 || hour < 4) && !isEveningShown()) {
                resetShownFlags();
                markEveningShown();
                // The evening text has no name-free form here, so with only the placeholder name
                // no evening greeting is produced.
                if (!isDefaultName) {
                    this.greeting = this.context.getString(R.string.hi, username);
                } else {
                    this.greeting = null;
                }
            } else {
                this.greeting = null;
            }
            try {
                // With the placeholder name, the name, commas and exclamation marks are stripped
                // so the morning or afternoon text reads without a name.
                if (!TextUtils.isEmpty(this.greeting) && isDefaultName) {
                    this.greeting = this.greeting.replace(username, "");
                    this.greeting = this.greeting.replace(",", "");
                    this.greeting = this.greeting.replace("!", "");
                }
            } catch (Exception e) {
                // Any failure while stripping yields no greeting rather than a half-edited one.
                this.greeting = null;
            }
        }
    }

    public void refreshGreeting() {
        // Unlike updateGreeting there is no placeholder: without a user name there is no greeting.
        String username = LocaleProvider.getInstance().getUserName();
        if (TextUtils.isEmpty(username)) {
            this.greeting = null;
            return;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Shown flags are not consulted, so this always re-greets for the current period and marks
        // it shown.
        if (hour >= 4 && hour < 12) {
            resetShownFlags();
            markMorningShown();
            this.greeting = this.context.getString(R.string.good_morning, username);
        } else if (hour >= 12 && hour < 17) {
            resetShownFlags();
            markAfternoonShown();
            this.greeting = this.context.getString(R.string.good_afternoon, username);
        } else if (hour < 16 && hour >= 4) {
            this.greeting = null;
        } else {
            // Reached from hour 17 up to hour 3; the evening text uses the real name.
            resetShownFlags();
            markEveningShown();
            this.greeting = this.context.getString(R.string.hi, username);
        }
    }

    /**
     * Here afternoon ends at 17, as in updateGreeting, so at hour 16 this takes the afternoon
     * branch.
     */
    public void updateGreetingIfDue() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Flags are cleared before updateGreeting, so its own flag check passes and it takes this
        // period's branch; e.g. at hour 9 with morning unshown, the morning greeting is built and
        // morning marked.
        if (hour >= 4 && hour < 12 && !isMorningShown()) {
            resetShownFlags();
            updateGreeting();
        } else if (hour >= 12 && hour < 17 && !isAfternoonShown()) {
            resetShownFlags();
            updateGreeting();
        } else if ((hour >= 17 || hour < 4) && !isEveningShown()) {
            resetShownFlags();
            updateGreeting();
        }
    }
}
