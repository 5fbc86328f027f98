/*
 * Stand-in for the Wear OS data layer (com.google.android.gms:play-services-wearable), which needs
 * Google Play services and does not run here: no data items arrive from the phone. The data map
 * is a Bundle, written to bytes through a Parcel.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

/** A piece of synced data: its path as a wear:// Uri and its bytes. */
public interface DataItem {

    /**
     * Unlike the library, there is no getAssets or setData here.
     */
    Uri getUri();

    byte[] getData();
}
