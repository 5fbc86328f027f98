/*
 * Stand-in for the Wear OS data layer (com.google.android.gms:play-services-wearable), which needs
 * Google Play services and does not run here: no data items arrive from the phone. The data map
 * is a Bundle, written to bytes through a Parcel.
 */
package com.google.android.gms.wearable;

import android.os.Bundle;
import android.os.Parcel;

/** Key/value data carried in a data item. */
public class DataMap {

    private final Bundle values;

    public DataMap() {
        this(new Bundle());
    }

    private DataMap(Bundle values) {
        this.values = values;
    }

    public void putBoolean(String key, boolean value) {
        values.putBoolean(key, value);
    }

    /** False when the key is missing. */
    public boolean getBoolean(String key) {
        return values.getBoolean(key);
    }

    /**
     * Writes Parcel bytes, whose layout Android does not keep stable across versions, unlike the
     * library's own encoding.
     */
    public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(values);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static DataMap fromByteArray(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Bundle values = parcel.readBundle(DataMap.class.getClassLoader());
            return new DataMap(values != null ? values : new Bundle());
        } finally {
            parcel.recycle();
        }
    }
}
