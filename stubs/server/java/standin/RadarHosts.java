package standin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import static standin.GeoPlaces.q;

/**
 * Stand-ins for the radar and map-tile metadata the map layers read: RainViewer's frame list and
 * The Weather Company tile server's series list. Frame times follow the clock: the past frames up
 * to now, the forecast frames after it. (The tile images themselves are drawn by the map, which
 * does not run here.)
 */
final class RadarHosts {

    private RadarHosts() {
    }

    /**
     * api.rainviewer.com/public/weather-maps.json: 13 past radar frames 10 minutes apart up to
     * the last full 10 minutes, and 3 nowcast frames after them, each with its tile path.
     */
    static final class RainViewer implements StandInServer.Host {
        @Override
        public Reply answer(Request request) {
            if (!"/public/weather-maps.json".equals(request.path)) {
                return Reply.error(404, "no stand-in for api.rainviewer.com" + request.path);
            }
            long now = Instant.now().getEpochSecond();
            long last = now - now % 600;
            List<String> past = new ArrayList<>();
            for (int i = 12; i >= 0; i--) {
                long time = last - i * 600L;
                past.add(frame(time, "/v2/radar/" + Long.toHexString(time)));
            }
            List<String> nowcast = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                long time = last + i * 600L;
                nowcast.add(frame(time, "/v2/radar/nowcast_" + Long.toHexString(time)));
            }
            List<String> infrared = new ArrayList<>();
            for (int i = 12; i >= 0; i--) {
                long time = last - i * 600L;
                infrared.add(frame(time, "/v2/satellite/" + Long.toHexString(time)));
            }
            return Reply.json("{\"version\":\"2.0\",\"generated\":" + now
                    + ",\"host\":\"https://tilecache.rainviewer.com\""
                    + ",\"radar\":{\"past\":" + GeoPlaces.array(past) + ",\"nowcast\":" + GeoPlaces.array(nowcast) + "}"
                    + ",\"satellite\":{\"infrared\":" + GeoPlaces.array(infrared) + "}}");
        }

        private static String frame(long time, String path) {
            return "{\"time\":" + time + ",\"path\":" + q(path) + "}";
        }
    }

    /**
     * api.weather.com/v3/TileServer/series/productSet: for each product of `filter`, its latest
     * run ("ts") and that run's forecast times ("fts", latest first). Other paths of the host go
     * to the host given.
     */
    static final class TwcTileServer implements StandInServer.Host {
        private final StandInServer.Host otherPaths;

        TwcTileServer(StandInServer.Host otherPaths) {
            this.otherPaths = otherPaths;
        }

        @Override
        public Reply answer(Request request) throws Exception {
            if ("/v3/TileServer/series/productSet".equals(request.path)) {
                return series(request.param("filter", ""));
            }
            if (otherPaths != null && !request.path.startsWith("/v3/TileServer/")) {
                return otherPaths.answer(request);
            }
            return Reply.error(404, "no stand-in for api.weather.com" + request.path);
        }

        private static Reply series(String filter) {
            long now = Instant.now().getEpochSecond();
            StringBuilder json = new StringBuilder("{\"seriesInfo\":{");
            boolean first = true;
            for (String product : filter.split(",")) {
                if (product.isEmpty()) {
                    continue;
                }
                // Radar forecasts are run every 15 minutes for 6 hours ahead, the others hourly
                // for 48 hours.
                boolean radar = product.startsWith("radar");
                long step = radar ? 900 : 3600;
                int count = radar ? 24 : 48;
                long ts = now - now % step;
                List<String> fts = new ArrayList<>();
                for (int i = count; i >= 1; i--) {
                    fts.add(String.valueOf(ts + i * step));
                }
                json.append(first ? "" : ",").append(q(product)).append(":{\"series\":[{\"ts\":").append(ts)
                        .append(",\"fts\":").append(GeoPlaces.array(fts)).append("}],\"nativeZoom\":")
                        .append(radar ? 6 : 4).append(",\"maxZoom\":12}");
                first = false;
            }
            return Reply.json(json.append("}}").toString());
        }
    }
}
