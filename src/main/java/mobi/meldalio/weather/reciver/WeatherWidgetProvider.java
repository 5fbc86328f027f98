package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Arrays;

import app.graphics.PreferenceStore;

/**
 * Base of the app's home-screen widget providers. Keeps the place each widget shows, and asks the
 * providers to redraw. The providers are found through the package manager (every receiver of
 * this app that takes ACTION_APPWIDGET_UPDATE), so this class needs none of them.
 */
public abstract class WeatherWidgetProvider extends AppWidgetProvider {

    private static final String PREF_WIDGET_PLACE = "prefWidgetPlaceId_";

    /**
     * Sends an update to every widget of this app that shows placeId; a null placeId updates all
     * of them. A widget with no place of its own shows the default place, so it is always updated.
     */
    public static void updateWidgets(Context context, String placeId) {
        sendUpdate(context, placeId, false);
    }

    /**
     * Detaches the widgets showing placeId from that place, so they fall back to the default
     * place, and updates them.
     */
    public static void removePlace(Context context, String placeId) {
        sendUpdate(context, placeId, true);
    }

    public static void setWidgetPlaceId(int appWidgetId, String placeId) {
        if (placeId == null) {
            PreferenceStore.getInstance().remove(PREF_WIDGET_PLACE + appWidgetId);
        } else {
            PreferenceStore.getInstance().putString(PREF_WIDGET_PLACE + appWidgetId, placeId);
        }
    }

    /**
     * The place chosen for the widget, or null when none was chosen.
     */
    public static String getWidgetPlaceId(int appWidgetId) {
        return PreferenceStore.getInstance().getString(PREF_WIDGET_PLACE + appWidgetId, null);
    }

    private static void sendUpdate(Context context, String placeId, boolean detach) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        query.setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            ComponentName provider = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            int[] ids = manager.getAppWidgetIds(provider);
            int count = 0;
            for (int id : ids) {
                String widgetPlaceId = getWidgetPlaceId(id);
                if (placeId == null || widgetPlaceId == null || placeId.equals(widgetPlaceId)) {
                    if (detach) {
                        setWidgetPlaceId(id, null);
                    }
                    ids[count++] = id;
                }
            }
            if (count == 0) {
                continue;
            }
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.setComponent(provider);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, Arrays.copyOf(ids, count));
            context.sendBroadcast(update);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            setWidgetPlaceId(appWidgetId, null);
        }
        super.onDeleted(context, appWidgetIds);
    }
}
