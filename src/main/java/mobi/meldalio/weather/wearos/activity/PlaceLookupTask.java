/*
 * Turns a picked place into a saved Location2 off the UI thread: onPreExecute shows a loading
 * dialog, doInBackground returns the place or null, and onPostExecute on the UI thread closes the
 * dialog and either saves the place and returns to main or shows an error. Coordinates come from
 * the picked Place when it has them, otherwise from an ArcGIS lookup by placeId; the time zone
 * lookup runs in both cases.
 */
package mobi.meldalio.weather.wearos.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

import app.util2.WeatherClient;
import entity.Place;
import mobi.meldalio.weather.R;
import timezone.TimeZoneLookup;
import weather.model.Location2;
import x4.LocationHolder;

/**
 * Resolves a picked ArcGIS suggestion: its coordinates from the suggestion's magicKey, then its
 * time zone and country; the place is saved and the main screen opens, or the pick fails with a
 * message.
 */
public final class PlaceLookupTask extends AsyncTask<Void, Void, Location2> {

    private final SearchPlaceActivity activity;
    private final String placeId;
    private final Place selected;

    public PlaceLookupTask(SearchPlaceActivity activity, String placeId) {
        this.activity = activity;
        this.placeId = placeId;
        // The pick is captured at construction, so a later change to activity.selectedPlace does
        // not change what this task resolves.
        this.selected = activity.selectedPlace;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingDialog();
    }

    @Override
    protected Location2 doInBackground(Void... voids) {
        double latitude = selected.latitude;
        double longitude = selected.longitude;
        // The network is asked only when either coordinate is NaN; a place with both goes straight
        // to the zone lookup.
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            String url = String.format(Locale.ENGLISH,
                    "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/findAddressCandidates?magicKey=%s&f=pjson",
                    Uri.encode(placeId));
            String data = WeatherClient.getInstance().fetchText(url);
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                JSONArray candidates = new JSONObject(data).getJSONArray("candidates");
                // Only the first candidate is used; an empty array throws here and the task
                // returns null. ArcGIS gives y as latitude and x as longitude.
                JSONObject location = candidates.getJSONObject(0).getJSONObject("location");
                latitude = location.getDouble("y");
                longitude = location.getDouble("x");
            } catch (Exception e) {
                return null;
            }
        }
        String zone = TimeZoneLookup.getInstance().lookupZone(latitude, longitude);
        if (TextUtils.isEmpty(zone)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(zone);
            Location2 place = new Location2();
            place.setPlaceId(placeId);
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            // zoneName is required, so a reply without it throws and yields null; countryCode is
            // optional and stays null when absent.
            place.setTimeZone(object.getString("zoneName"));
            place.setCountryCode(object.optString("countryCode", null));
            place.setCityName(selected.cityName);
            return place;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Location2 place) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        if (place != null) {
            LocationHolder.instance.save(place);
            activity.returnToMain();
        } else {
            Toast.makeText(activity, R.string.oops_summary, Toast.LENGTH_SHORT).show();
        }
    }
}
