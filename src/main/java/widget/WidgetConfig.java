/*
 * Holds one home-screen widget's settings and stores them as JSON through Gson in the app's
 * preferences, one entry per widget id. load returns null both for a widget never configured and
 * for JSON that no longer parses, so callers treat both as unconfigured. save writes every field,
 * and delete removes the entry.
 */
package widget;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.graphics.PreferenceStore;

/**
 * The settings of one home-screen widget, chosen on its config screen: colours, icon pack, sizes,
 * shadow, the buttons shown and the feature a widget shows. Stored as JSON in the app's
 * preferences under the widget id; the place a widget shows is kept by WeatherWidgetProvider.
 */
public class WidgetConfig {

    /**
     * Followed by the widget id, as in "prefWidgetConfig_42".
     */
    private static final String PREF_WIDGET_CONFIG = "prefWidgetConfig_";

    private String textColor;
    private String backgroundColor;
    private String iconColor;
    private int iconPack;
    public boolean shadow;
    /** The radar widget's theme: 0 light, 1 dark, 2 the system's. */
    public int theme;
    /**
     * Gson builds the object through its no-arg constructor, so a key missing from older saved
     * JSON keeps these initial values: the buttons shown and the chart at 100.
     */
    private boolean refreshButton = true;
    private boolean settingButton = true;
    private boolean alertButton = true;
    private boolean pop;
    private boolean eventCalendar;
    private boolean eventClock;
    /** Seek bar progress of the text size and of the icon size; see BaseWidgetConfigActivity.getWidgetSize. */
    private int textSize;
    private int iconSize;
    /** Chart height in percent of the space left for it. */
    private int chartHeight = 100;
    /** Seek bar progress of the corner radius. */
    private int cornerRadius;
    private int gravity;
    private String feature;

    /** The saved settings of the widget, or null when it was never configured. */
    public static WidgetConfig load(int appWidgetId) {
        String json = PreferenceStore.getInstance().getString(PREF_WIDGET_CONFIG + appWidgetId, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson matches JSON keys to field names, so renaming a field drops that setting from
            // every widget saved before.
            return new Gson().fromJson(json, WidgetConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    public void save(int appWidgetId) {
        // Serializes every non-transient field, including the public shadow and theme, and
        // replaces any earlier entry for this id.
        PreferenceStore.getInstance().putString(PREF_WIDGET_CONFIG + appWidgetId, new Gson().toJson(this));
    }

    public static void delete(int appWidgetId) {
        // Afterwards load returns null for this id.
        PreferenceStore.getInstance().remove(PREF_WIDGET_CONFIG + appWidgetId);
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public int getIconPack() {
        return iconPack;
    }

    public void setIconPack(int iconPack) {
        this.iconPack = iconPack;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean isRefreshButton() {
        return refreshButton;
    }

    public void setRefreshButton(boolean refreshButton) {
        this.refreshButton = refreshButton;
    }

    public boolean isSettingButton() {
        return settingButton;
    }

    public void setSettingButton(boolean settingButton) {
        this.settingButton = settingButton;
    }

    public boolean isAlertButton() {
        return alertButton;
    }

    public void setAlertButton(boolean alertButton) {
        this.alertButton = alertButton;
    }

    public boolean isPop() {
        return pop;
    }

    public void setPop(boolean pop) {
        this.pop = pop;
    }

    public boolean isEventCalendar() {
        return eventCalendar;
    }

    public void setEventCalendar(boolean eventCalendar) {
        this.eventCalendar = eventCalendar;
    }

    public boolean isEventClock() {
        return eventClock;
    }

    public void setEventClock(boolean eventClock) {
        this.eventClock = eventClock;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    /** The chart-height percentage (DeviceUtils.adjustSize takes it). */
    public int getChartHeight() {
        return chartHeight;
    }

    public void setChartHeight(int chartHeight) {
        this.chartHeight = chartHeight;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    /** Without the precipitation line the hourly chart draws no precipitation labels. */
    public boolean isLabelHidden() {
        // The same flag as isPop, inverted.
        return !pop;
    }
}
