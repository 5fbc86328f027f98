/*
 * Plain mutable search result with public fields whose contents depend on type. A NaN latitude
 * marks an ArcGIS suggestion whose coordinates are still to be resolved.
 */
package entity;

import mobi.meldalio.weather.activity.SearchPlaceActivity;

/**
 * One place search result: from the weather.com location search (with coordinates and zone), the
 * ArcGIS suggestions (coordinates NaN, resolved on pick, id = the suggestion's magicKey), or the
 * "-1" current-place row.
 */
public class Place {
    /**
     * Holds the magicKey for ArcGIS suggestions and "-1" for the current-place row.
     */
    public String id;
    public String cityName;
    public String address;
    public double latitude;
    public double longitude;
    public String timeZone;
    public String countryCode;
    /**
     * Which search produced this row.
     */
    public SearchPlaceActivity.SearchSource type;

    public Place(String id, String cityName, String address, double latitude, double longitude,
            String timeZone, String countryCode, SearchPlaceActivity.SearchSource type) {
        this.id = id;
        this.cityName = cityName;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeZone = timeZone;
        this.countryCode = countryCode;
        this.type = type;
    }
}
