/*
 * Draws every home-screen widget of the app through one asynchronous chain: refreshWidget loads
 * the saved settings and place, then the forecast (unless getUpdateFlags is negative), then
 * loadAirQuality, loadPhoto and finally draw, where each step calls the next from its callback.
 * draw builds fresh views, binds the shared taps and background, records the settings in
 * drawingConfig and hands off to the provider's updateWidget, which must push the views itself.
 * The place each widget shows is kept per widget id in PreferenceStore, and the static sendUpdate
 * reads it to pick which widgets of which providers get an update broadcast. The many one-line
 * getters near the end are aliases that return the same setting under other names.
 */
package mobi.meldalio.weather.reciver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.Arrays;
import java.util.Locale;

import app.airquality.AirQualityManager;
import app.airquality2.AirQualityResult;
import app.alerts.AppLauncherIntents;
import app.alerts.AppSettings;
import app.alerts.PlaceManager;
import app.blur.ImageCallback;
import app.common.ForecastCallback;
import app.common.PackType;
import app.common.ThemeMode;
import app.common.WeatherIconTables;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;
import app.stock.ImageLoader;
import callbacks.AirQualityCallback;
import image.ImageTask;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.AlertActivity;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity.ScaleLevel;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;
import widget.WidgetConfig;

/**
 * Base of the app's home-screen widget providers. Keeps the place each widget shows, and asks the
 * providers to redraw. The providers are found through the package manager (every receiver of
 * this app that takes ACTION_APPWIDGET_UPDATE), so this class needs none of them.
 * <p>
 * Drawing: on an update each widget's place and settings are read, the forecast parts the
 * provider asks for (getUpdateFlags) are fetched, then air quality (isEnabledFor) and a stock
 * photo of the weather (isCustomizable) when the provider wants them. The common parts (background,
 * buttons, taps) are set here and the provider draws the rest in updateWidget.
 */
public abstract class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Key prefix for a widget's place; the widget id is appended, so widget 42 uses
     * "prefWidgetPlaceId_42".
     */
    private static final String PREF_WIDGET_PLACE = "prefWidgetPlaceId_";
    /**
     * Sent only by the refresh button (see bindCommonViews) and caught in onReceive, where it
     * forces a new fetch.
     */
    private static final String ACTION_REFRESH = "mobi.meldalio.weather.action.REFRESH_WIDGET";

    /** Forecast parts for getUpdateFlags; a negative value draws without a forecast. */
    public static final int FLAG_CURRENT = 1;
    public static final int FLAG_HOURLY = 2;
    public static final int FLAG_DAILY = 4;
    /**
     * The bits 1, 2, 4 and 8 or-ed give 15 for every part; a value such as -1 sets the sign bit,
     * which refreshWidget tests before looking at any part.
     */
    public static final int FLAG_ALERTS = 8;

    /** The settings of the widget being drawn, read by the clock and date stylers below. */
    private WidgetConfig drawingConfig;

    /**
     * Sends an update to every widget of this app that shows placeId; a null placeId updates all
     * of them. A widget with no place of its own shows the default place, so it is always updated.
     */
    public static void updateWidgets(Context context, String placeId) {
        // false leaves the stored places as they are; the matched widgets only redraw.
        sendUpdate(context, placeId, false);
    }

    /**
     * Detaches the widgets showing placeId from that place, so they fall back to the default
     * place, and updates them.
     */
    public static void removePlace(Context context, String placeId) {
        // true also clears the stored place of each matched widget before the broadcast, so its
        // redraw finds no place of its own; a null placeId clears them all.
        sendUpdate(context, placeId, true);
    }

    /**
     * A null removes the key instead of storing null, so getWidgetPlaceId then returns its null
     * default.
     */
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

    /**
     * For each provider, the matching ids are packed to the front of its own id array and only
     * that prefix is sent: ids [3, 7, 9] where 3 has no place, 7 shows another place and 9 shows
     * placeId become [3, 9, 9] with count 2, and [3, 9] is broadcast.
     */
    private static void sendUpdate(Context context, String placeId, boolean detach) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        query.setPackage(context.getPackageName());
        // setPackage limits the query to this app's receivers, so every widget provider of the app
        // is found without naming it.
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            ComponentName provider = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            int[] ids = manager.getAppWidgetIds(provider);
            int count = 0;
            for (int id : ids) {
                String widgetPlaceId = getWidgetPlaceId(id);
                // A widget matches when all widgets are asked for, when it has no place of its own
                // (it shows the default, which may be the one that changed), or when it shows
                // exactly placeId.
                if (placeId == null || widgetPlaceId == null || placeId.equals(widgetPlaceId)) {
                    if (detach) {
                        setWidgetPlaceId(id, null);
                    }
                    // Writing back into ids is sound because count never passes the index being
                    // read.
                    ids[count++] = id;
                }
            }
            // A provider with no matching widget gets no broadcast at all rather than an empty id
            // list.
            if (count == 0) {
                continue;
            }
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The explicit component sends the update to this provider only; its onUpdate then
            // redraws just the listed ids.
            update.setComponent(provider);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, Arrays.copyOf(ids, count));
            context.sendBroadcast(update);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Drops the widget's stored place and settings, so neither outlives the widget.
        for (int appWidgetId : appWidgetIds) {
            setWidgetPlaceId(appWidgetId, null);
            WidgetConfig.delete(appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }

    // ---- Hooks of the providers ----

    /**
     * Draws the weather into views and hands them to the manager. current is the current reading
     * and daily today's, both null when getUpdateFlags is negative; photo is the stock photo when
     * isCustomizable, aqi the air quality when isEnabledFor; width and height are the widget size
     * in pixels.
     */
    public abstract void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager,
                                      Location2 location, WeatherData data, Reading current, Reading daily,
                                      RemoteViews views, Bitmap photo, AirQualityResult aqi, WidgetConfig config,
                                      int width, int height);

    /**
     * Called anew on every draw, after the settings are reloaded; config is null only for
     * providers without a config screen or before a first save.
     */
    public abstract RemoteViews createRemoteViews(Context context, WidgetConfig config);

    /** The config screen its settings button opens, or null for none. */
    public Class<?> getConfigActivity() {
        // Null lets refreshWidget draw widgets that have no saved settings, and keeps the settings
        // button hidden.
        return null;
    }

    public Class<?> getProviderClass() {
        // The refresh broadcast is addressed to this class, so a tap comes back to the same
        // provider's onReceive.
        return getClass();
    }

    /** The forecast parts drawn: FLAG_CURRENT, FLAG_HOURLY, FLAG_DAILY and FLAG_ALERTS or-ed. */
    public int getUpdateFlags() {
        // 15, every part; providers override it to fetch less or, with a negative value, no
        // forecast.
        return FLAG_CURRENT | FLAG_HOURLY | FLAG_DAILY | FLAG_ALERTS;
    }

    /** Whether the widget is drawn over a stock photo of the weather, passed to updateWidget. */
    public boolean isCustomizable() {
        // When true, loadPhoto fetches a stock image whenever forecast data is present.
        return true;
    }

    /** Whether the widget shows air quality, which is then loaded and passed to updateWidget. */
    public boolean isEnabledFor(WidgetConfig config) {
        // With false, no air quality is fetched and updateWidget gets a null aqi.
        return false;
    }

    /** Sets the background: the background colour with the chosen corners. */
    public void prepareWidget(Context context, RemoteViews views, WidgetConfig config, Bitmap photo, int width, int height) {
        // Without settings the colour is 0, fully transparent; the rounded bitmap is drawn at the
        // size draw passes, which may be 0 by 0 when no size is known.
        int color = getBackgroundColor(context, config);
        int radius = getCornerRadius(context, config);
        Bitmap background = BitmapUtils.createRoundedRectBitmap(width, height, color, radius, radius, radius, radius);
        // When no rounded bitmap is made, the view gets the plain colour, without corners.
        if (background != null) {
            views.setImageViewBitmap(R.id.ivBackground, background);
        } else {
            views.setInt(R.id.ivBackground, "setBackgroundColor", color);
        }
    }

    // ---- Drawing ----

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // force is false here, unlike a tap on refresh, which passes true.
        for (int appWidgetId : appWidgetIds) {
            refreshWidget(context, appWidgetManager, appWidgetId, false);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize redraws, because draw reads the widget's size from its current options.
        refreshWidget(context, appWidgetManager, appWidgetId, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The refresh action is handled before super, which only dispatches the standard widget
        // actions to onUpdate, onDeleted and the like.
        if (ACTION_REFRESH.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An intent missing the id extra gets INVALID_APPWIDGET_ID and is ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                refreshWidget(context, AppWidgetManager.getInstance(context), appWidgetId, true);
            }
            return;
        }
        super.onReceive(context, intent);
    }

    /** The widget's place, else the default widget place; null while the app has no place. */
    private static Location2 findWidgetPlace(int appWidgetId) {
        // A stored id whose place is no longer found, or no stored id, falls back to the default
        // widget place, but only while the app has at least one place; otherwise null is returned
        // and nothing is drawn.
        String placeId = getWidgetPlaceId(appWidgetId);
        Location2 place = placeId == null ? null : PlaceManager.getInstance().findPlace(placeId);
        if (place == null && !PlaceManager.getInstance().getPlaces().isEmpty()) {
            place = PlaceManager.getInstance().getWidgetPlace();
        }
        return place;
    }

    private void refreshWidget(final Context context, final AppWidgetManager manager, final int appWidgetId, boolean force) {
        // Loaded once here to decide whether to draw; draw loads it again before drawing.
        final WidgetConfig config = WidgetConfig.load(appWidgetId);
        // Until its config screen has saved, a widget keeps its initial layout.
        if (config == null && getConfigActivity() != null) {
            return;
        }
        final Location2 location = findWidgetPlace(appWidgetId);
        // Without any place the widget is left with whatever it last showed.
        if (location == null) {
            return;
        }
        int flags = getUpdateFlags();
        // A negative value skips the forecast and goes to air quality with null data, so
        // updateWidget gets null readings.
        if (flags < 0) {
            loadAirQuality(context, manager, appWidgetId, location, null, config);
            return;
        }
        // force passes to the dispatcher; the rest of the chain runs only from onComplete.
        ForecastDispatcher.getInstance().fetchForecastWithLimit(force, location, flags, new ForecastCallback() {
            @Override
            public void onStart(Location2 l) {
            }

            @Override
            public void onComplete(Location2 l, WeatherData data) {
                // Stops the chain on missing data or a missing current detail; loadPhoto and draw
                // read data.getSlot().getDetail() without checks, relying on this guard for any
                // non-null data.
                if (data == null || data.getSlot() == null || data.getSlot().getDetail() == null) {
                    return;
                }
                loadAirQuality(context, manager, appWidgetId, location, data, config);
            }
        });
    }

    private void loadAirQuality(final Context context, final AppWidgetManager manager, final int appWidgetId,
                                final Location2 location, final WeatherData data, final WidgetConfig config) {
        // Every path ends in exactly one loadPhoto call, with the result or with null.
        if (!isEnabledFor(config)) {
            loadPhoto(context, manager, appWidgetId, location, data, null, config);
            return;
        }
        // Both onResult and onError continue the chain, so a failed air-quality fetch still draws,
        // only without aqi.
        AirQualityManager.getInstance().fetch(location, new AirQualityCallback() {
            @Override
            public void onResult(AirQualityResult result, boolean fromCache) {
                loadPhoto(context, manager, appWidgetId, location, data, result, config);
            }

            @Override
            public void onError(String error, boolean fromCache) {
                loadPhoto(context, manager, appWidgetId, location, data, null, config);
            }

            // Left empty so the draw happens only from onResult or onError.
            @Override
            public void onComplete() {
            }
        });
    }

    private void loadPhoto(final Context context, final AppWidgetManager manager, final int appWidgetId, final Location2 location,
                           final WeatherData data, final AirQualityResult aqi, final WidgetConfig config) {
        // No photo without a forecast, as in the negative-flags path, because the stock image is
        // chosen from the forecast's provider and readings.
        if (!isCustomizable() || data == null) {
            draw(context, manager, appWidgetId, location, data, aqi, config, null);
            return;
        }
        // The image is picked from the data's provider, the place, the current detail and today's
        // reading, which may be null.
        ImageLoader.loadStockImageCached(context, data.getProvider(), location, data.getSlot().getDetail(),
                getDaily(location, data), new ImageCallback() {
                    @Override
                    public void onImage(ImageTask task, Bitmap bitmap) {
                        draw(context, manager, appWidgetId, location, data, aqi, config, bitmap);
                    }

                    @Override
                    public void onFailed(ImageTask task) {
                        // A failed image still draws, with a null photo.
                        draw(context, manager, appWidgetId, location, data, aqi, config, null);
                    }
                });
    }

    private static Reading getDaily(Location2 location, WeatherData data) {
        // Today's reading is found in the forecast by the place's time zone; no forecast gives
        // null.
        return data.getForecast() == null ? null : data.getForecast().findReading(location.resolveTimeZone());
    }

    private void draw(Context context, AppWidgetManager manager, int appWidgetId, Location2 location,
                      WeatherData data, AirQualityResult aqi, WidgetConfig config, Bitmap photo) {
        // A refresh that began before the settings were saved may finish after the one they
        // started; it draws with the saved settings too, so the last image never shows old ones.
        WidgetConfig saved = WidgetConfig.load(appWidgetId);
        // The config passed down stays in use only when nothing is saved, as for providers without
        // a config screen.
        if (saved != null) {
            config = saved;
        }
        // data.getSlot() is not null here for any non-null data because of the guard in
        // refreshWidget's onComplete.
        Reading current = data == null ? null : data.getSlot().getDetail();
        Reading daily = data == null ? null : getDaily(location, data);
        int[] size = getWidgetSize(context, manager, appWidgetId);
        // The order matters: fresh views, then the shared taps and buttons, then the background,
        // so updateWidget starts from views that already carry them.
        RemoteViews views = createRemoteViews(context, config);
        bindCommonViews(context, views, appWidgetId, location, data, config);
        prepareWidget(context, views, config, photo, size[0], size[1]);
        // Set just before updateWidget so the clock and date setup methods it calls read this
        // widget's settings; it keeps the settings of the last draw until the next one.
        drawingConfig = config;
        // The base never calls updateAppWidget; each provider's updateWidget must push views
        // itself.
        updateWidget(context, appWidgetId, manager, location, data, current, daily, views, photo, aqi, config, size[0], size[1]);
    }

    /**
     * The widget size in pixels: the size the launcher reports (portrait: the minimum width and
     * maximum height), else the provider's minimum size.
     */
    private static int[] getWidgetSize(Context context, AppWidgetManager manager, int appWidgetId) {
        // OPTION_APPWIDGET_MIN_WIDTH and OPTION_APPWIDGET_MAX_HEIGHT are in dp, so they are
        // converted to pixels.
        Bundle options = manager.getAppWidgetOptions(appWidgetId);
        int widthDp = options == null ? 0 : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int heightDp = options == null ? 0 : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Both must be positive; a launcher that reports only one falls through to the provider's
        // declared size.
        if (widthDp > 0 && heightDp > 0) {
            return new int[]{Math.round(DeviceUtils.dpToPx(context, widthDp)), Math.round(DeviceUtils.dpToPx(context, heightDp))};
        }
        // AppWidgetProviderInfo gives minWidth and minHeight already in pixels, so no conversion
        // is needed; without info the size is 0 by 0.
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
        if (info != null) {
            return new int[]{info.minWidth, info.minHeight};
        }
        return new int[]{0, 0};
    }

    /** Taps and buttons: the widget opens its place, refresh redraws, settings opens the config. */
    protected void bindCommonViews(Context context, RemoteViews views, int appWidgetId, Location2 location,
                                 WeatherData data, WidgetConfig config) {
        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("extra_placeId", location.getPlaceId());
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The widget id is the request code, so each widget gets its own PendingIntent; intents
        // differing only in extras would otherwise share one and open the wrong place.
        views.setOnClickPendingIntent(R.id.rootView, PendingIntent.getActivity(context, appWidgetId, open, WeatherApplication.FLAG_PENDING_INTENT));

        // The broadcast goes to getProviderClass, comes back to onReceive as ACTION_REFRESH and
        // redraws only this widget, with force.
        Intent refresh = new Intent(context, getProviderClass());
        refresh.setAction(ACTION_REFRESH);
        refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        views.setOnClickPendingIntent(R.id.ivRefresh, PendingIntent.getBroadcast(context, appWidgetId, refresh, WeatherApplication.FLAG_PENDING_INTENT));
        // Shown when there are no settings; otherwise it follows the refresh-button setting.
        views.setViewVisibility(R.id.ivRefresh, config == null || config.isRefreshButton() ? View.VISIBLE : View.GONE);

        Class<?> configActivity = getConfigActivity();
        if (configActivity != null) {
            Intent settings = new Intent(context, configActivity);
            settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // NEW_TASK with CLEAR_TASK opens the config screen in a fresh task, clearing whatever
            // was in it.
            settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setOnClickPendingIntent(R.id.ivSetting, PendingIntent.getActivity(context, appWidgetId, settings, WeatherApplication.FLAG_PENDING_INTENT));
        }
        // Hidden whenever the provider has no config screen, even if the setting asks for the
        // button.
        views.setViewVisibility(R.id.ivSetting, configActivity != null && (config == null || config.isSettingButton()) ? View.VISIBLE : View.GONE);

        // The alert button needs a non-empty alert list as well as the setting; otherwise it is
        // hidden, so it never opens an empty alert screen.
        boolean hasAlerts = data != null && data.getAlerts() != null && !data.getAlerts().isEmpty();
        if (hasAlerts && (config == null || config.isAlertButton())) {
            Intent alerts = new Intent(context, AlertActivity.class);
            alerts.putParcelableArrayListExtra("extra_alerts", data.getAlerts());
            alerts.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            views.setOnClickPendingIntent(R.id.ivAlert, PendingIntent.getActivity(context, appWidgetId, alerts, WeatherApplication.FLAG_PENDING_INTENT));
            views.setViewVisibility(R.id.ivAlert, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.ivAlert, View.GONE);
        }

        // Gravity 0 leaves the layout's own gravity.
        if (config != null && config.getGravity() != 0) {
            views.setInt(R.id.widgetView, "setGravity", config.getGravity());
        }
    }

    // ---- Clock and date views: a tap opens the clock or calendar app when the settings ask ----

    public void setupTextClock(Context context, RemoteViews views, int viewId) {
        // Reads drawingConfig, so it takes effect only when called from within updateWidget; no
        // settings, or the option off, binds no tap.
        if (drawingConfig != null && drawingConfig.isEventClock()) {
            setLaunchIntent(context, views, viewId, AppLauncherIntents.getInstance(context).getClockIntent());
        }
    }

    public void setupDateView(Context context, RemoteViews views, int viewId) {
        if (drawingConfig != null && drawingConfig.isEventCalendar()) {
            setLaunchIntent(context, views, viewId, AppLauncherIntents.getInstance(context).getCalendarIntent());
        }
    }

    /**
     * These clock aliases all bind the clock tap, as setupTextClock does.
     */
    public void setupClockView(Context context, RemoteViews views, int viewId) {
        setupTextClock(context, views, viewId);
    }

    public void applyClockStyle(Context context, RemoteViews views, int viewId) {
        setupTextClock(context, views, viewId);
    }

    public void resetTextView(Context context, RemoteViews views, int viewId) {
        setupTextClock(context, views, viewId);
    }

    /**
     * These aliases all bind the calendar tap, as setupDateView does.
     */
    public void applyDateStyle(Context context, RemoteViews views, int viewId) {
        setupDateView(context, views, viewId);
    }

    public void resetDateView(Context context, RemoteViews views, int viewId) {
        setupDateView(context, views, viewId);
    }

    public void applyTextStyle(Context context, RemoteViews views, int viewId) {
        setupDateView(context, views, viewId);
    }

    private static void setLaunchIntent(Context context, RemoteViews views, int viewId, Intent intent) {
        // A null intent binds nothing, leaving the view without a tap.
        if (intent != null) {
            // addFlags acts on a copy, so the intent from AppLauncherIntents itself is not
            // changed; NEW_TASK is needed to start an activity from a widget.
            Intent launch = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, viewId, launch, WeatherApplication.FLAG_PENDING_INTENT));
        }
    }

    // ---- Settings of a widget, with the defaults of a widget that has none ----

    public int getDefaultTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorWhite);
    }

    public int getTextColor(Context context, WidgetConfig config) {
        // A null or unparseable colour string gives the default white.
        return config == null ? getDefaultTextColor(context) : parseColor(config.getTextColor(), getDefaultTextColor(context));
    }

    /** The icon tint, or 0 to keep the icons' own colours. */
    public int getIconColor(Context context, WidgetConfig config) {
        // 0 means no tint, which getWeatherIcon reads as loading the icon as it is.
        return config == null || config.getIconColor() == null ? 0 : parseColor(config.getIconColor(), 0);
    }

    /**
     * These three aliases all return the icon tint.
     */
    public int getIconOption(Context context, WidgetConfig config) {
        return getIconColor(context, config);
    }

    public int getIconPackIndex(Context context, WidgetConfig config) {
        return getIconColor(context, config);
    }

    public int getAccentColor(Context context, WidgetConfig config) {
        return getIconColor(context, config);
    }

    public int getBackgroundColor(Context context, WidgetConfig config) {
        // No settings, or a bad colour, gives 0, which getThemeMode treats as transparent and
        // hands to the app's theme.
        return config == null ? 0 : parseColor(config.getBackgroundColor(), 0);
    }

    /** The background colour, which decides the icon theme (getThemeMode). */
    public int getThemeId(Context context, WidgetConfig config) {
        // These three aliases all return the background colour.
        return getBackgroundColor(context, config);
    }

    public int getThemeIndex(Context context, WidgetConfig config) {
        return getBackgroundColor(context, config);
    }

    public int getTheme(Context context, WidgetConfig config) {
        return getBackgroundColor(context, config);
    }

    public int getCornerRadius(Context context, WidgetConfig config) {
        // Without settings, level 0 goes to the config screen's conversion.
        return BaseWidgetConfigActivity.getCornerRadius(context, config == null ? 0 : config.getCornerRadius());
    }

    /** The text size level. */
    public ScaleLevel getTextStyle(WidgetConfig config) {
        return getTextSizeRatio(config);
    }

    public ScaleLevel getScaleLevel(WidgetConfig config) {
        return getTextSizeRatio(config);
    }

    public static ScaleLevel getTextSizeRatio(WidgetConfig config) {
        // Without settings the text size level is NORMAL.
        return config == null ? ScaleLevel.NORMAL : BaseWidgetConfigActivity.getWidgetSize(config.getTextSize());
    }

    /** The icon size level. */
    public ScaleLevel getIconStyle(WidgetConfig config) {
        return config == null ? ScaleLevel.NORMAL : BaseWidgetConfigActivity.getWidgetSize(config.getIconSize());
    }

    /**
     * These two follow the icon size level, not the text size level.
     */
    public ScaleLevel getLargeTextStyle(WidgetConfig config) {
        return getIconStyle(config);
    }

    public ScaleLevel getIconTextStyle(WidgetConfig config) {
        return getIconStyle(config);
    }

    public boolean isShadowEnabled(WidgetConfig config) {
        // Read from the field directly; no settings means no shadow.
        return config != null && config.shadow;
    }

    public boolean hasShadow(WidgetConfig config) {
        return isShadowEnabled(config);
    }

    public boolean isPopEnabled(WidgetConfig config) {
        return config != null && config.isPop();
    }

    public boolean isShowPop(WidgetConfig config) {
        return isPopEnabled(config);
    }

    /** The temperature is always shown; the place name is not; alerts follow the alert button. */
    public boolean isShowTemperature(WidgetConfig config) {
        return true;
    }

    public boolean isShowLocation(WidgetConfig config) {
        return false;
    }

    public boolean isShowAlerts(WidgetConfig config) {
        // The same rule bindCommonViews uses for the alert button.
        return config == null || config.isAlertButton();
    }

    public Locale getLocale() {
        return LocaleManager.getInstance().getLocale();
    }

    public Locale getFormatOption() {
        return getLocale();
    }

    /**
     * Catching Exception covers both a null string and a bad format: "#FF0000" parses, "#12" falls
     * back.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---- Icons ----

    /**
     * The icon theme for a background colour: light icons on a dark background and dark ones on a
     * light background; over a mostly transparent background the app's theme decides.
     */
    public static ThemeMode getThemeMode(Context context, int backgroundColor) {
        // Below half opacity (alpha under 0x80, 128) the background hardly shows, so the app's
        // theme decides: 0x40000000 takes it from AppSettings.
        if (Color.alpha(backgroundColor) < 0x80) {
            return AppSettings.getInstance().getTheme();
        }
        // Luminance runs from 0 to 1: white 0xFFFFFFFF gives 1 and ThemeMode.LIGHT, 0xFF202020
        // gives a low value and ThemeMode.DARK.
        return ColorUtils.calculateLuminance(backgroundColor) > 0.5 ? ThemeMode.LIGHT : ThemeMode.DARK;
    }

    /** Whether the device is in its dark (night) mode. */
    public static boolean isNightMode(Context context) {
        return WidgetNotificationReceiver.isDarkMode(context);
    }

    /**
     * The reading's weather icon from the widget's icon pack (else the app's), size pixels square,
     * tinted with color unless it is 0, with a shadow when the widget has one.
     */
    public static Bitmap getWeatherIcon(Context context, Reading reading, WidgetConfig config, ThemeMode themeMode, float size, int color) {
        // A null reading, as when getUpdateFlags is negative, gives no icon.
        if (reading == null) {
            return null;
        }
        PackType pack;
        if (config == null) {
            pack = AppSettings.getInstance().getIconPack();
        } else {
            PackType[] packs = PackType.values();
            // The stored pack index is clamped to the enum's range: with five packs, 9 becomes 4
            // and -1 becomes 0.
            pack = packs[Math.max(0, Math.min(packs.length - 1, config.getIconPack()))];
        }
        int resId = WeatherIconTables.getIconForPack(reading.getIconCode(), pack, themeMode);
        // Only the tinted path applies the shadow; the untinted one rounds size to whole pixels
        // and ignores it.
        if (color != 0) {
            return BitmapUtils.createMarkerIcon(context, resId, size, size, color, config != null && config.shadow);
        }
        return BitmapUtils.loadDrawableBitmap(context, resId, Math.round(size), Math.round(size));
    }

    /**
     * These four aliases all return getWeatherIcon's result.
     */
    public static Bitmap createWeatherIcon(Context context, Reading reading, WidgetConfig config, ThemeMode themeMode, float size, int color) {
        return getWeatherIcon(context, reading, config, themeMode, size, color);
    }

    public static Bitmap createWeatherIconBitmap(Context context, Reading reading, WidgetConfig config, ThemeMode themeMode, float size, int color) {
        return getWeatherIcon(context, reading, config, themeMode, size, color);
    }

    public static Bitmap buildWidgetIcon(Context context, Reading reading, WidgetConfig config, ThemeMode themeMode, float size, int color) {
        return getWeatherIcon(context, reading, config, themeMode, size, color);
    }

    public static Bitmap getWeatherIconBitmap(Context context, Reading reading, WidgetConfig config, ThemeMode themeMode, float size, int color) {
        return getWeatherIcon(context, reading, config, themeMode, size, color);
    }
}
