/*
 * Locates the device and names coordinates. Capability checks read the package manager and
 * LocationManager. Four reverse lookups (the platform Geocoder and three web services fetched
 * through WeatherClient) each turn a latitude and longitude into a Location2 with a city name, an
 * optional country code and, for weather.com, a time zone. Every lookup catches all failures and
 * returns null, and newPlace also returns null when no city name was found, so a caller sees the
 * same null for a failed request and for an unnamed place.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import mobi.meldalio.weather.activity.SearchPlaceActivity;
import mobi.meldalio.weatherapi.utils.ApiUtils;
import weather.model.Location2;

/**
 * Where the device is and what a coordinate is called. The reverse lookups block (network or
 * geocoder), so they run off the main thread; each answers a place with the city name and country
 * code, or null when the source knows nothing there.
 */
public class PlaceLocator {

    /** Moves shorter than this keep the current place as it is. */
    private static final float FAR_APART_METERS = 5000;

    public static boolean hasLocationFeature(Context context) {
        // Reports only the hardware feature; it says nothing about whether location is switched
        // on, which isLocationEnabled answers.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    /** Whether the GPS or the network provider is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Any exception from the provider checks is read as location being off.
        try {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the location service the fused client reads has a GPS or network provider at all. */
    public static boolean isLocationServiceReady(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // Unlike isLocationEnabled, this lists providers whether or not they are switched on, so a
        // device with GPS turned off still counts as ready.
        List<String> providers = manager.getAllProviders();
        return providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isFarApart(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        // distanceBetween writes metres into result[0]. The threshold is inclusive, so exactly
        // 5000 m counts as far apart; about 0.045 degrees of latitude is already that far.
        return result[0] >= FAR_APART_METERS;
    }

    /** Android's own geocoder, in the device language. */
    public static Location2 placeFromGeocoder(Context context, double lat, double lon) {
        try {
            // Without a geocoder backend on the device the lookup answers null at once.
            if (!Geocoder.isPresent()) {
                return null;
            }
            // getFromLocation blocks on the platform geocoder; asking for one result keeps only
            // the first match.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            // The city falls back from locality to sub-admin area to admin area, so a rural point
            // may be named after a larger district or region.
            String city = firstNonEmpty(address.getLocality(), address.getSubAdminArea(), address.getAdminArea());
            return newPlace(lat, lon, city, address.getCountryCode());
        } catch (Exception e) {
            return null;
        }
    }

    /** weather.com v3 reverse geocoding (location/point); it also gives the IANA zone. */
    public static Location2 placeFromWeatherCom(Context context, double lat, double lon) {
        // %s prints each double through its plain string form, so coordinates such as 52.52 and
        // 13.405 always use a dot.
        String url = String.format(Locale.ENGLISH,
                "https://api.weather.com/v3/location/point?geocode=%s,%s&language=%s&format=json&apiKey=%s",
                lat, lon, SearchPlaceActivity.getLocaleCode(), ApiUtils.getKey(context, 0));
        try {
            // A missing location object throws and ends in null. Inside it, optString gives empty
            // text for absent fields, which firstNonEmpty skips.
            JSONObject location = read(url).getJSONObject("location");
            String city = firstNonEmpty(location.optString("city"), location.optString("displayName"));
            Location2 place = newPlace(lat, lon, city, location.optString("countryCode"));
            // The zone is set only when a place was built and the field is present and not JSON
            // null.
            if (place != null && !location.isNull("ianaTimeZone")) {
                place.setTimeZone(location.getString("ianaTimeZone"));
            }
            return place;
        } catch (Exception e) {
            return null;
        }
    }

    /** OpenStreetMap's Nominatim reverse lookup at city zoom. */
    public static Location2 placeFromOpenStreetMap(Context context, double lat, double lon) {
        String url = String.format(Locale.ENGLISH,
                "https://nominatim.openstreetmap.org/reverse?format=json&lat=%s&lon=%s&zoom=10&addressdetails=1&accept-language=%s",
                lat, lon, SearchPlaceActivity.getLocaleCode());
        try {
            JSONObject address = read(url).getJSONObject("address");
            // The chain runs from the most specific settlement name up to the state, so a point in
            // open country still gets a name if any level is known.
            String city = firstNonEmpty(address.optString("city"), address.optString("town"),
                    address.optString("village"), address.optString("municipality"), address.optString("county"),
                    address.optString("state"));
            // The country code is upper-cased to match the other sources. A missing code becomes
            // empty text, and newPlace then stores null.
            return newPlace(lat, lon, city, address.optString("country_code").toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
            return null;
        }
    }

    /** ArcGIS reverseGeocode; its country codes are ISO 3166 alpha-3 and come back as alpha-2. */
    public static Location2 placeFromArcGis(Context context, double lat, double lon) {
        // ArcGIS takes the point longitude first, so lon comes before lat in the format arguments.
        String url = String.format(Locale.ENGLISH,
                "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/reverseGeocode?location=%s,%s&langCode=%s&f=pjson",
                lon, lat, SearchPlaceActivity.getLocaleCode());
        try {
            JSONObject address = read(url).getJSONObject("address");
            String city = firstNonEmpty(address.optString("City"), address.optString("Subregion"),
                    address.optString("Region"));
            // Example: "DEU" becomes "DE". A two-letter value passes through unchanged, and an
            // unknown one becomes null.
            return newPlace(lat, lon, city, toAlpha2(address.optString("CountryCode")));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject read(String url) throws Exception {
        // Null or empty text from WeatherClient covers network errors and non-2xx statuses alike.
        // It becomes an exception here, so each caller's catch returns null.
        String text = WeatherClient.getInstance().fetchText(url);
        if (TextUtils.isEmpty(text)) {
            throw new Exception("no answer from " + url);
        }
        return new JSONObject(text);
    }

    private static Location2 newPlace(double lat, double lon, String city, String countryCode) {
        // A place without a city name counts as no answer, even when a country code was found.
        if (TextUtils.isEmpty(city)) {
            return null;
        }
        Location2 place = new Location2();
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setCityName(city);
        // Empty codes are stored as null, so callers need check only one absent value.
        place.setCountryCode(TextUtils.isEmpty(countryCode) ? null : countryCode);
        return place;
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    private static String toAlpha2(String alpha3) {
        if (TextUtils.isEmpty(alpha3) || alpha3.length() == 2) {
            return alpha3;
        }
        // Scans every ISO country and compares its three-letter code. getISO3Country can throw for
        // a code without one, and such codes are skipped.
        for (String code : Locale.getISOCountries()) {
            try {
                if (alpha3.equalsIgnoreCase(new Locale("", code).getISO3Country())) {
                    return code;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
