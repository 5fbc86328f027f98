/*
 * Stand-in for GoogleApiClient of Play services base (com.google.android.gms:play-services-base),
 * which is not on the class path (only -basement and -tasks are). The app only implements its two
 * callback interfaces; no client connects here.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Declares no connect or disconnect methods, unlike the library's abstract client.
 */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
