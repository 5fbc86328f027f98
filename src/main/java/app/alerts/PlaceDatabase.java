/*
 * Stores saved places and photo sync flags in a SQLite database through one shared
 * SQLiteOpenHelper, which opens a writable connection in its constructor and keeps it for every
 * query. getInstance stays null until getOrCreateInstance has run. readPlace turns place rows into
 * Location2 objects, and savePlace writes them by updating on placeId and inserting when no row
 * matched. A default place with id "-1" is built and saved on demand by getPlace and getPlaces.
 * Creating the database also seeds first-run preferences.
 */
package app.alerts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.common.ThemeMode;
import app.graphics.DeviceUtils;
import app.graphics.PreferenceStore;
import app.user.LocaleProvider;
import weather.model.Location2;

public class PlaceDatabase extends SQLiteOpenHelper {

    private static final String PREF_PHOTO_ID = "photoId";
    private static final String TABLE_PLACE_INFO = "placeInfoTb";
    private static final String TABLE_PHOTO = "photoTb";
    private static final String PREF_PLACE_ID = "placeId";
    private static final String PREF_PLACE_NAME = "placeName";
    private static final String PREF_LATITUDE = "latitude";
    private static final String PREF_LONGITUDE = "longitude";

    private static final String PREF_TIME_ZONE = "timeZone";
    private static final String PREF_CREATE_AT = "createAt";
    private static final String PREF_COUNTRY_CODE = "countryCode";
    private static final String PREF_LOCATION_KEY = "locationKey";
    private static final String PREF_PHOTO_SYNC = "photoSync";
    private static PlaceDatabase instance;
    /**
     * Column order here fixes the indexes readPlace uses; adding or moving a column means changing
     * readPlace to match.
     */
    private static String[] placeColumns = new String[]{
            PREF_PLACE_ID,
            PREF_PLACE_NAME,
            PREF_LATITUDE,
            PREF_LONGITUDE,
            PREF_TIME_ZONE,
            PREF_CREATE_AT,
            PREF_COUNTRY_CODE,
            PREF_LOCATION_KEY};
    private static String[] photoColumns = new String[]{
            PREF_PHOTO_ID};
    /**
     * Guards singleton creation in getOrCreateInstance.
     */
    private static final Object lock = new Object();

    private Context context;
    private SQLiteDatabase database;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create Place Info Table
        StringBuilder placeBuilder = new StringBuilder();
        // placeId is declared PRIMARY KEY with no type, and every other column is TEXT. Numeric
        // latitude, longitude and createAt values are therefore stored as text and parsed back in
        // readPlace.
        placeBuilder.append("CREATE TABLE IF NOT EXISTS ");
        placeBuilder.append(TABLE_PLACE_INFO);
        placeBuilder.append(" ( ");
        placeBuilder.append(PREF_PLACE_ID);
        placeBuilder.append(" PRIMARY KEY, ");
        placeBuilder.append(PREF_PLACE_NAME);
        placeBuilder.append(" TEXT, ");
        placeBuilder.append(PREF_LATITUDE);
        placeBuilder.append(" TEXT, ");
        placeBuilder.append(PREF_LONGITUDE);
        placeBuilder.append(" TEXT, ");
        placeBuilder.append(PREF_TIME_ZONE);
        placeBuilder.append(" TEXT, ");
        placeBuilder.append(PREF_CREATE_AT);
        placeBuilder.append(" TEXT, ");
        placeBuilder.append(PREF_COUNTRY_CODE);
        placeBuilder.append(" TEXT, ");
        placeBuilder.append(PREF_LOCATION_KEY);
        placeBuilder.append(" TEXT ");
        placeBuilder.append(" ) ");
        db.execSQL(placeBuilder.toString());

        // Default preferences for a freshly created database
        PreferenceStore.getInstance().putBoolean("prefNewUserDarkSky", true);
        PreferenceStore.getInstance().putBoolean("prefBarNotification", true);
        PreferenceStore.getInstance().putBoolean("prefToggleSatellite", false);
        if (DeviceUtils.supportsSystemTheme()) {
            PreferenceStore.getInstance().putString("prefThemeMainNew", ThemeMode.SYSTEM.toString());
        }
        PreferenceStore.getInstance().putBoolean("isCheckNotiIconPhoto", true);
        PreferenceStore.getInstance().putBoolean("isCheckNotiIconDashboard", true);
        PreferenceStore.getInstance().putBoolean("isNewUserForNewRadar", true);

        // Create Photo Table
        StringBuilder photoBuilder = new StringBuilder();
        photoBuilder.append("CREATE TABLE IF NOT EXISTS ");
        photoBuilder.append(TABLE_PHOTO);
        photoBuilder.append(" ( ");
        photoBuilder.append(PREF_PHOTO_ID);
        photoBuilder.append(" PRIMARY KEY, ");
        photoBuilder.append(PREF_PHOTO_SYNC);
        photoBuilder.append(" INTEGER ");
        photoBuilder.append(" ) ");
        db.execSQL(photoBuilder.toString());

        if (DeviceUtils.shouldDisableBarNotification()) {
            AppSettings.getInstance().setBarNotification(false);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step brings an older schema forward in turn, up to the current version 4. From
        // version 1 it adds countryCode, then locationKey, then the photo table. From 2 it adds
        // only the last two, and from 3 only the photo table, whose IF NOT EXISTS makes that step
        // harmless if the table is already there.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE " + TABLE_PLACE_INFO + " ADD " + PREF_COUNTRY_CODE + " TEXT");
        }
        if (oldVersion == 1 || oldVersion == 2) {
            db.execSQL("ALTER TABLE " + TABLE_PLACE_INFO + " ADD " + PREF_LOCATION_KEY + " TEXT");
        }
        if (oldVersion <= 3) {
            StringBuilder photoBuilder = new StringBuilder();
            photoBuilder.append("CREATE TABLE IF NOT EXISTS ");
            photoBuilder.append(TABLE_PHOTO);
            photoBuilder.append(" ( ");
            photoBuilder.append(PREF_PHOTO_ID);
            photoBuilder.append(" PRIMARY KEY, ");
            photoBuilder.append(PREF_PHOTO_SYNC);
            photoBuilder.append(" INTEGER ");
            photoBuilder.append(" ) ");
            db.execSQL(photoBuilder.toString());
        }
    }

    public static PlaceDatabase getInstance() {
        return instance;
    }

    /**
     * Close failures are printed, not thrown, so a finally block that calls this cannot replace
     * the method's own result or exception.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Column indexes follow the order of placeColumns. Index 7 is the locationKey column. A null
     * or non-numeric coordinate or time makes the parse throw.
     */
    private Location2 readPlace(Cursor cursor) {
        Location2 place = new Location2();
        place.setPlaceId(cursor.getString(0));
        place.setCityName(cursor.getString(1));
        place.setLatitude(Double.parseDouble(cursor.getString(2)));
        place.setLongitude(Double.parseDouble(cursor.getString(3)));
        place.setTimeZone(cursor.getString(4));
        place.setLastUpdated(Long.valueOf(cursor.getString(5)));
        place.setCountryCode(cursor.getString(6));
        place.setLocationKey(cursor.getString(7));
        return place;
    }

    /**
     * photoId is the primary key, so CONFLICT_REPLACE overwrites the row for an existing id. For
     * example, inserting (id, 1) after (id, 0) leaves a single row with sync 1.
     */
    public void insertPhoto(String photoId, int photoSync) {
        ContentValues values = new ContentValues();
        values.put(PREF_PHOTO_ID, photoId);
        values.put(PREF_PHOTO_SYNC, photoSync);
        database.insertWithOnConflict(TABLE_PHOTO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * getPlace builds this entry again whenever a lookup for "-1" finds no row. Its coordinates
     * start at 0,0, and its country code comes from LocaleProvider.
     */
    public Location2 createDefaultPlace() {
        Location2 defaultPlace = new Location2();
        defaultPlace.setPlaceId("-1");
        defaultPlace.setLatitude(0);
        defaultPlace.setLongitude(0);
        defaultPlace.setCountryCode(LocaleProvider.getInstance().getCountryCode());
        return defaultPlace;
    }

    /**
     * Synchronized so that concurrent first calls create a single helper. The constructor opens
     * the database, so the first call may do disk work and run onCreate or onUpgrade.
     */
    public static PlaceDatabase getOrCreateInstance(Context context) {
        synchronized(lock) {
            if (instance == null) {
                instance = new PlaceDatabase(context);
            }
            return instance;
        }
    }

    public void deletePlace(String placeId) {
        database.delete(TABLE_PLACE_INFO, " placeId =? ", new String[]{placeId});
    }

    /**
     * Returns the first matching row. Any exception while querying or parsing is swallowed and
     * treated as not found. For "-1", a missing row is replaced by a new default place that is
     * saved before it is returned; any other missing id returns null.
     */
    public Location2 getPlace(String placeId) {
        Cursor cursor = null;
        try {
            cursor = this.database.query(
                    TABLE_PLACE_INFO,
                    placeColumns,
                    " placeId =? ",
                    new String[]{placeId},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return readPlace(cursor);
            }
        } catch (Exception ignored) {
        } finally {
            closeCursor(cursor);
        }
        
        if ("-1".equals(placeId)) {
            Location2 defaultPlace = createDefaultPlace();
            savePlace(defaultPlace);
            return defaultPlace;
        }
        return null;
    }

    /**
     * Rows for which isPlaceUnknown is true go to the front, in reverse read order, because each
     * is inserted at index 0. If no such row exists, a default "-1" place is saved and appended at
     * the end. Unlike in getPlace, query and parse errors here propagate to the caller.
     */
    public ArrayList<Location2> getPlaces() {
        ArrayList<Location2> places = new ArrayList<>();
        Cursor cursor = null;
        boolean unknownPlaceExists = false;
        
        try {
            cursor = this.database.query(
                    TABLE_PLACE_INFO,
                    placeColumns,
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Location2 place = readPlace(cursor);
                    if (place.isPlaceUnknown()) {
                        unknownPlaceExists = true;
                        places.add(0, place);
                    } else {
                        places.add(place);
                    }
                }
            }
        } finally {
            closeCursor(cursor);
        }
        
        if (places.size() == 0 || !unknownPlaceExists) {
            Location2 defaultPlace = createDefaultPlace();
            savePlace(defaultPlace);
            places.add(defaultPlace);
        }
        
        return places;
    }

    /**
     * The value of getTimeZone2 is what gets stored under timeZone, and a lastUpdated of 0 is
     * replaced by the current time. Updating first and inserting only when no row changed means an
     * existing place id is overwritten in place and a new one is added.
     */
    public void savePlace(Location2 place) {
        ContentValues values = new ContentValues();
        values.put(PREF_PLACE_ID, place.getPlaceId());
        values.put(PREF_PLACE_NAME, place.getCityName());
        values.put(PREF_LATITUDE, place.getLatitude());
        values.put(PREF_LONGITUDE, place.getLongitude());
        values.put(PREF_TIME_ZONE, place.getTimeZone2());
        
        if (place.getLastUpdated() == 0) {
            values.put(PREF_CREATE_AT, System.currentTimeMillis());
        } else {
            values.put(PREF_CREATE_AT, place.getLastUpdated());
        }
        
        values.put(PREF_COUNTRY_CODE, place.getCountryCode());
        values.put(PREF_LOCATION_KEY, place.getLocationKey());
        
        int updatedRows = this.database.update(
                TABLE_PLACE_INFO,
                values,
                " placeId =? ",
                new String[]{place.getPlaceId()});
        
        if (updatedRows <= 0) {
            this.database.insertWithOnConflict(
                    TABLE_PLACE_INFO,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Opens "projectW.db" at schema version 4; raising the version makes onUpgrade run with the
     * old number. getWritableDatabase here runs onCreate or onUpgrade right away, before the
     * constructor returns.
     */
    public PlaceDatabase(Context context) {
        super(context, "projectW.db", null, 4);
        this.context = context;
        database = getWritableDatabase();
    }
}
