/*
 * For any broadcast it receives, asks WidgetUpdater to refresh every widget, ignoring the intent's
 * action and extras.
 */
package mobi.meldalio.weather.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.alerts.WidgetUpdater;

public class WidgetReUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        WidgetUpdater.updateAll(context);
    }
}
