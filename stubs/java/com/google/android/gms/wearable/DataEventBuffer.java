/*
 * Stand-in for the Wear OS data layer (com.google.android.gms:play-services-wearable), which needs
 * Google Play services and does not run here: no data items arrive from the phone. The data map
 * is a Bundle, written to bytes through a Parcel.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The data events handed to one onDataChanged call. */
public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;

    /**
     * Holds a copied list; unlike the library's buffer, it has no release().
     */
    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<>(events);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
