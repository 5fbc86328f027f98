/*
 * Everything served here is built from the current clock and the synthetic weather, not from
 * observed radar, so the frame lists are never empty and every listed frame has a tile.
 */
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
 * to now, the forecast frames after it. RainViewer's radar tiles, which the radar widget fetches,
 * are drawn too; the map's other tiles are drawn by the map, which does not run here.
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
     * tilecache.rainviewer.com/v2/radar/{time or path}/256/{z}/{x}/{y}/...: one colour a tile, the
     * echo of the synthetic precipitation at the tile's middle at the frame's time: grey below
     * 0.1 mm/h, green from there, yellow from 1 and red from 3.
     */
    static final class RainViewerTiles implements StandInServer.Host {
        @Override
        public Reply answer(Request request) {
            String[] parts = request.path.split("/");
            // "", "v2", "radar", frame, "256", z, x, y, ...
            if (parts.length < 8 || !"radar".equals(parts[2])) {
                return Reply.error(404, "no stand-in for tilecache.rainviewer.com" + request.path);
            }
            String frame = parts[3];
            long time = frame.matches("\\d{10}") ? Long.parseLong(frame) : Long.parseLong(frame.substring(frame.indexOf('_') + 1), 16);
            int z = Integer.parseInt(parts[5]);
            double n = 1 << z;
            double lon = (Integer.parseInt(parts[6]) + 0.5) / n * 360 - 180;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (Integer.parseInt(parts[7]) + 0.5) / n))));
            double mm = SyntheticWeather.hour(lat, lon, time, "").precipMm;
            int rgb = mm >= 3 ? 0x7F1010 : mm >= 1 ? 0x7F7F00 : mm >= 0.1 ? 0x207F20 : 0x404040;
            // Each tile is one flat 256 by 256 colour taken from the precipitation at its centre,
            // unlike RainViewer's radar tiles, which show the echo pattern across the tile and are
            // transparent where there is none. The size, colour scheme and options in the path are
            // ignored.
            return PhotoHosts.image(256, 256, rgb);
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
