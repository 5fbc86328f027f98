/*
 * The callback for a pollen load: onLoaded receives the data on success and onError reports
 * failure.
 */
package listener;

import mobi.meldalio.weatherapi.pollencount.model.PollenData;

/** Answer of PollenRepository.loadPollen, on the main thread. */
public interface PollenListener {

    void onLoaded(PollenData pollenData);

    void onError();
}
