/*
 * Builds a radar timeline from a public JSON index of past and nowcast frames and serves 256-pixel
 * tiles for one frame. WeatherLayer.load calls buildTimeline off the main thread. It returns null
 * when offline, on an empty response, when either frame list is empty, or on any parse error.
 * createTileProvider chooses the URL by index: past frames use their time in a fixed template, and
 * later indexes use the matching nowcast path. One shared instance is created on first use.
 */
package app.weather.tiles;

import android.text.TextUtils;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.NetworkChecker;
import app.util2.WeatherClient;
import app.common.WeatherConfig;
import app.weather.model.TileTimeline;

public class RainViewerLayer extends WeatherLayer {

    /**
     * Filled in order with a frame time, then zoom, x and y.
     */
    private final String urlTemplate = "https://tilecache.rainviewer.com/v2/radar/%s/256/%s/%s/%s/2/1_1.png";

    private static RainViewerLayer instance;

    public static RainViewerLayer getInstance() {
        if (instance == null) {
            instance = new RainViewerLayer();
        }

        return instance;
    }

    @Override
    public TileTimeline buildTimeline(WeatherMapType mapType) {
        NetworkChecker network = NetworkChecker.getInstance(WeatherConfig.requireInstance().getContext());
        if (!network.isOnline()) {
            return null;
        }

        String data = WeatherClient.getInstance().fetchText("https://api.rainviewer.com/public/weather-maps.json");
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            // getJSONObject and getJSONArray throw on a missing key, and the catch below turns
            // that into a null result.
            JSONObject radar = new JSONObject(data).getJSONObject("radar");
            JSONArray past = radar.getJSONArray("past"); // Has time
            JSONArray nowcast = radar.getJSONArray("nowcast"); // Has time/path

            TileTimeline timeline = new TileTimeline();

            ArrayList<Long> times = new ArrayList<>();

            for (int i = 0; i < past.length(); ++i) {
                JSONObject element = past.getJSONObject(i);
                times.add(element.getLong("time"));
            }

            if (times.isEmpty()) {
                return null;
            }

            timeline.setPastTimes(times);

            ArrayList<Long> forecastTimes = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();

            // Nowcast frames carry a path as well as a time, and both lists are filled in the same
            // order so their indexes match.
            for (int i = 0; i < nowcast.length(); ++i) {
                JSONObject element = nowcast.getJSONObject(i);
                forecastTimes.add(element.getLong("time"));
                paths.add(element.getString("path"));
            }

            if (forecastTimes.isEmpty() || paths.isEmpty()) {
                return null;
            }

            timeline.setTimes(forecastTimes);
            timeline.setPaths(paths);

            return timeline;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public UrlTileProvider createTileProvider(final TileTimeline timeline, WeatherMapType mapType, final int index) {
        return new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                String url;

                // Indexes below the past count are past frames; the rest are offset into paths.
                // For example, with a past count of 13, index 14 reads paths entry 1.
                if (index < timeline.getPastCount()) {
                    url = String.format(urlTemplate, timeline.getTimes().get(index), z, x, y);
                } else {
                    // Forecast frames follow the past ones, and each has its own path.
                    int correctedIndex = index - timeline.getPastCount();
                    url = String.format("https://tilecache.rainviewer.com" + timeline.getPaths().get(correctedIndex) + "/256/%s/%s/%s/2/1_1.png", z, x, y);
                }

                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

}
