/*
 * Checks ForecastDispatcher across the weather sources offered in the settings. It compares what
 * the app parses with the temperatures and warnings Synthetic computes for the same place and
 * time. use chooses a source in WeatherConfig and builds a place from a SOURCES row, then request
 * waits on an Answer callback for the forecast. fail turns errors on for one host and records it
 * in failing, so tearDown can turn every such host back on before resetSingletons clears the
 * dispatcher. Other tests cover cache use and refresh, fallback to the stale cache or another
 * source, and parsing of fields a source may leave out.
 */
package weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.alerts.PlaceDatabase;
import app.common.ForecastCallback;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import mobi.meldalio.weather.TestSupport;
import standin.StandInServer;
import standin.Synthetic;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;
import weather.provider.AerisProvider;
import weather.provider.FlexSource;
import weather.provider.NationalWeatherServiceProvider;
import weather.provider.NwsWeatherParser;
import weather.provider.OpenWeatherMapProvider;

/**
 * Forecasts through ForecastDispatcher from the source chosen in settings, against the stand-in
 * servers; values are compared with the weather the stand-in computes for the place and time.
 * The app stores temperatures in °F, the current one (and each hour's) under getTemperature, a
 * day's high under getCloudCover and its low under getDewPoint.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastDispatcherTest {

    /**
     * Variant names shared by several rows in columns 5 and 6.
     */
    private static final String TWC = "weather.com", ACCU = "accuweather";

    /**
     * Source, its place (country, latitude, longitude, zone), the stand-in's variant of the
     * weather there, and the variant its alerts come from (null: it has none).
     */
    private static final Object[][] SOURCES = {
            {"OPENMETEO", "FR", 48.8566, 2.3522, "Europe/Paris", "open-meteo/best_match", TWC},
            {"KNMI", "NL", 52.3676, 4.9041, "Europe/Amsterdam", "open-meteo/knmi_seamless", TWC},
            {"CMA", "CN", 39.9042, 116.4074, "Asia/Shanghai", "open-meteo/cma_grapes_global", TWC},
            {"DWD", "DE", 52.52, 13.405, "Europe/Berlin", "open-meteo/icon_seamless", TWC},
            {"ECMWF", "GB", 51.5074, -0.1278, "Europe/London", "open-meteo/ecmwf_ifs025", TWC},
            {"JMA", "JP", 35.6762, 139.6503, "Asia/Tokyo", "open-meteo/jma_seamless", TWC},
            {"THE_WEATHER_CHANNEL", "US", 33.749, -84.388, "America/New_York", TWC, TWC},
            {"TODAY_WEATHER_NEW", "GB", 53.4808, -2.2426, "Europe/London", TWC, TWC},
            {"HERE_NEW_NEW", "DE", 53.5511, 9.9937, "Europe/Berlin", TWC, TWC},
            {"WEATHER_UNDERGROUND", "US", 40.7128, -74.006, "America/New_York", TWC, TWC},
            {"TODAY_WEATHER_WUNDER", "IT", 41.9028, 12.4964, "Europe/Rome", TWC, TWC},
            {"TODAY_WEATHER_FLEX", "ES", 41.3874, 2.1686, "Europe/Madrid", TWC, TWC},
            {"ACCUWEATHER", "IN", 28.6139, 77.209, "Asia/Kolkata", ACCU, ACCU},
            {"TODAY_WEATHER_ACCU", "US", 40.7128, -74.006, "America/New_York", ACCU, ACCU},
            {"AERIS", "US", 41.8781, -87.6298, "America/Chicago", "aeris", "aeris"},
            {"APPLE_WEATHERKIT", "US", 37.7749, -122.4194, "America/Los_Angeles", "weatherkit", TWC},
            {"BOM", "AU", -33.8688, 151.2093, "Australia/Sydney", "bom", "bom"},
            {"FORECAST_IO", "US", 40.7128, -74.006, "America/New_York", "darksky", "darksky"},
            {"DMI", "DK", 55.6761, 12.5683, "Europe/Copenhagen", "dmi", "dmi"},
            {"FMI", "FI", 60.1699, 24.9384, "Europe/Helsinki", "fmi", TWC},
            {"FORECA", "FI", 60.1699, 24.9384, "Europe/Helsinki", "foreca", TWC},
            {"HERE", "US", 40.7128, -74.006, "America/New_York", "here", "here"},
            {"METEO_FRANCE", "FR", 48.8566, 2.3522, "Europe/Paris", "meteofrance", TWC},
            {"METEOSWISS", "CH", 47.3769, 8.5417, "Europe/Zurich", "meteoswiss", TWC},
            {"METIE", "IE", 53.3498, -6.2603, "Europe/Dublin", "metie", TWC},
            {"NATIONAL_WEATHER_SERVICE", "US", 40.7128, -74.006, "America/New_York", "nws", "nws"},
            {"NATIONAL_WEATHER_SERVICE_OFFICIAL", "US", 41.8781, -87.6298, "America/Chicago", "nws", "nws"},
            {"OPEN_WEATHER_MAP", "GB", 53.4808, -2.2426, "Europe/London", "openweathermap", TWC},
            {"VISUAL_CROSSING", "US", 40.7128, -74.006, "America/New_York", "visualcrossing", "visualcrossing"},
            {"WEATHER_API", "GB", 51.5074, -0.1278, "Europe/London", "weatherapi", "weatherapi"},
            {"WEATHER_BIT", "US", 40.7128, -74.006, "America/New_York", "weatherbit", TWC},
            {"WEATHER_CA", "CA", 43.6532, -79.3832, "America/Toronto", "weather.gc.ca", TWC},
            {"WEATHER_NEWS", "JP", 35.6762, 139.6503, "Asia/Tokyo", "weathernews", TWC},
            {"TODAY_WEATHER", "CN", 39.9042, 116.4074, "Asia/Shanghai", "xiaomi", null},
            {"YRNO_OLD", "NO", 59.9139, 10.7522, "Europe/Oslo", "met.no", TWC},
            {"SMHI", "SE", 59.3293, 18.0686, "Europe/Stockholm", "smhi", TWC},
            {"AEMET", "ES", 40.4168, -3.7038, "Europe/Madrid", "aemet", TWC},
    };

    /** The sources the dispatcher uses only inside their country. */
    private static final String[] NATIONAL = {"METEOSWISS", "METIE", "FMI", "DMI", "NATIONAL_WEATHER_SERVICE",
            "NATIONAL_WEATHER_SERVICE_OFFICIAL", "SMHI", "WEATHER_CA", "BOM", "AEMET", "METEO_FRANCE"};

    /**
     * Hosts this test put into failure; tearDown turns each back on, even after a failed
     * assertion, so no host stays failing into the next test.
     */
    private final List<String> failing = new ArrayList<>();

    @After
    public void tearDown() {
        for (String host : failing) {
            StandInServer.fail(host, false);
        }
        TestSupport.resetSingletons();
    }

    @Test
    public void everySourceGivesCurrentHourlyAndDailyWeatherForItsPlace() {
        // Only the network tests start the servers; the parsing test needs none.
        TestSupport.startServers();
        // Faults are collected rather than asserted at once, so one run reports every source.
        // tempFault adds null when a value matches, and those nulls are removed at the end.
        List<String> faults = new ArrayList<>();
        ForecastDispatcher dispatcher = ForecastDispatcher.getInstance();
        for (Object[] row : SOURCES) {
            Location2 place = use(row);
            // filled as when the place is added; hasForecast answers whether that cache expired
            dispatcher.addPlace(place);
            // filled becomes true once hasForecast turns false, that is, once addPlace has stored
            // a fresh forecast; it is reported only with the refresh check below.
            boolean filled = TestSupport.waitFor(() -> !dispatcher.hasForecast(place), 20000);
            WeatherData data = request(place);
            long now = System.currentTimeMillis() / 1000;
            String source = row[0] + " at " + place.getCityName();
            // The later checks index into all four parts, so a source missing any of them is
            // reported and skipped.
            if (data == null || data.getSlot() == null || data.getSection() == null || data.getForecast()
                    == null || data.getSection().getReadings().isEmpty() || data.getForecast().getReadings().isEmpty()) {
                faults.add(source + ": no current, hourly and daily forecast");
                continue;
            }
            // the current temperature: the sources read it up to an hour back or ahead
            faults.add(tempFault(source + " current", row, data.getSlot().getDetail().getTemperature(),
                    now - 75 * 60, now + 3600));
            // Checks the first hour and the 13th, or the last when there are fewer (8 hours gives
            // index 7). Each is compared at exactly its own timestamp, since from equals to.
            List<Reading> hours = data.getSection().getReadings();
            for (Reading hour : new Reading[]{hours.get(0), hours.get(Math.min(12, hours.size() - 1))}) {
                long time = hour.getTimestamp() / 1000;
                faults.add(tempFault(source + " hour " + Instant.ofEpochSecond(time), row, hour.getTemperature(), time, time));
            }
            // the first day's high and low lie within its hours (and the night after)
            Reading day = data.getForecast().getReadings().get(0);
            ZoneId zone = ZoneId.of((String) row[4]);
            // Start of the day's local date in the row's zone. The window from there to 31 hours
            // later covers the day and the following early morning, where a night's low may fall.
            long midnight = Instant.ofEpochMilli(day.getTimestamp()).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond();
            // from 3 pm some sources give only tonight's low; the app then has only a high stored earlier that day
            if (!(Double.isNaN(day.getCloudCover()) && now - midnight >= 15 * 3600)) {
                // Before 3 pm a missing high (NaN) still reaches tempFault and is reported,
                // because NaN fails both of its bounds.
                faults.add(tempFault(source + " day high", row, day.getCloudCover(), midnight, midnight + 31 * 3600));
                // Written negated so that a NaN high or low also counts as a fault.
                if (!(day.getCloudCover() >= day.getDewPoint())) {
                    faults.add(source + ": day high below its low");
                }
            }
            // The low is checked at any hour, unlike the high.
            faults.add(tempFault(source + " day low", row, day.getDewPoint(), midnight, midnight + 31 * 3600));
            // weather.gc.ca gives the next day's sunrise too; the night lies between the first sunset and it
            if ("WEATHER_CA".equals(row[0]) && !(data.getForecast().getReadings().get(1).getSunrise() > day.getSunset())) {
                // Only WEATHER_CA's row reaches this check; it reads the second daily reading's
                // sunrise.
                faults.add(source + ": the next sunrise comes before the first day's sunset");
            }
            // Only presence is compared, not counts. A row with no alerts variant (null in column
            // 6) must give none; the rest must give alerts exactly when Synthetic warns at this
            // place and moment.
            int warnings = row[6] == null ? 0 : Synthetic.warnings(place.getLatitude(), place.getLongitude(), now, (String) row[6]);
            int alerts = data.getAlerts() == null ? 0 : data.getAlerts().size();
            if ((warnings > 0) != (alerts > 0)) {
                faults.add(source + ": " + alerts + " alerts where the stand-in warns of " + warnings);
            }
            dispatcher.refreshForecast(place);
            // refreshForecast must expire the very cache the fetch filled, so hasForecast turns
            // true. Together with filled, this reports any case where the three calls do not share
            // one cache.
            if (!filled || !dispatcher.hasForecast(place)) {
                faults.add(source + ": fetch, cache check and refresh use different caches");
            }
        }
        // Drops the nulls tempFault returned for matching values.
        faults.removeIf(Objects::isNull);
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    @Test
    public void answersKeepWhatTheSourceMayLeaveOut() throws Exception {
        // Alert times carry the zone's own offset, or Z for UTC.
        assertEquals(Instant.parse("2026-12-15T09:00:00Z").getEpochSecond(), FlexSource.parseIsoTime("2026-12-15T10:00:00+01:00"));
        // The offset and UTC forms name the same instant, since 10:00 at +01:00 is 09:00 in UTC,
        // so both must give one epoch second.
        assertEquals(Instant.parse("2026-12-15T09:00:00Z").getEpochSecond(), FlexSource.parseIsoTime("2026-12-15T09:00:00Z"));
        // An hour with no gust is still read.
        JSONObject hour = new JSONObject("{dt: 1765789200, weather: [{icon: '01d', description: 'clear sky'}],"
                + " main: {temp: 50, humidity: 80, feels_like: 48}, wind: {speed: 2, deg: 90}, clouds: {all: 0}}");
        // Selects the source and supplies its London place as the parser's place argument.
        Location2 london = use(row("OPEN_WEATHER_MAP"));
        // One hour in, one reading out: the missing gust must not make the parser drop the hour.
        assertEquals(1, OpenWeatherMapProvider.getInstance().parseHourly(new JSONObject().put("list", new JSONArray().put(hour)), london).getReadings().size());
        // An alert with no end time is kept.
        JSONObject alert = new JSONObject("{properties: {headline: 'Wind Advisory', description: 'Gusts to 50 mph.',"
                + " effective: '2026-12-15T10:00:00-05:00', ends: null, severity: 'Moderate', event: 'Wind Advisory'}}");
        // With ends null, the alert must still be kept.
        assertEquals(1, NationalWeatherServiceProvider.getInstance().parseAlerts(new JSONObject().put("features", new JSONArray().put(alert))).size());
        // Aeris' "no condition" icon and its windy rain night icon are read, with the rest.
        use(row("AERIS"));
        // The same ob object is reused; put replaces only its icon, so both calls share the
        // temperature, wind and timestamp.
        JSONObject ob = new JSONObject("{tempF: 50, windSpeedMPH: 10, timestamp: 1765789200}");
        AerisProvider aeris = AerisProvider.getInstance();
        // A no-condition icon must give an empty day summary, not an error.
        assertEquals("", aeris.parseCurrent(new JSONObject().put("response", new JSONObject().put("ob", ob.put("icon", "na.png")))).getDetail().getSummaryDay());
        assertEquals("Partly cloudy", aeris.parseCurrent(new JSONObject().put("response", new JSONObject().put("ob", ob.put("icon", "pcloudyrwn.png")))).getDetail().getSummaryDay());
        // A weather.gov hour keeps its UV index (under getPrecipChance) beside the grid's gust.
        Location2 newYork = use(row("NATIONAL_WEATHER_SERVICE"));
        // Tomorrow at 23:00 in New York, on the hour, keeps the time in the future at any hour
        // now. The hourly entry, the UV entry and the gust's validTime are all built from it, so
        // they name the same hour.
        ZonedDateTime late = ZonedDateTime.now(ZoneId.of("America/New_York")).plusDays(1).withHour(23).truncatedTo(ChronoUnit.HOURS);
        JSONObject nwsHour = new JSONObject().put("isDaytime", false).put("temperature", 40).put("shortForecast", "Clear")
                .put("icon", "https://api.weather.gov/icons/land/night/skc?size=small")
                .put("startTime", late.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")));
        // validTime is the hour's start followed by an ISO one-hour duration.
        JSONObject gust = new JSONObject().put("validTime", nwsHour.getString("startTime") + "/PT1H").put("value", 36);
        // uvData is a JSON string rather than an array, with its own month/day/year and 12-hour
        // time format.
        JSONObject nws = new JSONObject().put("forecastHourly", new JSONArray().put(nwsHour))
                .put("uvData", new JSONArray().put(new JSONObject().put("UV_VALUE", 3)
                        .put("DATE_TIME", late.format(DateTimeFormatter.ofPattern("MMM/dd/yyyy h a", Locale.ENGLISH)))).toString())
                .put("forecastGridData", new JSONObject().put("windGust", new JSONObject().put("values", new JSONArray().put(gust))));
        Reading nwsReading = NwsWeatherParser.getInstance().parseHourly(nws, newYork).getReadings().get(0);
        // The UV value 3 is expected under getPrecipChance, and the gust of 36 is expected to come
        // back as 10 under getUvIndex.
        assertEquals(3, nwsReading.getPrecipChance(), 0);
        assertEquals(10, nwsReading.getUvIndex(), 1e-6);
    }

    @Test
    public void nationalSourcesServeTheirCountryAndFlexSourceElsewhere() {
        TestSupport.startServers();
        // A Berlin row whose source name is filled in for each national source; tempFault reads
        // its coordinates and its variant in column 5.
        Object[] berlin = {null, "DE", 52.52, 13.405, "Europe/Berlin", TWC};
        for (String name : NATIONAL) {
            for (Object[] row : SOURCES) {
                // Inside its own country, each national source must answer under its own provider
                // id.
                if (name.equals(row[0])) {
                    assertEquals(name + " inside", WeatherProvider.valueOf(name), request(use(row)).getProvider());
                }
            }
            berlin[0] = name;
            // Berlin lies outside every listed country, so each national source must hand over to
            // TODAY_WEATHER_FLEX.
            Location2 outside = use(berlin);
            WeatherData data = request(outside);
            assertEquals(name + " outside", WeatherProvider.TODAY_WEATHER_FLEX, data.getProvider());
            long now = System.currentTimeMillis() / 1000;
            // The window reaches an hour back, as the current reading may lag by up to an hour.
            assertNull(tempFault(name + " outside", berlin, data.getSlot().getDetail().getTemperature(), now - 3600, now));
            assertFalse(name + " outside: the fresh cache is FlexSource's", ForecastDispatcher.getInstance().hasForecast(outside));
        }
    }

    @Test
    public void secondRequestIsAnsweredFromCacheUntilRefreshed() {
        TestSupport.startServers();
        // one source of each family: one answer per place, and one request per section
        String[][] sources = {{"METEO_FRANCE", "webservice.meteofrance.com"}, {"ACCUWEATHER", "api.accuweather.com"}};
        // Each pair is a source and the host its requests go to.
        for (String[] source : sources) {
            String name = source[0];
            Location2 place = use(row(name));
            WeatherData first = request(place);
            // The first request is fetched, so it is not flagged as cached.
            assertFalse(name, first.isFromCache());
            // with the server down, a fetch would give the offline fallback: the fresh cache asks nothing
            fail(source[1]);
            // Asked again with the host failing, a network fetch could only fall back; the answer
            // must come from the fresh cache.
            WeatherData cached = request(place);
            // The host is turned back on at once, so the refresh below can fetch.
            StandInServer.fail(source[1], false);
            // isFromCache marks the fallback after a failed fetch, so a fresh-cache answer reports
            // false. Its fetch time, within a second of the first, shows it is the same forecast.
            assertFalse(name + " answered from the cache", cached.isFromCache());
            assertEquals(name, (double) first.getFetchTime(), cached.getFetchTime(), 1000);

            // Expires the cache, so the next request must fetch again and get a later fetch time.
            ForecastDispatcher.getInstance().refreshForecast(place);
            WeatherData fresh = request(place);
            assertFalse(name + " fetched again after refresh", fresh.isFromCache());
            assertTrue(name, fresh.getFetchTime() > first.getFetchTime());
        }
    }

    @Test
    public void serverErrorGivesTheStaleCacheOrNothing() {
        TestSupport.startServers();
        String[][] sources = {{"METEO_FRANCE", "webservice.meteofrance.com"}, {"ACCUWEATHER", "api.accuweather.com"}};
        for (String[] source : sources) {
            Location2 place = use(row(source[0]));
            fail(source[1]);
            // With the host down and nothing cached, the callback receives null.
            assertNull(source[0] + " with no cache", request(place));
            StandInServer.fail(source[1], false);
            // With the host back, a real fetch fills the cache.
            WeatherData good = request(place);
            assertFalse(source[0], good.isFromCache());

            ForecastDispatcher.getInstance().refreshForecast(place);
            fail(source[1]);
            // With the cache expired by the refresh and the host down again, the answer is the
            // expired copy, flagged isFromCache and keeping the earlier fetch time.
            WeatherData stale = request(place);
            assertTrue(source[0] + " stale cache", stale.isFromCache());
            assertEquals(source[0] + " fetched at", (double) good.getFetchTime(), stale.getFetchTime(), 1000);
        }

        // DWD's Open-Meteo model failing, its Bright Sky forecast stands in
        Object[] berlin = row("DWD").clone();
        // The row is cloned so SOURCES stays unchanged; column 5 now names the dwd variant the
        // answer is compared with.
        berlin[5] = "dwd";
        Location2 place = use(berlin);
        // Fails every request to this host, so DWD must answer from its other source.
        fail("api.open-meteo.com");
        WeatherData data = request(place);
        assertNotNull("DWD from Bright Sky", data);
        long now = System.currentTimeMillis() / 1000;
        // A half-hour window back from now, narrower than the other current-temperature checks.
        assertNull(tempFault("DWD from Bright Sky", berlin, data.getSlot().getDetail().getTemperature(), now - 1800, now));
    }

    @Test
    public void currentPlaceMovedDuringItsFetchKeepsItsOwnForecast() {
        TestSupport.startServers();
        // Selects METEO_FRANCE; its Paris row is also the reference for the temperature check.
        Object[] paris = row("METEO_FRANCE");
        use(paris);
        // the current place starts at 0,0 and gets its position while its first fetch runs
        Location2 current = PlaceDatabase.getInstance().createDefaultPlace();
        // Marks the place as French, inside METEO_FRANCE's country.
        current.setCountryCode("FR");
        Answer first = new Answer();
        // The fetch starts at 0,0, and the position is set straight after, while it may still be
        // running.
        ForecastDispatcher.getInstance().fetchForecastDefault(false, current, first);
        current.setLatitude(48.8566);
        current.setLongitude(2.3522);
        // Waits only for the first callback; its data is not used.
        first.await(current);

        // Must answer for Paris, so the fetch made at 0,0 must not have left its forecast stored
        // for the moved place.
        WeatherData data = request(current);
        long now = System.currentTimeMillis() / 1000;
        assertNull(tempFault("current place", paris, data.getSlot().getDetail().getTemperature(), now - 3600, now));
    }

    // ---- helpers ----

    private void fail(String host) {
        // Recorded before failing, so tearDown restores the host even if a later assertion throws.
        failing.add(host);
        StandInServer.fail(host, true);
    }

    private static Object[] row(String source) {
        for (Object[] row : SOURCES) {
            if (source.equals(row[0])) {
                return row;
            }
        }
        // An unknown name throws, instead of handing null to use.
        throw new IllegalArgumentException(source);
    }

    /** Chooses the row's source in the settings and gives its place, saved under its own id. */
    private static Location2 use(Object[] row) {
        // Column 0 must be a WeatherProvider constant name, which is why the Berlin row is filled
        // in before each use.
        WeatherConfig.requireInstance().setProvider(WeatherProvider.valueOf((String) row[0]));
        Location2 place = new Location2();
        // Id and name come from country and coordinates, giving FR_48.8566_2.3522 for OPENMETEO
        // and METEO_FRANCE alike, so rows with the same place share an id.
        place.setPlaceId(row[1] + "_" + row[2] + "_" + row[3]);
        place.setCityName(row[1] + " " + row[2] + "," + row[3]);
        place.setCountryCode((String) row[1]);
        place.setLatitude((Double) row[2]);
        place.setLongitude((Double) row[3]);
        place.setTimeZone((String) row[4]);
        return place;
    }

    /** The forecast as the app's screens ask for it; null when the callback got none. */
    private static WeatherData request(Location2 place) {
        Answer answer = new Answer();
        ForecastDispatcher.getInstance().fetchForecastDefault(false, place, answer);
        return answer.await(place);
    }

    /**
     * Atomics, because onComplete may run on another thread while await polls on the test thread.
     */
    private static final class Answer implements ForecastCallback {
        private final AtomicReference<WeatherData> data = new AtomicReference<>();
        private final AtomicBoolean done = new AtomicBoolean();

        @Override
        public void onStart(Location2 location) {
        }

        @Override
        public void onComplete(Location2 location, WeatherData data) {
            // The data is set before done, so await never sees done without the data.
            this.data.set(data);
            done.set(true);
        }

        WeatherData await(Location2 place) {
            // Allows 30 seconds per request; on a timeout the message names the coordinates.
            assertTrue("no answer for " + place.getLatitude() + "," + place.getLongitude(), TestSupport.waitFor(done::get, 30000));
            return data.get();
        }
    }

    /**
     * Null when the app's temperature (°F) matches, within rounding, the stand-in's temperature
     * at the place at some time between from and to (epoch seconds) in the row's variant; else
     * what differs.
     */
    private static String tempFault(String what, Object[] row, double fahrenheit, long from, long to) {
        // Samples Synthetic every 5 minutes from from to to inclusive and keeps the range; from
        // equal to to gives a single sample.
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (long time = from; time <= to; time += 300) {
            double c = Synthetic.tempC((Double) row[2], (Double) row[3], time, (String) row[5]);
            min = Math.min(min, c);
            max = Math.max(max, c);
        }
        // Converts °F to °C; 50 °F, for example, gives 10 °C.
        double celsius = (fahrenheit - 32) * 5 / 9;
        // 0.6 °C of slack on each side allows for rounding: a range of 10.0..10.4 °C accepts
        // 9.4..11.0 °C. A NaN value fails both bounds.
        if (celsius >= min - 0.6 && celsius <= max + 0.6) {
            return null;
        }
        return String.format(Locale.ROOT, "%s: %.1f °C, the stand-in has %.1f..%.1f °C", what, celsius, min, max);
    }
}
