/*
 * Lazily created singleton. Its flags read stored booleans on every call, so a changed preference
 * applies on the next check. getInstance is synchronized, so concurrent first calls share one
 * instance.
 */
package config;

import app.graphics.PreferenceStore;

/** Switches for features that are rolled out gradually; each is off until enabled. */
public class FeatureFlags {

    private static FeatureFlags instance;

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    public boolean isTwcRadarEnabled() {
        // A missing key counts as off.
        return PreferenceStore.getInstance().getBoolean("featureTwcRadar", false);
    }
}
