package mobi.meldalio.weather.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.NetworkChecker;
import app.alerts.WidgetUpdater;

import app.util2.Logger;

/**
 * Refreshes widgets only when the device is online and the app may use data in the background
 * (the system's background data setting); any exception is printed and swallowed so a failed
 * refresh never crashes the broadcast. WeatherApplication registers it for connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The connectivity broadcast is sticky: registering hands over the last one, which is no change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        try {
            Logger.log("NetworkChangeReceiver", "NetworkChangeReceiver");
            if (NetworkChecker.getInstance(context).isOnline() && NetworkChecker.getInstance(context).isBackgroundDataAllowed()) {
                WidgetUpdater.updateAll(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
