/*
 * Keeps per-photo sync flags in photoTb and updates place rows in placeInfoTb, over the writable
 * database of the place database helper. getInstance builds one shared repository from the context
 * of WeatherConfig. If opening the database throws, the constructor swallows the error and leaves
 * database null; updatePlace then does nothing, while the other methods call the database
 * directly. Every query closes its cursor in a finally block through closeQuietly.
 */
package photodb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import app.alerts.PlaceDatabase;
import app.common.WeatherConfig;

import weather.model.Location2;

/**
 * Reads and writes the photo sync rows of the place database. This class creates no tables:
 * PlaceDatabase owns the schema of photoTb and placeInfoTb.
 */
public class LocationRepository {


    /**
     * Created by getInstance on its first call and reused afterwards.
     */
    public static LocationRepository instance;
    private SQLiteDatabase database;

    /**
     * The only projected column is photoId, which is why rows are read with getString(0).
     */
    private static String[] photoColumns = new String[]{
            "photoId"
    };


    public ArrayList<String> getUnsyncedPhotoIds() {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Selects rows whose photoSync is 0 and returns their ids in the order the database
            // gives; with no match the list comes back empty. A query exception is not caught
            // here, but the cursor is still closed.
            c = database.query("photoTb", photoColumns, " photoSync=0 ", null, null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String photoId = c.getString(0);
                    list.add(photoId);
                }
            }
        } finally {
            closeQuietly(c);
        }

        return list;
    }

    /**
     * Close errors are printed and swallowed so they cannot replace the method's result or its
     * original exception.
     */
    private void closeQuietly(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public LocationRepository(Context context) {
        try {
            // PlaceDatabase's own connection to projectW.db, which it creates with the schema.
            database = PlaceDatabase.getOrCreateInstance(context).getWritableDatabase();
        } catch (Exception e) {
        }
    }

    /**
     * CONFLICT_REPLACE removes any row that clashes with a unique constraint before inserting, so
     * saving again with a conflicting key leaves one row holding the new photoSync value.
     */
    public void savePhotoSync(String photoId, int photoSync) {
        ContentValues values = new ContentValues();
        values.put("photoId", photoId);
        values.put("photoSync", photoSync);
        database.insertWithOnConflict("photoTb", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static LocationRepository getInstance() {
        if (instance == null) {
            WeatherConfig config = WeatherConfig.requireInstance();
            instance = new LocationRepository(config.getContext());
        }
        return instance;
    }

    /**
     * Returns true only when a row's photoId equals placeId and is non-empty; no match, or any
     * exception, which is printed, gives false.
     */
    public boolean hasPhoto(String placeId) {
        Cursor c = null;
        try {
            c = database.query("photoTb", photoColumns, " photoId =? ", new String[]{placeId}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String photoId = c.getString(0);
                return !TextUtils.isEmpty(photoId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(c);
        }
        return false;
    }

    public void updatePlace(Location2 place) {
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("placeId", place.getPlaceId());
            values.put("placeName", place.getCityName());
            values.put("latitude", place.getLatitude());
            values.put("longitude", place.getLongitude());
            values.put("timeZone", place.getTimeZone2());
            // A lastUpdated of 0 stores the current time in milliseconds as createAt; any other
            // value is stored as given.
            if (place.getLastUpdated() == 0) {
                values.put("createAt", System.currentTimeMillis());
            } else {
                values.put("createAt", place.getLastUpdated());
            }
            values.put("countryCode", place.getCountryCode());
            values.put("locationKey", place.getLocationKey());
            // Changes only an existing row with this placeId; when none matches, nothing is
            // inserted and the count update returns is ignored.
            database.update("placeInfoTb", values, " placeId =? ", new String[]{place.getPlaceId()});
        }
    }
}
