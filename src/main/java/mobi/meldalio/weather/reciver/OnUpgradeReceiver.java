/*
 * Receives a broadcast and takes no action, since onReceive has an empty body.
 */
package mobi.meldalio.weather.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
