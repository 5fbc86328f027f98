/*
 * Adapts text coordinates to the sunrise-sunset library's Location; the strings go to the
 * superclass unchanged, so they must be decimal degrees.
 */
package geo;

import com.luckycatlabs.sunrisesunset.dto.Location;

/** A place for the sunrise and sunset calculation, from decimal degrees as text. */
public class GeoPoint extends Location {

    public GeoPoint(String latitude, String longitude) {
        super(latitude, longitude);
    }
}
