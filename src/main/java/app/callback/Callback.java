/*
 * Single-method callback that receives a Location2 to act on.
 */
package app.callback;

import weather.model.Location2;

public interface Callback {
    void handle(Location2 location);
}
