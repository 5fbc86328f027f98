/*
 * Immutable value for one map marker. All four fields are final and set once by the constructor,
 * and none is checked for null.
 */
package app.weather.model;

import com.google.android.gms.maps.model.LatLng;

/** A value shown at a map point: the value, a short description and an optional wind bearing. */
public class CityValueLabel {

    public final LatLng position;
    public final String value;
    public final String description;
    /** Degrees, or null when the label has no direction arrow. */
    public final Double bearing;

    public CityValueLabel(LatLng position, String value, String description, Double bearing) {
        this.position = position;
        this.value = value;
        this.description = description;
        this.bearing = bearing;
    }
}
