/*
 * Stand-in for the Wear OS data layer (com.google.android.gms:play-services-wearable), which needs
 * Google Play services and does not run here: no data items arrive from the phone. The data map
 * is a Bundle, written to bytes through a Parcel.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service the data layer binds to deliver changes; nothing binds here. */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Always null here, so nothing can bind; the library's service returns its listener binder
        // to the data layer.
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
