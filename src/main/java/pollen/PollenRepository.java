/*
 * A lazily created singleton that turns PollenProvider's callback into the listener's loaded or
 * error outcome.
 */
package pollen;

import app.callback.LoadCallback;
import app.pollen.PollenProvider;
import listener.PollenListener;
import mobi.meldalio.weatherapi.pollencount.model.PollenData;
import model.PollenQuery;

/** Loads a place's pollen count from the pollen source (PollenProvider). */
public class PollenRepository {

    private static PollenRepository instance;

    /**
     * Synchronized so two threads calling at first use cannot create two instances.
     */
    public static synchronized PollenRepository getInstance() {
        if (instance == null) {
            instance = new PollenRepository();
        }
        return instance;
    }

    /** onLoaded with the day's count, or onError when none could be loaded. */
    public void loadPollen(PollenQuery query, final PollenListener listener) {
        PollenProvider.getInstance().loadPollen(query.getLocation(), new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(PollenData data) {
                // A null result is the only failure signal here and maps to onError. onStart is
                // ignored.
                if (data != null) {
                    listener.onLoaded(data);
                } else {
                    listener.onError();
                }
            }
        });
    }
}
