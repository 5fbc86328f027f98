/*
 * Stand-in for the Wear OS data layer (com.google.android.gms:play-services-wearable), which needs
 * Google Play services and does not run here: no data items arrive from the phone. The data map
 * is a Bundle, written to bytes through a Parcel.
 */
package com.google.android.gms.wearable;

/** A change to a data item. */
public interface DataEvent {

    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
