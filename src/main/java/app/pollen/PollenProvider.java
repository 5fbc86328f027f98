/*
 * Turns a pollen forecast JSON response into a PollenData and builds the request URL for a
 * location. One shared instance is created lazily by getInstance. Parsing reads the first data
 * entry and fills grass, weed and tree readings, with NaN and "N/A" where a reading is missing,
 * and any parse error yields null. The API key is fetched on the first buildUrl and cached.
 */
package app.pollen;

import android.text.TextUtils;

import app.common.WeatherConfig;

import app.provider.ForecastProvider;

import mobi.meldalio.weatherapi.pollencount.PollenCountSource;
import mobi.meldalio.weatherapi.pollencount.model.PollenData;

import weather.model.Location2;

import java.util.Locale;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollenProvider extends ForecastProvider {

    public static PollenProvider instance;

    public static PollenProvider getInstance() {
        // Created on the first call and reused afterwards; the field is public, so it can also be
        // set from outside.
        if (instance == null) {
            instance = new PollenProvider();
        }
        return instance;

    }

    private String apiKey;

    @Override
    public PollenData parseForecast(String s) {
        try {
            // Null or empty input skips parsing and falls through to return null.
            if (!TextUtils.isEmpty(s)) {


                JSONObject json = new JSONObject(s);

                JSONArray j = json.getJSONArray("data");
                // Only the first data entry is read, matching the single day requested in
                // buildUrl.
                JSONObject data = j.getJSONObject(0);
                JSONObject types = data.getJSONObject("types");

                PollenData pollenData = new PollenData();

                // Each of the three blocks below follows one pattern: an absent type gives NaN and
                // "N/A", a category equal to the text "null" also gives NaN and "N/A", and
                // otherwise the index value and category are stored.
                String mCategory = "N/A";
                if (types.has("grass")) {
                    mCategory = types.getJSONObject("grass").getJSONObject("index").getString("category");
                    if (!"null".equals(mCategory)) {
                        double value = types.getJSONObject("grass").getJSONObject("index").getDouble("value");
                        pollenData.setGrassValue(value);
                    } else {
                        mCategory = "N/A";
                        pollenData.setGrassValue(Double.NaN);
                    }
                } else {
                    pollenData.setGrassValue(Double.NaN);
                }
                pollenData.setGrassCategory(mCategory);


                mCategory = "N/A";
                // The weed block fills the ragweed fields of PollenData.
                if (types.has("weed")) {
                    mCategory = types.getJSONObject("weed").getJSONObject("index").getString("category");
                    if (!"null".equals(mCategory)) {
                        double value = types.getJSONObject("weed").getJSONObject("index").getDouble("value");
                        pollenData.setRagweedValue(value);
                    } else {
                        mCategory = "N/A";
                        pollenData.setRagweedValue(Double.NaN);
                    }
                } else {
                    pollenData.setRagweedValue(Double.NaN);
                }
                pollenData.setRagweedCategory(mCategory);

                mCategory = "N/A";
                if (types.has("tree")) {
                    mCategory = types.getJSONObject("tree").getJSONObject("index").getString("category");

                    if (!"null".equals(mCategory)) {
                        double value = types.getJSONObject("tree").getJSONObject("index").getDouble("value");
                        pollenData.setTreeValue(value);
                    } else {
                        mCategory = "N/A";
                        pollenData.setTreeValue(Double.NaN);
                    }
                } else {
                    pollenData.setTreeValue(Double.NaN);
                }
                pollenData.setTreeCategory(mCategory);

                return pollenData;
            }
        } catch (Exception e) {
            // Any JSON error, such as a missing data array or index object, is printed and null is
            // returned.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public PollenCountSource getType() {
        return PollenCountSource.BREEZOME;
    }

    @Override
    public String buildUrl(Location2 location) {
        if (TextUtils.isEmpty(apiKey)) {
            // The key is looked up only while the cached value is empty, so later calls reuse it.
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 13);
        }
        String url = "https://api.breezometer.com/pollen/v2/forecast/daily?lat=%S&lon=%S&days=1&key=%s";
        // The coordinates use %S, the uppercase general conversion of their string form, which
        // leaves plain decimals such as 51.5 unchanged.
        return String.format(Locale.ENGLISH, url,
                location.getLatitude(), location.getLongitude(), apiKey);
    }
}
