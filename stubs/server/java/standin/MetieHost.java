/*
 * Builds the forecast XML from synthetic weather computed from the coordinates and the clock, not
 * from the model output the public service returns.
 */
package standin;

import java.util.List;
import java.util.Locale;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for metwdb-openaccess.ichec.ie /metno-wdb2ts/locationforecast?lat=..;long=.. (note the
 * ';'): the metno "weatherdata" XML, each point in time (temperature, wind, humidity, pressure,
 * cloudiness, dew point) followed by the interval after it (precipitation, symbol); hourly for 48
 * hours, then 3-hourly to 7 days; times in UTC.
 */
final class MetieHost implements StandInServer.Host {

    private static final String VARIANT = "metie";

    @Override
    public Reply answer(Request request) {
        if (!"/metno-wdb2ts/locationforecast".equals(request.path)) {
            return new Reply(404, "text/plain", "Not found\n");
        }
        // the parameters are ';'-separated: lat=53.35;long=-6.26
        double lat = Double.NaN, lon = Double.NaN;
        StringBuilder query = new StringBuilder();
        for (java.util.Map.Entry<String, String> entry : request.query.entrySet()) {
            query.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
        }
        for (String pair : query.toString().split("[;&]")) {
            String[] kv = pair.split("=", 2);
            try {
                if (kv.length == 2 && "lat".equals(kv[0])) {
                    lat = Double.parseDouble(kv[1]);
                } else if (kv.length == 2 && ("long".equals(kv[0]) || "lon".equals(kv[0]))) {
                    lon = Double.parseDouble(kv[1]);
                }
            } catch (NumberFormatException ignore) {
            }
        }
        if (!HostKit.valid(lat, lon)) {
            return new Reply(400, "text/plain", "Invalid lat or long\n");
        }
        long now = System.currentTimeMillis() / 1000;
        long first = now / 3600 * 3600;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<weatherdata xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
                .append("xsi:noNamespaceSchemaLocation=\"http://api.met.no/weatherapi/locationforecast/1.9/schema\" created=\"")
                .append(HostKit.utc(now)).append("\">\n")
                .append("  <meta>\n    <model name=\"harmonie\" termin=\"").append(HostKit.utc(now / 21600 * 21600))
                .append("\" runended=\"").append(HostKit.utc(now / 21600 * 21600 + 7200)).append("\" nextrun=\"")
                .append(HostKit.utc(now / 21600 * 21600 + 21600)).append("\" from=\"").append(HostKit.utc(first))
                .append("\" to=\"").append(HostKit.utc(first + 7 * 86400)).append("\"/>\n  </meta>\n")
                .append("  <product class=\"pointData\">\n");
        // The altitude is fixed at 10 m for every point, while the public service reports a height
        // that depends on the location.
        String location = String.format(Locale.ROOT, "<location altitude=\"10\" latitude=\"%.4f\" longitude=\"%.4f\">", lat, lon);
        List<Hour> hours = SyntheticWeather.hours(lat, lon, first, 7 * 24, VARIANT);
        for (int i = 0; i < hours.size(); i += i < 48 ? 1 : 3) {
            Hour h = hours.get(i);
            int step = i < 48 ? 1 : 3;
            xml.append("    <time datatype=\"forecast\" from=\"").append(HostKit.utc(h.time)).append("\" to=\"")
                    .append(HostKit.utc(h.time)).append("\">\n      ").append(location).append('\n')
                    .append(f("        <temperature id=\"TTT\" unit=\"celsius\" value=\"%.1f\"/>\n", h.tempC))
                    .append(f("        <windDirection id=\"dd\" deg=\"%.1f\" name=\"", h.windDir))
                    .append(WeatherComHost.compass(h.windDir)).append("\"/>\n")
                    .append(f("        <windSpeed id=\"ff\" mps=\"%.1f\"/>\n", h.windMs))
                    .append(f("        <windGust id=\"ff_gust\" mps=\"%.1f\"/>\n", h.gustMs))
                    .append(f("        <humidity value=\"%.1f\" unit=\"percent\"/>\n", h.humidity))
                    .append(f("        <pressure id=\"pr\" unit=\"hPa\" value=\"%.1f\"/>\n", h.pressureHpa))
                    .append(f("        <cloudiness id=\"NN\" percent=\"%.1f\"/>\n", h.cloud * 100))
                    .append(f("        <dewpointTemperature id=\"TD\" unit=\"celsius\" value=\"%.1f\"/>\n", h.dewPointC))
                    .append("      </location>\n    </time>\n");
            double precip = 0;
            for (int k = i; k < Math.min(i + step, hours.size()); k++) {
                precip += hours.get(k).precipMm;
            }
            xml.append("    <time datatype=\"forecast\" from=\"").append(HostKit.utc(h.time)).append("\" to=\"")
                    .append(HostKit.utc(h.time + step * 3600L)).append("\">\n      ").append(location).append('\n')
                    .append(f("        <precipitation unit=\"mm\" value=\"%.1f\"", precip))
                    .append(f(" minvalue=\"%.1f\"", precip * 0.5)).append(f(" maxvalue=\"%.1f\"", precip * 1.5))
                    .append(f(" probability=\"%.0f\"/>\n", h.precipProbability))
                    .append("        <symbol id=\"").append(h.sky.name()).append("\" number=\"").append(symbol(h.sky, h.day, h.precipMm))
                    .append("\"/>\n      </location>\n    </time>\n");
        }
        xml.append("  </product>\n</weatherdata>\n");
        return Reply.xml(xml.toString());
    }

    private static String f(String format, double value) {
        return String.format(Locale.ROOT, format, value);
    }

    /** The metno weather symbol (1..50); the night forms are the day ones plus 100. */
    private static int symbol(Sky sky, boolean day, double precipRate) {
        int code;
        switch (sky) {
            case CLEAR:
                code = 1;
                break;
            case PARTLY_CLOUDY:
            case WIND:
                code = 3;
                break;
            case CLOUDY:
                code = 4;
                break;
            case FOG:
                code = 15;
                break;
            case RAIN:
                code = precipRate < 1 ? 46 : precipRate < 3 ? 9 : 10;
                break;
            case SLEET:
                code = 12;
                break;
            case SNOW:
                code = precipRate < 1 ? 49 : 13;
                break;
            default:
                code = 11;
                break;
        }
        return day ? code : code + 100;
    }
}
