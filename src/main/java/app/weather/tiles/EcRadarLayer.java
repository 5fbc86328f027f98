/*
 * Provides a radar layer whose frames are half-hour steps over the past three hours, fetched as
 * 256-pixel WMS images in EPSG:3857. buildTimeline fills the timeline's past times from
 * buildTimestamps. createTileProvider returns a provider for one frame index that turns each
 * tile's x, y and zoom into a Web Mercator bounding box. An index equal to the past count requests
 * the untimed image; any other index requests the image at that frame's time, formatted by
 * NwsRadarLayer.formatTime.
 */
package app.weather.tiles;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.util2.Logger;
import app.weather.model.TileTimeline;

/**
 * Loads radar tiles from the Environment Canada GeoMet WMS service.
 */
public class EcRadarLayer extends WeatherLayer {

    private static String radarUrlTemplate = "https://geo.weather.gc.ca/geomet?" +
            "service=WMS&version=1.3.0&request=GetMap&layers=RADAR_1KM_RRAI&styles=&crs=EPSG:3857" +
            "&bbox=%s,%s,%s,%s&width=256&height=256&format=image/png&transparent=true";

    private static String timedRadarUrlTemplate = "https://geo.weather.gc.ca/geomet?" +
            "service=WMS&version=1.3.0&request=GetMap&layers=RADAR_1KM_RRAI&styles=&crs=EPSG:3857" +
            "&bbox=%s,%s,%s,%s&width=256&height=256&format=image/png&transparent=true&time=%s";

    /**
     * Returns UTC epoch seconds, every frameInterval minutes, from totalTimeInterval minutes
     * before the last half-hour mark up to now. For example, at 14:47:33 with (30, 180) it rounds
     * to 14:30:00.000, steps back to 11:30 and yields 11:30 through 14:30, seven values.
     * frameInterval must be positive for the loop to end.
     */
    public static ArrayList<Long> buildTimestamps(int frameInterval, int totalTimeInterval) {
        ArrayList<Long> daList = new ArrayList<>();

        // We must set UTC manually
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minute = cal.get(Calendar.MINUTE) % 30;
        cal.add(Calendar.MINUTE, -minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal.add(Calendar.MINUTE, -totalTimeInterval);

        while (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            daList.add(cal.getTimeInMillis() / 1000);
            cal.add(Calendar.MINUTE, frameInterval);
        }

        return daList;
    }

    private static EcRadarLayer instance;

    public static EcRadarLayer getInstance() {
        if (instance == null) {
            instance = new EcRadarLayer();
        }

        return instance;
    }

    @Override
    public TileTimeline buildTimeline(WeatherMapType mapType) {
        TileTimeline timeline = new TileTimeline();

        // A frame every 30 minutes over the last 180 minutes
        timeline.setPastTimes(buildTimestamps(30, 180));

        return timeline;
    }

    public UrlTileProvider createTileProvider(final TileTimeline timeline, WeatherMapType mapType, final int index) {
        return new ProjectedTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                double[] bb = getTileBounds(x, y, z);

                String url;
                if (timeline.getPastCount() == index) {
                    // bb is {minX, maxX, minY, maxY}, so its values are reordered into the minX,
                    // minY, maxX, maxY order of the bbox parameter.
                    url = String.format(Locale.ENGLISH,
                            radarUrlTemplate, bb[0], bb[2], bb[1], bb[3]);
                } else {
                    url = String.format(Locale.ENGLISH,
                            timedRadarUrlTemplate, bb[0], bb[2], bb[1], bb[3], NwsRadarLayer.formatTime(timeline.getTimes().get(index)));
                }

                Logger.log("radarUrl", "" + url);

                try {
                    return new URL(url);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }
}
