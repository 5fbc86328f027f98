/*
 * Keeps the application context and hands each lookup to PlaceLocator's geocoder call. Only the
 * city name of the place it finds is returned.
 */
package app.graphics;

import android.content.Context;

import app.util2.PlaceLocator;
import weather.model.Location2;

/**
 * The city's name at a coordinate as the device's own geocoder gives it, in the device language;
 * null when the geocoder is absent or knows nothing there. Callers prefer it to the name of the
 * online lookups.
 */
public class CityNameResolver {

    private static CityNameResolver instance;
    private final Context context;

    private CityNameResolver(Context context) {
        // The application context keeps the singleton from holding on to an Activity. The given
        // context is used when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The context from the first call is kept; later ones are ignored.
     */
    public static synchronized CityNameResolver getInstance(Context context) {
        if (instance == null) {
            instance = new CityNameResolver(context);
        }
        return instance;
    }

    public String getCityName(double lat, double lon) {
        Location2 place = PlaceLocator.placeFromGeocoder(context, lat, lon);
        return place == null ? null : place.getCityName();
    }
}
