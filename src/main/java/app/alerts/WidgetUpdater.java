package app.alerts;

import android.content.Context;

import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.reciver.WidgetNotificationReceiver;

/**
 * Entry points for refreshing widgets after the weather data or the settings change.
 */
public class WidgetUpdater {
    public static void updateAll(Context context) {
        // A null tag refreshes every widget.
        WidgetNotificationReceiver.sendManualUpdate(context);
        WeatherWidgetProvider.updateWidgets(context, null);
    }

    /**
     * Refreshes only the widgets matching widgetTag; the notification is left unchanged.
     */
    public static void update(Context context, String widgetTag) {
        WeatherWidgetProvider.updateWidgets(context, widgetTag);
    }

    /**
     * The place is going away: its widgets fall back to the default place and are redrawn.
     */
    public static void removePlace(Context context, String placeId) {
        WeatherWidgetProvider.removePlace(context, placeId);
    }
}
