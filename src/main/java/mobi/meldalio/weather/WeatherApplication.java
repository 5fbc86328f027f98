/*
 * The Application subclass runs once per process, before any component. It stores the application
 * context in a static field and initialises the settings and the database. It then copies the
 * stored source, unit and format choices into the shared WeatherConfig, starts the Fresco image
 * pipeline and registers a connectivity receiver. The static helpers let any code push a unit
 * change into WeatherConfig and redraw the widgets without holding a context.
 */
package mobi.meldalio.weather;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import app.alerts.AppSettings;
import app.alerts.FontManager;
import app.alerts.PlaceDatabase;
import app.alerts.WidgetUpdater;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.graphics.LocaleManager;
import app.util2.ImageFetcher;
import mobi.meldalio.weather.reciver.NetworkChangeReceiver;

/**
 * The app's Application: sets up the settings, the process config and the database before any
 * screen, receiver or worker runs, and hands out the application context.
 */
public class WeatherApplication extends Application {

    /** The source a new install starts with, and the fallback for an unknown stored one. */
    public static final WeatherProvider DEFAULT_DATA_SOURCE = WeatherProvider.TODAY_WEATHER_FLEX;

    /** Flags for every PendingIntent the app builds; immutable, as Android 12 requires. */
    public static final int FLAG_PENDING_INTENT = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    /**
     * This is null until onCreate has run, so the static getters and notifyUnitsChanged rely on
     * the Application having been created first.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // AppSettings must be initialised before the config lines below, which all read
        // AppSettings.getInstance().
        AppSettings.init(this);
        PlaceDatabase.getOrCreateInstance(this);
        // The shared config is created here, and notifyUnitsChanged later calls requireInstance,
        // which relies on this call having run.
        WeatherConfig config = WeatherConfig.getInstance(this);
        config.setProvider(AppSettings.getInstance().getDataSource());
        config.setAqiSource(AppSettings.getInstance().getAirDataSource());
        config.setPackType(AppSettings.getInstance().getIconPack());
        config.setDataCallback(AppSettings.getInstance().getTemperatureUnit());
        // The call receives true only when the stored 24-hour setting is 0; any other stored value
        // gives false.
        config.updateHourFormat(AppSettings.getInstance().get24HourFormat() == 0);
        FontManager.init(this);
        // Java-only memory, transcoding and bitmap copies (postprocessors): no native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setNetworkFetcher(new ImageFetcher())
                .build(), null, false);
        LocaleManager.getInstance().updateLocale();
        // Since Android 7 a connectivity change reaches only receivers registered at run time.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A unit or format setting changed: pages redraw when shown again, widgets and the notification now. */
    public static void notifyUnitsChanged() {
        // The change is flagged for pages and the unit is pushed into WeatherConfig before the
        // widgets are redrawn.
        AppSettings.ChangeTracker.setChanged(true);
        WeatherConfig.requireInstance().setDataCallback(AppSettings.getInstance().getTemperatureUnit());
        updateNotifications(appContext);
    }

    /**
     * The same as notifyUnitsChanged.
     */
    public static void refresh() {
        notifyUnitsChanged();
    }

    /** Redraws the widgets and the ongoing notification from the latest data. */
    public static void updateNotifications(Context context) {
        WidgetUpdater.updateAll(context);
    }

    /**
     * Both getters return the same stored application context.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }
}
