package mobi.meldalio.weather.reciver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.LruCache;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2RadarConfigActivity;
import mobi.meldalio.weather.worker.RadarWorkerManager;
import mobi.meldalio.weatherapi.model.DataPoint;
import mobi.meldalio.weatherapi.model.PlaceInfo;
import mobi.meldalio.weatherapi.model.WeatherInfo;

import unnamed.AppSettings;
import unnamed.BaseWidgetProvider;
import app.graphics.BitmapUtils;
import unnamed.CollectionUtils;
import unnamed.ContextHelper;
import unnamed.DiskCache;
import unnamed.DisplayUtils;
import unnamed.EmptyCollections;
import unnamed.ExistingWorkMode;
import unnamed.NetworkRequirement;
import unnamed.OneTimeWork;
import unnamed.OneTimeWorkBuilder;
import unnamed.PlaceManager;
import unnamed.RadarImageCache;
import unnamed.RadarImageCallback;
import unnamed.RadarPreferences;
import unnamed.RadarType;
import unnamed.RetryPolicy;
import unnamed.WidgetConfig;
import unnamed.WidgetDataHelper;
import unnamed.WidgetHelper;
import unnamed.WorkConstraints;
import unnamed.WorkData;
import unnamed.WorkRequestBuilder;
import unnamed.WorkScheduler;

public class WeatherWidgetProvider4x2Radar extends BaseWidgetProvider {

    public final void bindWidgetViews(int widgetId, WidgetConfig widgetConfig, Context context, RemoteViews remoteView, PlaceInfo placeInfo) {
        bindBaseViews(widgetId, widgetConfig, context, remoteView, placeInfo);

        int theme = widgetConfig.theme;
        int colorRes;
        // Theme 0 draws black icons, theme 1 white, and any other value follows the system night
        // mode.
        if (theme == 0) {
            colorRes = context.getColor(R.color.colorBlack);
        } else if (theme == 1) {
            colorRes = context.getColor(R.color.colorWhite);
        } else if (BaseWidgetProvider.isNightMode(context)) {
            colorRes = Color.WHITE;
        } else {
            colorRes = Color.BLACK;
        }
        float d = DisplayUtils.dpToPx(context, 14.0F);
        // The icon size is rounded to whole pixels; at density 3, 14 dp gives 42 px, and the alert
        // icon is drawn at 0.8 of that, 33.6 px.
        float d2 = Math.round(d);

        remoteView.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, d2, d2, colorRes, widgetConfig.useShadow));
        remoteView.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, d2, d2, colorRes, widgetConfig.useShadow));
        remoteView.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, d2 * 0.8f, d2 * 0.8f, colorRes, widgetConfig.useShadow));

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("extra_placeId", placeInfo.placeId);
        notificationIntent.putExtra("extra_open_radar", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A unique action makes each PendingIntent distinct, so an earlier one with different
        // extras is not reused for this place.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent radarPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, WeatherApplication.FLAG_PENDING_INTENT);
        remoteView.setOnClickPendingIntent(R.id.ivRadar, radarPendingIntent);
    }

    @Override
    public final Class getConfigActivityClass() {
        return Widget4x2RadarConfigActivity.class;
    }

    @Override
    public final RemoteViews createRemoteViews(Context context, WidgetConfig widgetConfig) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_radar);
    }

    @Override
    public final int getWidgetLayer() {
        return -1;
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Each widget's cached radar image is keyed by place, radar type and widget id, so it is
        // removed from both memory and disk before the widget itself is deleted.
        for (int appWidgetId : appWidgetIds) {
            try {
                PlaceInfo placeInfo = PlaceManager.instance.getPlace(BaseWidgetProvider.getPlaceKey(appWidgetId));
                RadarImageCache cache = RadarImageCache.getInstance(context);
                RadarType radarType = RadarPreferences.getRadarType();
                String cacheKey = RadarImageCache.getCacheKey(placeInfo, radarType, appWidgetId);
                ((LruCache) cache.memoryCache).remove(cacheKey);
                DiskCache diskCache = (DiskCache) cache.diskCache;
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
        // Broadcasts carrying "data_radar" only refresh the radar image and never reach the base
        // provider's handling.
        if (intent.hasExtra("data_radar")) {
            Context widgetContext;
            int widgetId;
            PlaceInfo placeInfo;
            WidgetConfig widgetConfig;
            try {
                widgetContext = ContextHelper.createConfiguredContext(context);
                if (widgetContext == null) {
                    // Falls back to the receiver context when no configured context can be built.
                    widgetContext = context;
                }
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

                // The views are rebuilt from scratch, so all base bindings are reapplied before
                // the radar bitmap is added.
                bindWidgetViews(widgetId, widgetConfig, widgetContext, remoteViews, placeInfo);

                Bitmap bitmap = RadarImageCache.getInstance(widgetContext).getBitmap(placeInfo, RadarPreferences.getRadarType(), widgetId);
                // When no bitmap is cached yet, the widget is left unchanged instead of being
                // pushed without a radar image.
                if (bitmap != null) {
                    bitmap = BitmapUtils.roundCorners(bitmap, BaseWidgetProvider.getCornerRadius(widgetContext, widgetConfig));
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
    public final void updateWidget(Context context, int widgetId, AppWidgetManager awm, PlaceInfo placeInfo, WeatherInfo weatherInfo, DataPoint daily, DataPoint hourly, RemoteViews remoteViews, Bitmap bitmap, final WidgetHelper appWidgetHelper, WidgetConfig widgetConfig, int width, int height) {
        bindWidgetViews(widgetId, widgetConfig, context, remoteViews, placeInfo);

        // Theme 2 follows the system night mode
        int colorTheme = widgetConfig.theme;
        if (colorTheme == 2) {
            colorTheme = BaseWidgetProvider.isNightMode(context) ? 1 : 0;
        }

        // The radar image is requested right away for display; the callback gets the views so it
        // can finish the update.
        RadarWorkerManager.requestRadarImage(context, placeInfo, colorTheme, width, height, new RadarImageCallback(this, remoteViews, context, widgetConfig, awm, widgetId));

        // When background radar is enabled, a worker is also queued to refresh the image later.
        if (AppSettings.getInstance().isBackgroundRadarEnabled()) {
            String placeId = placeInfo.placeId;
            int widgetTheme = widgetConfig.theme;
            if (widgetTheme == 2) {
                widgetTheme = BaseWidgetProvider.isNightMode(context) ? 1 : 0;
            }

            // Requires a network connection, everything else is left at its default
            LinkedHashSet triggers = new LinkedHashSet<>();
            // The content URI trigger set is empty either way; it is only built through the helper
            // on API 24 and up.
            Set contentUriTriggers = Build.VERSION.SDK_INT >= 24 ? CollectionUtils.toSet(triggers) : EmptyCollections.EMPTY_SET;
            WorkConstraints constraints = new WorkConstraints(NetworkRequirement.CONNECTED, false, false, false, false, -1L, -1L, contentUriTriggers);

            HashMap<String, Object> map = new HashMap<>();
            map.put("data_widget_id", widgetId);
            map.put("data_place_id", placeId);
            // The layer value matches getWidgetLayer.
            map.put("data_widget_layer", -1);
            map.put("data_class_name", getClass().getName());
            WidgetDataHelper.putSize(width, map, "data_widget_width", height, "data_widget_height");
            map.put("data_widget_theme", widgetTheme);

            WorkData data = new WorkData(map);
            WorkData.validate(data);

            WorkRequestBuilder builder = new OneTimeWorkBuilder(RadarWorkerManager.class);
            builder.workSpec.constraints = constraints;
            builder.workSpec.input = data;
            OneTimeWork request = (OneTimeWork) ((OneTimeWorkBuilder) builder.setBackoffPolicy(RetryPolicy.EXPONENTIAL)).build();
            // The name includes class, widget id and place, so REPLACE cancels only the pending
            // request for this widget and place and keeps one queued at a time.
            String uniqueName = getClass().getName() + "_" + widgetId + "_" + placeId;
            WorkScheduler.getInstance(context).enqueueUniqueWork(uniqueName, ExistingWorkMode.REPLACE, request);
        }
    }

    @Override
    public final boolean hasCustomBackground() {
        return false;
    }
}
