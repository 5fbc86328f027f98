/*
 * Supplies the WEATHER_DOT_COM UV source: buildUrl fills a JSON observation URL with an API key
 * and the location's coordinates, and parseUvIndex reads uvIndex from the vt1observation object,
 * giving NaN for empty, malformed or incomplete JSON.
 */
package uvindex;

import android.text.TextUtils;

import weather.model.Location2;

import java.util.Locale;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONObject;

import app.common.WeatherConfig;

public class WeatherDotComProvider extends UvIndexProvider {


    public static WeatherDotComProvider instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static WeatherDotComProvider getInstance() {
        if (instance == null) {
            instance = new WeatherDotComProvider();
        }
        return instance;
    }

    @Override
    public ProviderType getSource() {
        return ProviderType.WEATHER_DOT_COM;
    }

    private String apiKey;


    @Override
    public String buildUrl(Location2 location) {
        // The key is looked up on first use and kept; an empty result is looked up again on the
        // next call.
        if(TextUtils.isEmpty(apiKey)){
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 0);
        }

        String WEATHER_DOT_COM_URL = "https://api.weather.com/v2/turbo/vt1observation?apiKey=%s&format=json&units=e&language=en&geocode=%s,%s";
        String url = String.format(Locale.ENGLISH, WEATHER_DOT_COM_URL, apiKey, location.getLatitude(), location.getLongitude());
        return url;
    }

    @Override
    public Double parseUvIndex(String json) {
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject vt1observation = jsonObject.getJSONObject("vt1observation");
                double uvIndex = getDoubleField(vt1observation, "uvIndex");
                return uvIndex;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return Double.NaN;
    }

    /**
     * A missing or non-numeric field gives NaN instead of throwing.
     */
    public double getDoubleField(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getDouble(key);
        } catch (Exception e) {
            return Double.NaN;
        }
    }
}
