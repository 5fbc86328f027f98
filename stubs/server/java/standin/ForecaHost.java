package standin;

import java.time.ZoneId;
import java.util.List;
import java.util.Locale;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Day;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for pw.foreca.com /gp/data-tz-combined.php?lon=&lat=: '#'-separated text, a header
 * line (place, zone) then data lines, times as local yyyyMMddHHmmss, metric units:
 * - no type: the observation, "time:obs#station#temp#feels like#dew point#humidity %#-#visibility
 *   m#pressure hPa#wind m/s#wind direction#symbol#-#-#text";
 * - type=1, hours: "h:time#temp#feels like#precipitation mm#chance %#wind direction#wind m/s#
 *   humidity %#symbol#text";
 * - type=2, days: "d:time#min#max#wind m/s#wind direction#precipitation mm#chance %#symbol#
 *   humidity %#sunrise#sunset#text".
 */
final class ForecaHost implements StandInServer.Host {

    private static final String VARIANT = "foreca";

    @Override
    public Reply answer(Request request) {
        if (!"/gp/data-tz-combined.php".equals(request.path)) {
            return new Reply(404, "text/plain", "Not found\n");
        }
        double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lon");
        if (!HostKit.valid(lat, lon)) {
            return new Reply(400, "text/plain", "Bad location\n");
        }
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        StringBuilder out = new StringBuilder();
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        out.append(String.format(Locale.ROOT, "%s#%.4f#%.4f#%s\n", city != null ? city.name : "Stand-in", lat, lon, zone.getId()));
        String type = request.param("type", "");
        if ("1".equals(type)) {
            for (Hour h : SyntheticWeather.hours(lat, lon, now, 72, VARIANT)) {
                out.append("h:").append(HostKit.format(h.time, zone, "yyyyMMddHHmmss"))
                        .append('#').append(n(h.tempC)).append('#').append(n(h.apparentC))
                        .append('#').append(n(h.precipMm)).append('#').append(n(h.precipProbability))
                        .append('#').append(n(h.windDir)).append('#').append(n(h.windMs))
                        .append('#').append(n(h.humidity)).append('#').append(symbol(h.sky, h.day, h.precipMm))
                        .append('#').append(WeatherComHost.phrase(h.sky, h.day, h.precipMm)).append('\n');
            }
        } else if ("2".equals(type)) {
            for (Day d : SyntheticWeather.days(lat, lon, now, 10, HostKit.offset(zone, now), VARIANT)) {
                out.append("d:").append(HostKit.format(d.start, zone, "yyyyMMddHHmmss"))
                        .append('#').append(n(d.minC)).append('#').append(n(d.maxC))
                        .append('#').append(n(d.day.windMs)).append('#').append(n(d.windDir))
                        .append('#').append(n(d.precipMm)).append('#').append(n(d.precipProbability))
                        .append('#').append(symbol(d.sky, true, d.precipMm / 24)).append('#').append(n(d.humidity))
                        .append('#').append(d.sunrise == 0 ? "" : HostKit.format(d.sunrise, zone, "yyyyMMddHHmmss"))
                        .append('#').append(d.sunset == 0 ? "" : HostKit.format(d.sunset, zone, "yyyyMMddHHmmss"))
                        .append('#').append(WeatherComHost.phrase(d.sky, true, d.precipMm / 24)).append('\n');
            }
        } else {
            Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
            out.append(HostKit.format(h.time, zone, "yyyyMMddHHmmss")).append(":obs")
                    .append('#').append("STANDIN").append('#').append(n(h.tempC)).append('#').append(n(h.apparentC))
                    .append('#').append(n(h.dewPointC)).append('#').append(n(h.humidity)).append('#')
                    .append('#').append(n(h.visibilityKm * 1000)).append('#').append(n(h.pressureHpa))
                    .append('#').append(n(h.windMs)).append('#').append(n(h.windDir))
                    .append('#').append(symbol(h.sky, h.day, h.precipMm)).append("##")
                    .append('#').append(WeatherComHost.phrase(h.sky, h.day, h.precipMm)).append('\n');
        }
        return HostKit.plain(out.toString());
    }

    private static String n(double value) {
        return Double.isNaN(value) ? "" : String.format(Locale.ROOT, "%.1f", value);
    }

    /** Foreca's symbol: d or n, then cloudiness (0..4), precipitation (0..4), its kind (0 rain, 1 sleet, 2 snow). */
    private static String symbol(Sky sky, boolean day, double precipRate) {
        String code;
        switch (sky) {
            case CLEAR:
                code = "000";
                break;
            case PARTLY_CLOUDY:
                code = "200";
                break;
            case FOG:
                code = "600";
                break;
            case RAIN:
                code = precipRate < 1 ? "410" : precipRate < 3 ? "420" : "430";
                break;
            case SLEET:
                code = "411";
                break;
            case SNOW:
                code = precipRate < 1 ? "412" : "422";
                break;
            case THUNDERSTORM:
                code = "440";
                break;
            case WIND:
                code = "300";
                break;
            default:
                code = "400";
                break;
        }
        return (day ? "d" : "n") + code;
    }
}
