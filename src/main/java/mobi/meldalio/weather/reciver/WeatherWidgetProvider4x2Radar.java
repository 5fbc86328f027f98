/*
 * Home-screen widget provider that shows a radar map image with refresh, settings and alert icons
 * and a tap target that opens the app on the radar. On each update, bindWidgetViews sets the
 * shared views and tinted icons, then RadarWorkerManager is asked for an image whose callback
 * rounds its corners and pushes the views to AppWidgetManager. When background radar is enabled, a
 * unique WidgetMapWorker job is also queued with the widget's id, place, size and resolved theme.
 * Broadcasts that carry a "data_radar" extra are handled here and not passed to the base class:
 * they rebind the views and show the bitmap then held in RadarImageCache. Deleting widgets evicts
 * their entries from that cache's memory and disk stores, using the same key scheme as the lookup.
 */
package mobi.meldalio.weather.reciver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.LruCache;
import android.widget.RemoteViews;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2RadarConfigActivity;
import mobi.meldalio.weather.worker.RadarWorkerManager;
import mobi.meldalio.weather.worker.WidgetMapWorker;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.airquality2.AirQualityResult;
import app.alerts.AppSettings;
import app.alerts.PlaceManager;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.weather.tiles.RadarSource;
import graphics.ContextHelper;
import unnamed.RadarImageCache;
import widget.WidgetConfig;

public class WeatherWidgetProvider4x2Radar extends WeatherWidgetProvider {

    /**
     * Icon tint comes from the theme: 0 uses the colorBlack resource, 1 uses colorWhite, and any
     * other value follows night mode (white at night, black by day).
     */
    public final void bindWidgetViews(int widgetId, WidgetConfig widgetConfig, Context context, RemoteViews remoteView, Location2 placeInfo) {
        bindCommonViews(context, remoteView, widgetId, placeInfo, null, widgetConfig);

        int theme = widgetConfig.theme;
        int colorRes;
        if (theme == 0) {
            colorRes = context.getColor(R.color.colorBlack);
        } else if (theme == 1) {
            colorRes = context.getColor(R.color.colorWhite);
        } else if (isNightMode(context)) {
            colorRes = Color.WHITE;
        } else {
            colorRes = Color.BLACK;
        }
        // Icons are 14dp square, rounded to whole pixels; at density 2.75, 14dp is 38.5px, which
        // rounds to 39.
        float d = DeviceUtils.dpToPx(context, 14.0F);
        float d2 = Math.round(d);

        remoteView.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, d2, d2, colorRes, widgetConfig.shadow));
        remoteView.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, d2, d2, colorRes, widgetConfig.shadow));
        // The alert icon is drawn at 80% of the other icons' size, for example 31.2px when they
        // are 39px.
        remoteView.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, d2 * 0.8f, d2 * 0.8f, colorRes, widgetConfig.shadow));

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("extra_placeId", placeInfo.getPlaceId());
        notificationIntent.putExtra("extra_open_radar", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntent matching ignores extras, so a unique action on each call keeps this
        // widget's place id from being folded into an earlier matching PendingIntent that has
        // request code 0.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent radarPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, WeatherApplication.FLAG_PENDING_INTENT);
        remoteView.setOnClickPendingIntent(R.id.ivRadar, radarPendingIntent);
    }

    @Override
    public final Class getConfigActivity() {
        return Widget4x2RadarConfigActivity.class;
    }

    @Override
    public final RemoteViews createRemoteViews(Context context, WidgetConfig widgetConfig) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_radar);
    }

    /**
     * The same -1 is sent to the worker as data_widget_layer.
     */
    public final int getWidgetLayer() {
        return -1;
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Each widget id is handled on its own, and every failure is swallowed, so one bad id
        // cannot stop the rest or skip super.onDeleted.
        for (int appWidgetId : appWidgetIds) {
            try {
                Location2 placeInfo = PlaceManager.getInstance().findPlace(getWidgetPlaceId(appWidgetId));
                RadarImageCache cache = RadarImageCache.getInstance(context);
                RadarSource radarType = AppSettings.getInstance().getRadarSource();
                // The key combines place, current radar source and widget id, the same inputs that
                // getBitmap is given in onReceive.
                String cacheKey = RadarImageCache.getCacheKey(placeInfo, radarType, appWidgetId);
                ((LruCache) cache.memoryCache).remove(cacheKey);
                DiskLruCache diskCache = (DiskLruCache) cache.diskCache;
                if (diskCache != null) {
                    try {
                        diskCache.remove(cacheKey);
                    } catch (IOException e) {
                        // Removing the cached radar image is best effort
                    }
                }
            } catch (Exception e) {
                // Removing the cached radar image is best effort
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A radar-ready broadcast is consumed here and returns early, so super.onReceive never
        // sees it.
        if (intent.hasExtra("data_radar")) {
            Context widgetContext;
            int widgetId;
            Location2 placeInfo;
            WidgetConfig widgetConfig;
            try {
                // If wrap returns null, the raw receiver context is used instead.
                widgetContext = ContextHelper.wrap(context);
                if (widgetContext == null) {
                    widgetContext = context;
                }
                // A missing widget id falls back to -1.
                widgetId = intent.getIntExtra("data_widget_id", -1);
                placeInfo = intent.getParcelableExtra("extra_place_info");
                widgetConfig = BaseWidgetConfigActivity.loadWidgetConfig(widgetId);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetContext);
                RemoteViews remoteViews = createRemoteViews(widgetContext, widgetConfig);

                bindWidgetViews(widgetId, widgetConfig, widgetContext, remoteViews, placeInfo);

                Bitmap bitmap = RadarImageCache.getInstance(widgetContext).getBitmap(placeInfo, AppSettings.getInstance().getRadarSource(), widgetId);
                // With no cached bitmap, nothing is pushed and the widget keeps its current views.
                if (bitmap != null) {
                    bitmap = BitmapUtils.roundCorners(bitmap, getCornerRadius(widgetContext, widgetConfig));
                    remoteViews.setImageViewBitmap(R.id.ivRadar, bitmap);
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }
            } catch (Exception e) {
                // Updating the radar image is best effort
            }
            return;
        }

        super.onReceive(context, intent);
    }

    @Override
    public final Class getProviderClass() {
        return WeatherWidgetProvider4x2Radar.class;
    }

    @Override
    public final void updateWidget(Context context, int widgetId, AppWidgetManager awm, Location2 placeInfo, WeatherData weatherInfo, Reading daily, Reading hourly, RemoteViews remoteViews, Bitmap bitmap, final AirQualityResult appWidgetHelper, WidgetConfig widgetConfig, int width, int height) {
        bindWidgetViews(widgetId, widgetConfig, context, remoteViews, placeInfo);

        // Theme 2 follows the system night mode
        int colorTheme = widgetConfig.theme;
        if (colorTheme == 2) {
            colorTheme = isNightMode(context) ? 1 : 0;
        }

        // The callback pushes the views even when the image is null, so the icons and click target
        // bound above still reach the widget.
        RadarWorkerManager.requestRadarImage(context, placeInfo, colorTheme, width, height, image -> {
            if (image != null) {
                remoteViews.setImageViewBitmap(R.id.ivRadar, BitmapUtils.roundCorners(image, getCornerRadius(context, widgetConfig)));
            }
            awm.updateAppWidget(widgetId, remoteViews);
        });

        if (AppSettings.getInstance().isBackgroundRadarEnabled()) {
            String placeId = placeInfo.getPlaceId();
            int widgetTheme = widgetConfig.theme;
            // Theme 2 is resolved to 0 or 1 again here, so the worker gets the same value as the
            // image request above.
            if (widgetTheme == 2) {
                widgetTheme = isNightMode(context) ? 1 : 0;
            }

            // Requires a network connection, everything else is left at its default
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

            // These are the worker's inputs: width and height as given to this method, layer -1,
            // and the provider class name.
            HashMap<String, Object> map = new HashMap<>();
            map.put("data_widget_id", widgetId);
            map.put("data_place_id", placeId);
            map.put("data_widget_layer", -1);
            map.put("data_class_name", getClass().getName());
            map.put("data_widget_width", width);
            map.put("data_widget_height", height);
            map.put("data_widget_theme", widgetTheme);

            Data data = new Data.Builder().putAll(map).build();

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WidgetMapWorker.class);
            builder.setConstraints(constraints);
            builder.setInputData(data);
            // A failed run is retried with exponential backoff that starts from WorkManager's
            // default delay.
            OneTimeWorkRequest request = builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS, TimeUnit.MILLISECONDS).build();
            // One name per provider class, widget and place, for example
            // "…WeatherWidgetProvider4x2Radar_17_p1". REPLACE cancels a pending job with that
            // name, so only the newest size and theme run.
            String uniqueName = getClass().getName() + "_" + widgetId + "_" + placeId;
            WorkManager.getInstance(context).enqueueUniqueWork(uniqueName, ExistingWorkPolicy.REPLACE, request);
        }
    }

    @Override
    public final boolean isCustomizable() {
        return false;
    }
}
