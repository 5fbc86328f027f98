package mobi.meldalio.weather.wearos;

import android.content.Context;

import app.alerts.AppSettings;
import mobi.meldalio.weather.WeatherApplication;

/**
 * The application as the watch part runs it: the app's own set-up, plus the application context
 * and the screen's short and long side (in pixels) that the watch views size themselves by.
 */
public class WearOSApplication extends WeatherApplication {

    public static Context appContext;
    public static int shortSide;
    public static int longSide;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        shortSide = (int) AppSettings.getInstance().getShortSide();
        longSide = (int) AppSettings.getInstance().getLongSide();
    }
}
