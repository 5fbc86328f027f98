/*
 * Provides a radar layer with frames every ten minutes over the past two hours, fetched as
 * 256-pixel WMS images in EPSG:3857. buildTimeline fills the timeline's past times.
 * createTileProvider builds a provider for one frame index that converts each tile's x, y and zoom
 * to a Web Mercator bounding box. When the index equals the past count, tiles come from the
 * untimed reflectivity service; any other index asks the time-enabled service for that frame's
 * time.
 */
package app.weather.tiles;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.util2.Logger;
import app.weather.model.TileTimeline;

/**
 * Loads radar tiles from the NWS (National Weather Service) radar map service.
 */
public class NwsRadarLayer extends WeatherLayer {

    private static String radarUrlTemplate = "https://mapservices.weather.noaa.gov/eventdriven/services/radar/radar_base_reflectivity/MapServer/" +
            "WMSServer?request=GetMap&service=WMS&version=1.3.0&layers=0&styles=&bbox=%s,%s,%s,%s&crs=EPSG:3857&width=256&height=256&format=image/png&transparent=true";

    private static String timedRadarUrlTemplate = "https://mapservices.weather.noaa.gov/eventdriven/services/radar/radar_base_reflectivity_time/ImageServer/" +
            "WMSServer?request=GetMap&service=WMS&version=1.3.0&layers=0&styles=&bbox=%s,%s,%s,%s&crs=EPSG:3857&width=256&height=256&format=image/png&transparent=true&time=%s";

    /**
     * Returns UTC epoch seconds every frameInterval minutes, from totalTimeInterval minutes ago up
     * to now, keeping the current seconds instead of rounding. For example, at 14:47:33 with (10,
     * 120) it yields 12:47:33, 12:57:33 and so on to 14:47:33, thirteen values.
     */
    public static ArrayList<Long> buildTimestamps(int frameInterval, int totalTimeInterval) {
        ArrayList<Long> daList = new ArrayList<>();

        // We must set UTC manually
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.add(Calendar.MINUTE, -totalTimeInterval);

        while (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            daList.add(cal.getTimeInMillis() / 1000);
            cal.add(Calendar.MINUTE, frameInterval);
        }

        return daList;
    }

    /**
     * Takes epoch seconds and formats them in UTC to the minute, writing the seconds as a literal
     * 00; for example, 0 gives 1970-01-01T00:00:00Z. A new formatter per call means no
     * SimpleDateFormat instance is shared between threads.
     */
    public static String formatTime(long utcTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(utcTime * 1000));// Time must be in milliseconds
    }

    private static NwsRadarLayer instance;

    public static NwsRadarLayer getInstance() {
        if (instance == null) {
            instance = new NwsRadarLayer();
        }

        return instance;
    }

    @Override
    public TileTimeline buildTimeline(WeatherMapType mapType) {
        TileTimeline timeline = new TileTimeline();

        // A frame every 10 minutes over the last 120 minutes
        timeline.setPastTimes(buildTimestamps(10, 120));

        return timeline;
    }

    public UrlTileProvider createTileProvider(final TileTimeline timeline, WeatherMapType mapType, final int index) {
        return new ProjectedTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                double[] bb = getTileBounds(x, y, z);

                String url;
                if (timeline.getPastCount() == index) {
                    // Same reordering of bb into minX, minY, maxX, maxY as the bbox parameter
                    // expects.
                    url = String.format(Locale.ENGLISH,
                            radarUrlTemplate, bb[0], bb[2], bb[1], bb[3]);
                } else {
                    url = String.format(Locale.ENGLISH,
                            timedRadarUrlTemplate, bb[0], bb[2], bb[1], bb[3], formatTime(timeline.getTimes().get(index)));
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
