/*
 * Supplies a map layer of one fixed air quality product. Its timeline holds a single frame stamped
 * with the current time in milliseconds. The tile provider ignores the timeline, map type and
 * index, so every frame requests the same 256-pixel tiles by zoom, x and y. One shared instance is
 * created on first use.
 */
package app.weather.tiles;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import app.util2.Logger;
import app.weather.model.TileTimeline;

public class AirQualityLayer extends WeatherLayer {

    private static AirQualityLayer instance;

    public static AirQualityLayer getInstance() {
        if (instance == null) {
            instance = new AirQualityLayer();
        }

        return instance;
    }

    @Override
    public TileTimeline buildTimeline(WeatherMapType mapType) {
        TileTimeline timeline = new TileTimeline();
        ArrayList<Long> times = new ArrayList<>();
        times.add(System.currentTimeMillis());
        timeline.setTimes(times);
        return timeline;
    }

    public UrlTileProvider createTileProvider(final TileTimeline timeline, WeatherMapType mapType, final int index) {
        return new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                String url = String.format(Locale.ENGLISH,
                        "https://tiles.waqi.info/tiles/%s/%s/%s/%s.png?token=YOUR_WAQI_TOKEN",
                        "usepa-pm25", z, x, y);

                // Log without the query so the token is not written out
                Logger.log("tileProvider", "" + url.substring(0, url.indexOf('?')));

                // The address comes from a fixed https template, so a malformed URL is thrown as
                // an error rather than returned as null.
                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

}
