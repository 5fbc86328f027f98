package mobi.meldalio.weather.wearos;

import app.alerts.AppSettings;
import mobi.meldalio.weather.WeatherApplication;

/**
 * The application as the watch part runs it: the app's own set-up, plus the screen's short and
 * long side (in pixels) that the watch views size themselves by.
 */
public class WearOSApplication extends WeatherApplication {

    public static int shortSide;
    public static int longSide;

    @Override
    public void onCreate() {
        super.onCreate();
        shortSide = (int) AppSettings.getInstance().getShortSide();
        longSide = (int) AppSettings.getInstance().getLongSide();
    }
}
