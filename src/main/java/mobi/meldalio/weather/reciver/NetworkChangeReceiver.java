package mobi.meldalio.weather.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import p7.NetworkUtils;
import app.alerts.WidgetUpdater;

import u7.LogUtils;

import u8.PrefsManager;

/**
 * Refreshes widgets only when NetworkUtils.a() and the PrefsManager flag both hold; any exception
 * is printed and swallowed so a failed refresh never crashes the broadcast.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtils.b("NetworkChangeReceiver", "NetworkChangeReceiver");
            if (NetworkUtils.a() && PrefsManager.a(context).b()) {
                WidgetUpdater.updateAll(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
