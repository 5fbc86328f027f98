/*
 * Answers a few AEMET OpenData paths with synthetic data: a municipality list, a lookup that
 * returns a "datos" URL, and that URL, which builds an hourly or daily forecast from
 * SyntheticWeather for the municipality's coordinates.
 */
package standin;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Day;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Part;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for opendata.aemet.es: /opendata/api/maestro/municipios (a built-in list of Spanish
 * municipalities), and /opendata/api/prediccion/especifica/municipio/horaria|diaria/{id}, which
 * answer with the "datos" URL (/opendata/sh/h{id} or /opendata/sh/d{id}) that holds the hourly (3
 * days) or daily (7 days) forecast of the municipality. Local times, C, km/h, mm.
 */
final class AemetHost implements StandInServer.Host {

    private static final String VARIANT = "aemet";
    private static final String BASE = "https://opendata.aemet.es/opendata";

    /** id, name, province, latitude, longitude */
    private static final Object[][] MUNICIPALITIES = {
            {"28079", "Madrid", "Madrid", 40.4168, -3.7038},
            {"08019", "Barcelona", "Barcelona", 41.3874, 2.1686},
            {"46250", "València", "Valencia/València", 39.4699, -0.3763},
            {"41091", "Sevilla", "Sevilla", 37.3891, -5.9845},
            {"50297", "Zaragoza", "Zaragoza", 41.6488, -0.8891},
            {"29067", "Málaga", "Málaga", 36.7213, -4.4214},
            {"30030", "Murcia", "Murcia", 37.9922, -1.1307},
            {"07040", "Palma", "Illes Balears", 39.5696, 2.6502},
            {"35016", "Palmas de Gran Canaria, Las", "Las Palmas", 28.1235, -15.4363},
            {"48020", "Bilbao", "Bizkaia", 43.2630, -2.9350},
            {"03014", "Alacant/Alicante", "Alacant/Alicante", 38.3452, -0.4810},
            {"47186", "Valladolid", "Valladolid", 41.6523, -4.7245},
            {"15030", "Coruña, A", "A Coruña", 43.3623, -8.4115},
            {"18087", "Granada", "Granada", 37.1773, -3.5986},
            {"38038", "Santa Cruz de Tenerife", "Santa Cruz de Tenerife", 28.4636, -16.2518},
    };

    @Override
    public Reply answer(Request request) {
        // No API key is read from the request, so every call is answered without one, unlike AEMET
        // OpenData, which refuses requests that lack a valid api_key.
        String path = request.path;
        long now = System.currentTimeMillis() / 1000;
        if ("/opendata/api/maestro/municipios".equals(path)) {
            List<Object> list = WeatherJson.list();
            for (Object[] m : MUNICIPALITIES) {
                Map<String, Object> o = WeatherJson.obj();
                o.put("latitud", String.valueOf(m[3]));
                o.put("id_old", m[0]);
                o.put("url", m[1].toString().toLowerCase().replace(' ', '-') + "-id" + m[0]);
                o.put("latitud_dec", String.valueOf(m[3]));
                o.put("capital", m[1]);
                o.put("nombre", m[1]);
                o.put("longitud_dec", String.valueOf(m[4]));
                o.put("id", "id" + m[0]);
                o.put("longitud", String.valueOf(m[4]));
                list.add(o);
            }
            return Reply.json(WeatherJson.write(list));
        }
        String hourly = "/opendata/api/prediccion/especifica/municipio/horaria/";
        String daily = "/opendata/api/prediccion/especifica/municipio/diaria/";
        if (path.startsWith(hourly) || path.startsWith(daily)) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            if (municipality(id) == null) {
                return state(404, "No hay datos que satisfagan esos criterios", null);
            }
            return state(200, "exito", BASE + "/sh/" + (path.startsWith(hourly) ? "h" : "d") + id);
        }
        if (path.startsWith("/opendata/sh/") && path.length() > "/opendata/sh/".length() + 1) {
            String name = path.substring("/opendata/sh/".length());
            Object[] m = municipality(name.substring(1));
            if (m == null) {
                return new Reply(404, "application/json", "[]");
            }
            double lat = (Double) m[3], lon = (Double) m[4];
            ZoneId zone = HostKit.zone(lat, lon);
            Map<String, Object> o = WeatherJson.obj();
            o.put("origen", origin());
            o.put("elaborado", HostKit.format(now / 3600 * 3600, zone, "yyyy-MM-dd'T'HH:mm:ss"));
            o.put("nombre", m[1]);
            o.put("provincia", m[2]);
            Map<String, Object> prediction = WeatherJson.obj();
            prediction.put("dia", name.startsWith("h") ? hours(lat, lon, now, zone) : days(lat, lon, now, zone));
            o.put("prediccion", prediction);
            o.put("id", m[0]);
            o.put("version", "1.0");
            List<Object> list = WeatherJson.list();
            list.add(o);
            return Reply.json(WeatherJson.write(list));
        }
        return state(404, "No encontrado", null);
    }

    private static Object[] municipality(String id) {
        for (Object[] m : MUNICIPALITIES) {
            if (m[0].equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static List<Object> hours(double lat, double lon, long now, ZoneId zone) {
        List<Object> days = WeatherJson.list();
        long midnight = HostKit.midnight(now, zone);
        for (int d = 0; d < 3; d++) {
            long start = midnight + d * 86400L;
            List<Hour> hours = SyntheticWeather.hours(lat, lon, start, 24, VARIANT);
            List<Object> sky = WeatherJson.list(), precipitation = WeatherJson.list(), snow = WeatherJson.list(),
                    temperature = WeatherJson.list(), feels = WeatherJson.list(), humidity = WeatherJson.list(),
                    wind = WeatherJson.list(), chance = WeatherJson.list();
            for (Hour h : hours) {
                String period = HostKit.format(h.time, zone, "HH");
                sky.add(entry(state(h.sky, h.precipMm) + (h.day ? "" : "n"), period, description(h.sky)));
                precipitation.add(entry(h.rainMm > 0 && h.rainMm < 0.1 ? "Ip" : String.valueOf(Math.round(h.rainMm * 10) / 10.0), period, null));
                snow.add(entry(String.valueOf(Math.round(h.snowCm * 100) / 10.0), period, null));
                temperature.add(entry(String.valueOf(Math.round(h.tempC)), period, null));
                feels.add(entry(String.valueOf(Math.round(h.apparentC)), period, null));
                humidity.add(entry(String.valueOf(Math.round(h.humidity)), period, null));
                Map<String, Object> w = WeatherJson.obj();
                w.put("direccion", List.of(h.windMs < 1 ? "C" : bearing(h.windDir)));
                w.put("velocidad", List.of(String.valueOf(Math.round(SyntheticWeather.toKmh(h.windMs)))));
                w.put("periodo", period);
                wind.add(w);
                wind.add(entry(String.valueOf(Math.round(SyntheticWeather.toKmh(h.gustMs))), period, null));
            }
            // chances per six hours: 01-07, 07-13, 13-19, 19-01
            for (int k = 0; k < 4; k++) {
                int from = (1 + 6 * k) % 24, to = (7 + 6 * k) % 24;
                double max = 0;
                for (Hour h : hours) {
                    int hour = Integer.parseInt(HostKit.format(h.time, zone, "H"));
                    if ((from < to && hour >= from && hour < to) || (from > to && (hour >= from || hour < to))) {
                        max = Math.max(max, h.precipProbability);
                    }
                }
                chance.add(entry(String.valueOf(Math.round(max)), String.format("%02d%02d", from, to), null));
            }
            Day day = SyntheticWeather.days(lat, lon, start + 43200, 1, HostKit.offset(zone, start + 43200), VARIANT).get(0);
            Map<String, Object> o = WeatherJson.obj();
            o.put("estadoCielo", sky);
            o.put("precipitacion", precipitation);
            o.put("probPrecipitacion", chance);
            o.put("nieve", snow);
            o.put("temperatura", temperature);
            o.put("sensTermica", feels);
            o.put("humedadRelativa", humidity);
            o.put("vientoAndRachaMax", wind);
            o.put("fecha", HostKit.format(start, zone, "yyyy-MM-dd'T'HH:mm:ss"));
            o.put("orto", HostKit.format(day.sunrise, zone, "HH:mm"));
            o.put("ocaso", HostKit.format(day.sunset, zone, "HH:mm"));
            days.add(o);
        }
        return days;
    }

    private static List<Object> days(double lat, double lon, long now, ZoneId zone) {
        List<Object> list = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, 7, HostKit.offset(zone, now), VARIANT)) {
            List<Part> halves = new ArrayList<>();
            halves.add(d.day);
            halves.add(d.night);
            List<Object> chance = WeatherJson.list(), sky = WeatherJson.list(), wind = WeatherJson.list(), gust = WeatherJson.list();
            chance.add(entry(WeatherJson.num(d.precipProbability, 0), "00-24", null));
            sky.add(entry(state(d.sky, d.precipMm / 24), "00-24", description(d.sky)));
            wind.add(windEntry(d.windDir, d.day.windMs, "00-24"));
            gust.add(entry(String.valueOf(Math.round(SyntheticWeather.toKmh(d.gustMaxMs))), "00-24", null));
            String[] periods = {"00-12", "12-24"};
            for (int k = 0; k < 2; k++) {
                Part p = halves.get(k);
                chance.add(entry(WeatherJson.num(p.precipProbability, 0), periods[k], null));
                sky.add(entry(state(p.sky, p.precipMm / 12), periods[k], description(p.sky)));
                wind.add(windEntry(p.windDir, p.windMs, periods[k]));
                gust.add(entry("", periods[k], null));
            }
            Map<String, Object> o = WeatherJson.obj();
            o.put("probPrecipitacion", chance);
            o.put("estadoCielo", sky);
            o.put("viento", wind);
            o.put("rachaMax", gust);
            o.put("temperatura", range(d.maxC, d.minC));
            o.put("sensTermica", range(d.apparentMaxC, d.apparentMinC));
            Map<String, Object> humidity = WeatherJson.obj();
            humidity.put("maxima", WeatherJson.num(Math.min(100, d.humidity + 15), 0));
            humidity.put("minima", WeatherJson.num(Math.max(0, d.humidity - 15), 0));
            humidity.put("dato", WeatherJson.list());
            o.put("humedadRelativa", humidity);
            o.put("uvMax", WeatherJson.num(d.uvMax, 0));
            o.put("fecha", HostKit.format(d.start, zone, "yyyy-MM-dd'T'HH:mm:ss"));
            list.add(o);
        }
        return list;
    }

    private static Map<String, Object> range(double max, double min) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("maxima", WeatherJson.num(max, 0));
        o.put("minima", WeatherJson.num(min, 0));
        o.put("dato", WeatherJson.list());
        return o;
    }

    private static Map<String, Object> windEntry(double dir, double ms, String period) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("direccion", ms < 1 ? "C" : bearing(dir));
        o.put("velocidad", WeatherJson.num(SyntheticWeather.toKmh(ms), 0));
        o.put("periodo", period);
        return o;
    }

    private static Map<String, Object> entry(Object value, String period, String description) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("value", value);
        o.put("periodo", period);
        if (description != null) {
            o.put("descripcion", description);
        }
        return o;
    }

    /** AEMET's sky state code (without the night "n"). */
    private static String state(Sky sky, double precipRate) {
        switch (sky) {
            case CLEAR:
                return "11";
            case PARTLY_CLOUDY:
            case WIND:
                return "13";
            case CLOUDY:
                return "15";
            case FOG:
                return "81";
            case RAIN:
                return precipRate < 1 ? "43" : "25";
            case SLEET:
            case SNOW:
                return precipRate < 1 ? "71" : "35";
            default:
                return "53";
        }
    }

    private static String description(Sky sky) {
        switch (sky) {
            case CLEAR:
                return "Despejado";
            case PARTLY_CLOUDY:
            case WIND:
                return "Intervalos nubosos";
            case CLOUDY:
                return "Muy nuboso";
            case FOG:
                return "Niebla";
            case RAIN:
                return "Muy nuboso con lluvia";
            case SLEET:
            case SNOW:
                return "Muy nuboso con nieve";
            default:
                return "Nuboso con tormenta";
        }
    }

    /** A compass point in Spanish. */
    private static String bearing(double degrees) {
        String[] points = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
        return points[(int) Math.round(degrees / 45) % 8];
    }

    private static Map<String, Object> origin() {
        Map<String, Object> o = WeatherJson.obj();
        o.put("productor", "Agencia Estatal de Meteorología - AEMET. Gobierno de España");
        o.put("web", "https://www.aemet.es");
        o.put("language", "es");
        o.put("copyright", "© AEMET.");
        return o;
    }

    private static Reply state(int status, String description, String data) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("descripcion", description);
        o.put("estado", status);
        if (data != null) {
            o.put("datos", data);
            o.put("metadatos", BASE + "/sh/metadatos");
        }
        return new Reply(status == 200 ? 200 : status, "application/json", WeatherJson.write(o));
    }
}
