/*
 * Keeps the watch's places in the app's place table through one writable database opened when the
 * class loads. save stamps a place with the current time into createAt, and getFirst returns the
 * row with the newest createAt. So the place saved last is the one the watch shows, and the
 * current location ("-1") stands in for an empty table.
 */
package x4;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.alerts.PlaceDatabase;
import mobi.meldalio.weather.WeatherApplication;
import weather.model.Location2;

/**
 * The watch's places, kept in the app's place table (placeInfoTb). The place picked last is the
 * one the watch shows: saving a place stamps it with the time, and getFirst returns the newest.
 */
public class LocationHolder {

    /** The place table's columns, in the order fromCursor reads them. */
    public static final String[] COLUMNS = {"placeId", "placeName", "latitude", "longitude", "timeZone",
            "createAt", "countryCode", "locationKey"};

    public static final LocationHolder instance = new LocationHolder();

    public final SQLiteDatabase db;

    private LocationHolder() {
        db = PlaceDatabase.getOrCreateInstance(WeatherApplication.getAppContext()).getWritableDatabase();
    }

    public static Location2 fromCursor(Cursor cursor) {
        Location2 place = new Location2();
        // Reads by position, so these indexes must follow the order of COLUMNS. Latitude,
        // longitude and createAt are stored as text, and a null or non-numeric value throws here.
        place.setPlaceId(cursor.getString(0));
        place.setCityName(cursor.getString(1));
        place.setLatitude(Double.parseDouble(cursor.getString(2)));
        place.setLongitude(Double.parseDouble(cursor.getString(3)));
        place.setTimeZone(cursor.getString(4));
        place.setLastUpdated(Long.parseLong(cursor.getString(5)));
        place.setCountryCode(cursor.getString(6));
        place.setLocationKey(cursor.getString(7));
        return place;
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /** The saved place with this id; "-1", the current location, is created when missing. */
    public Location2 findById(String id) {
        return PlaceDatabase.getOrCreateInstance(WeatherApplication.getAppContext()).getPlace(id);
    }

    /** Saves the place as the one picked last. */
    public void save(Location2 place) {
        // This time becomes createAt, which makes the place the newest and so the one getFirst
        // returns.
        place.setLastUpdated(System.currentTimeMillis());
        PlaceDatabase.getOrCreateInstance(WeatherApplication.getAppContext()).savePlace(place);
    }

    /** The place picked last; the current location when no place is saved yet. */
    public Location2 getFirst() {
        Cursor cursor = null;
        try {
            // Sorted by createAt newest first with a limit of "1", so at most one row comes back.
            cursor = db.query("placeInfoTb", COLUMNS, null, null, null, null, "createAt DESC", "1");
            if (cursor != null && cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } finally {
            // Runs on the return above as well, so the cursor is always closed.
            closeCursor(cursor);
        }
        return findById("-1");
    }
}
