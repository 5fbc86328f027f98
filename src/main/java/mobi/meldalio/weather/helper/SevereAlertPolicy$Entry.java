/*
 * Mutable record for one history item of the alert policy; its key list starts empty, not null, so
 * callers can add to it straight away.
 */
package mobi.meldalio.weather.helper;

import java.util.ArrayList;
import java.util.List;

final class SevereAlertPolicy$Entry {
    String eventKey;
    String source;
    int severity;
    boolean evacuate;
    long expires;
    List<String> keys = new ArrayList<>();

    public SevereAlertPolicy$Entry() {
    }
}
