/*
 * Builds a forecast tile timeline for the chosen map type from a tile-series query, then serves
 * 256-pixel tiles for one forecast frame. buildTimeline needs the network, maps the type to a
 * product name and reads the first series' base time and forecast times. It returns null on
 * missing data or any error. Each tile URL combines the product, the base time, the forecast time
 * at index, the tile's x, y and zoom, and the provider's API key.
 */
package app.weather.tiles;

import android.text.TextUtils;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.NetworkChecker;
import app.util2.WeatherClient;
import app.common.WeatherConfig;
import weather.provider.TwcWeatherProvider;
import app.weather.model.TileTimeline;

public class TwcLayer extends WeatherLayer {

    private static TwcLayer instance;

    public static TwcLayer getInstance() {
        if (instance == null) {
            instance = new TwcLayer();
        }

        return instance;
    }

    @Override
    public TileTimeline buildTimeline(WeatherMapType mapType) {
        NetworkChecker network = NetworkChecker.getInstance(WeatherConfig.requireInstance().getContext());
        if (!network.isOnline()) {
            return null;
        }

        String fid = String.format(Locale.ENGLISH, "https://api.weather.com/v3/TileServer/series/productSet?productSet=twcAll&filter=%s&apiKey=%s", getProductName(mapType), TwcWeatherProvider.getInstance().getApiKey());

        String data = WeatherClient.getInstance().fetchText(fid);
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            JSONObject jsonCount = new JSONObject(data).getJSONObject("seriesInfo");
            JSONArray jsonArray = jsonCount.getJSONObject(getProductName(mapType)).getJSONArray("series");
            // Only the first series is used; an empty series array throws and ends in the catch,
            // which returns null.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // A null ts becomes -1 and a null fts becomes null, and either case yields no
            // timeline.
            long ts = jsonObject.isNull("ts") ? -1 : jsonObject.getLong("ts");
            JSONArray fts = jsonObject.isNull("fts") ? null : jsonObject.getJSONArray("fts");

            if (ts == -1 || fts == null) {
                return null;
            }

            ArrayList<Long> times = new ArrayList<>();

            // Reads fts back to front, so times holds them in reverse response order: [a, b, c]
            // becomes [c, b, a].
            for (int i = fts.length() - 1; i >= 0; --i) {
                times.add(fts.getLong(i));
            }

            if (times.isEmpty()) {
                return null;
            }

            TileTimeline timeline = new TileTimeline();
            timeline.setBaseTime(ts);
            timeline.setTimes(times);

            return timeline;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * AIR_QUALITY, RADAR and any other unlisted type fall through to the radar product. The same
     * name is sent as the filter and read back as the seriesInfo key, so both must match.
     */
    public String getProductName(WeatherMapType mapType) {
        switch (mapType) {
            case TEMPERATURE:
                return "tempFcst";
            case CLOUDS:
                return "cloudsFcst";
            case WIND:
                return "windSpeedFcst";
            case DEW_POINT:
                return "dewpointFcst";
            case UV_INDEX:
                return "uvFcst";
            default:
                return "radarFcst";
        }
    }

    public UrlTileProvider createTileProvider(final TileTimeline timeline, final WeatherMapType mapType, final int index) {
        return new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                String url = String.format("https://api.weather.com/v3/TileServer/tile?product=%s&ts=%s&fts=%s&xyz=%s:%s:%s&apiKey=%s",
                        getProductName(mapType), timeline.getBaseTime(), timeline.getTimes().get(index), x, y, z, TwcWeatherProvider.getInstance().getApiKey());

                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

}
