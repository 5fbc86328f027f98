/*
 * Mutable policy state holding timing, group, ownership and dismissal fields and a history of
 * Entry records; version starts at 1 and the history list starts empty, not null.
 */
package mobi.meldalio.weather.helper;

import java.util.ArrayList;
import java.util.List;

final class SevereAlertPolicy$State {
    int version = 1;
    String token;
    String query;
    long groupExpires;
    String groupKey;
    String groupOwner;
    String revision;
    int liveCount;
    long observedAt;
    long blockedUntil;
    long migrationUntil;
    boolean dismissed;
    List<SevereAlertPolicy$Entry> history = new ArrayList<>();

    public SevereAlertPolicy$State() {
    }
}
