/*
 * Stand-in for the Wear OS data layer (com.google.android.gms:play-services-wearable), which needs
 * Google Play services and does not run here: no data items arrive from the phone. The data map
 * is a Bundle, written to bytes through a Parcel.
 */
package com.google.android.gms.wearable;

/** A data item read as a DataMap. */
public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        byte[] data = item.getData();
        return new DataMapItem(data != null ? DataMap.fromByteArray(data) : new DataMap());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
