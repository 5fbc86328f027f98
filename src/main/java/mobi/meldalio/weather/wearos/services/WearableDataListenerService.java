/*
 * Receives data-layer changes from a paired device. For changed items at path /data, it copies the
 * premium flag into the local preference store, where later reads of prefKeyPremium see it.
 */
package mobi.meldalio.weather.wearos.services;

import app.graphics.PreferenceStore;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

public class WearableDataListenerService extends WearableListenerService {

    @Override
    public final void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);

        for (DataEvent event : dataEvents) {
            // Only changed items are read, so a deleted item leaves the last stored premium value
            // in place.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = event.getDataItem();
                // compareTo returns 0 only for an exact path match, so items at any other path are
                // skipped.
                if (item.getUri().getPath().compareTo("/data") == 0) {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    // If the DataMap lacks this key, the value reads as false, and false is then
                    // stored.
                    boolean premium = dataMap.getBoolean("mobi.meldalio.weather.premium");
                    PreferenceStore.getInstance().putBoolean("prefKeyPremium", premium);
                }
            }
        }
    }

}
