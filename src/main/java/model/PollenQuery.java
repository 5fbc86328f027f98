/*
 * Wraps one place for a pollen request. getId reads the place's id on every call, so it always
 * follows the wrapped place.
 */
package model;

import weather.model.Location2;

/** The place a pollen count is asked for; its id is the place's id. */
public class PollenQuery {

    private final Location2 location;

    public PollenQuery(Location2 location) {
        this.location = location;
    }

    public String getId() {
        return location.getPlaceId();
    }

    public Location2 getLocation() {
        return location;
    }
}
