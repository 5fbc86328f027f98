/*
 * Talks to the National Weather Service and related public endpoints to build one WeatherData from
 * several fetched parts. The fetch* methods build request URLs, getLocationKey returns the points
 * JSON, and fetchSource uses that JSON to assemble a combined hourly document from the hourly
 * forecast, grid data and EPA UV feeds, falling back to the MapClick digital feed. parseWeather
 * then reads the stored parts in a fixed order: daily periods first, then hourly, then current
 * conditions that borrow from the first hourly reading, and alerts last. Some parsing is handed to
 * NwsWeatherParser, NwsWeatherProvider and TwcWeatherProvider.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.ForecastCallback;
import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
import units.TemperatureUnit;
import suntimes.SunCalculator;
import geo.GeoPoint;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Provider that the shared cache layer in AbstractWeatherCache drives through the fetch, parse and
 * flushPending overrides. It also relies on max-temperature state stored per location through
 * storeMaxTemp and getMaxTemp.
 */
public class NationalWeatherServiceProvider extends AbstractWeatherCache {

    /**
     * Single shared provider object, created lazily by getInstance.
     */
    private static NationalWeatherServiceProvider instance;

    /**
     * Creates the provider on the first call and returns that same object on every later call.
     */
    public static NationalWeatherServiceProvider getInstance() {
        if (instance == null) {
            instance = new NationalWeatherServiceProvider();
        }
        return instance;
    }

    /**
     * Maps app language codes to provider language codes; only English is mapped.
     */
    public static HashMap<String, String> languageMap = new HashMap<>();

    static {

        languageMap.put("en", "en");
    }


    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.NATIONAL_WEATHER_SERVICE;
    }

    /**
     * Turns a request into raw text for one segment. The hourly and daily segments get special
     * handling here, and every other segment, or an hourly request whose special paths both fail,
     * goes to the base class fetch with the unchanged URL.
     */
    @Override
    public String fetchSource(String url, String apikey, int segment) {
        // The HOURLY bit (2) builds a combined hourly document. Here apikey holds the points
        // JSON, whose properties name the hourly forecast and grid data endpoints. Any failure
        // falls through to the digital MapClick fallback, and then to the plain super fetch.
        if ((segment & HOURLY) != 0) {

            // Raw response bodies; each stays null if its fetch was never reached.
            String hourlyUrl = null;
            String uvData = null;
            String gridData = null;
            try {
                // A missing forecastHourly or forecastGridData key throws here, which skips
                // straight to the MapClick fallback below.
                JSONObject jsonObject = new JSONObject(apikey);
                JSONObject properties = jsonObject.getJSONObject("properties");
                String urlForecastHourly = properties.getString("forecastHourly");
                Logger.log("urlForecastHourly", "" + urlForecastHourly);
                String urlForecastGridData = properties.getString("forecastGridData");

                // The hourly and grid fetches run one after the other before the optional UV
                // lookup.
                hourlyUrl = WeatherClient.getInstance().fetchText(urlForecastHourly);


                gridData = WeatherClient.getInstance().fetchText(urlForecastGridData);
                // The UV lookup is optional: any failure in the city/state lookup or the EPA
                // request is swallowed, and the hourly document is built without uvData.
                try {
                    JSONObject relativeLocation = properties.getJSONObject("relativeLocation");
                    JSONObject location = relativeLocation.getJSONObject("properties");
                    String city = location.getString("city");
                    String state = location.getString("state");
                    String basestring = String.format(Locale.ENGLISH,
                            "https://data.epa.gov/efservice/getEnvirofactsUVHOURLY/CITY/%s/STATE/%s/JSON", city, state);

                    uvData = WeatherClient.getInstance().fetchText(basestring);

                } catch (Exception e) {
                }

                // The combined document is built only when the hourly body is non-empty; an empty
                // body falls through to the MapClick fallback.
                if (!TextUtils.isEmpty(hourlyUrl)) {
                    jsonObject = new JSONObject(hourlyUrl);
                    JSONArray periods = jsonObject.getJSONObject("properties")
                            .getJSONArray("periods");
                    // The combined object holds only the periods array under forecastHourly, the
                    // raw UV text under uvData, and the grid properties under forecastGridData;
                    // parseHourlyForecast recognises it by the forecastHourly key.
                    jsonObject = new JSONObject();
                    jsonObject.put("forecastHourly", periods);
                    if (!TextUtils.isEmpty(uvData)) {
                        jsonObject.put("uvData", uvData);
                    }
                    if (!TextUtils.isEmpty(gridData)) {
                        try {
                            JSONObject properties1 = new JSONObject(gridData).getJSONObject("properties");
                            jsonObject.put("forecastGridData", properties1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Returned string replaces the normal hourly response, so the base fetch is
                    // never called on this path.
                    return jsonObject.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback path, reached when the points JSON could not be used or the hourly body was
            // empty.
            try {
                // Takes the text after the last '='. With the URL built by fetchHourly, which ends
                // in geocode=lat,lon, this yields "lat,lon", and the split gives latitude at index
                // 0 and longitude at index 1.
                String suffix = url.substring(url.lastIndexOf("=") + 1);
                String basestring = suffix;
                String [] latLon = basestring.split(",");
                basestring = String.format(Locale.ENGLISH,
                        "https://forecast.weather.gov/MapClick.php?lat=%s&lon=%s&FcstType=digitalJSON"
                        , latLon[0], latLon[1]);
                String oHourly = null;
                Logger.log("hourlyUrl", "" + basestring);
                // Uses the base fetch, so whatever caching and request handling it applies also
                // covers the MapClick request.
                oHourly = super.fetchSource(basestring, apikey, segment);

                // The fallback body counts as real data only if some entry other than location and
                // the two period lists is an object whose first iconLink element is present and
                // not the text "null".
                boolean isEmpty = true;
                if (!TextUtils.isEmpty(oHourly)) {
                    try {
                        JSONObject jsonObject = new JSONObject(oHourly);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // location, PeriodNumberList and PeriodNameList hold metadata, not
                            // period objects, so they are never checked for icons.
                            if (!"location".equals(key) &&
                                    !"PeriodNumberList".equals(key) &&
                                    !"PeriodNameList".equals(key)) {
                                Object oIcons = jsonObject.get(key);
                                if (oIcons instanceof JSONObject) {
                                    JSONObject jIcons = ((JSONObject) oIcons);
                                    JSONArray jIconSet = jIcons.getJSONArray("iconLink");
                                    if (jIconSet.length() != 0
                                            && !jIconSet.isNull(0)
                                            && !"null".equals(jIconSet.getString(0))) {
                                        isEmpty = false;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.log("isEmptyData", "" + isEmpty);
                // An empty fallback is discarded, and control drops to the base fetch with the
                // original URL.
                if (!isEmpty) {
                    return oHourly;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if ((segment & DAILY) != 0) {
            // The DAILY bit (4) fetches nothing and returns the marker "EXIST". When
            // parseWeather finds that marker under key "1", it reads the current observation from
            // key "4" instead.
            return "EXIST";
        }
        // Default route for all other segments and for hourly requests where both special paths
        // gave nothing.
        return super.fetchSource(url, apikey, segment);
    }


    /**
     * Builds the current-conditions slot from the currentobservation object of the MapClick JSON.
     * When the first hourly reading is present and the observation lacks an icon or summary, has
     * summary "NA", or differs from it by more than 2 degrees, many fields are copied from that
     * hourly reading instead. Returns null on any exception.
     */
    public Slot parseCurrentConditions(Object source, Section hourlyForecast, Location2 location) {
        try {
            JSONObject jsonObject = ((JSONObject) source).getJSONObject("currentobservation");
            Slot conditions = new Slot();
            Reading reading = new Reading();
            // The reading is stamped with the current time in epoch seconds, not with the
            // observation time, using the location's resolved time zone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            reading.setTimestamp(cal.getTimeInMillis() / 1000);
            reading.setTemperature(optDouble(jsonObject, "Temp"));
            reading.setPressure(optDouble(jsonObject, "Dewp"));
            reading.setHumidity(optDouble(jsonObject, "Winds") * 0.44704);
            reading.setVisibility(optDouble(jsonObject, "Windd"));
            reading.setSnowfall(optDouble(jsonObject, "Visibility"));
            reading.setFogChance(optDouble(jsonObject, "Altimeter"));
            // getString throws if Weather is absent, which makes the whole method return null.
            String summary = jsonObject.getString("Weather");
            if(!TextUtils.isEmpty(summary))
            {
                summary = summary.trim();
            }
            reading.setSummaryDay(summary);
            // Weatherimage normally names an image file; when it is empty or "null", smoke or haze
            // summaries still get an icon.
            String icon = jsonObject.getString("Weatherimage");
            if (TextUtils.isEmpty(icon)
                    || "null".equalsIgnoreCase(icon)) {
                // Both "smoke" and "haze" summaries map to the smoke icon, using the night variant
                // "nsmoke" when the timestamp is after the sunset computed for this location and
                // day.
                if (!TextUtils.isEmpty(reading.getSummaryDay())) {
                    final String testSummary = "smoke";
                    if (testSummary.equalsIgnoreCase(reading.getSummaryDay())
                            || "haze".equalsIgnoreCase(reading.getSummaryDay())) {
                        long timeStamp = reading.getTimestamp();
                        GeoPoint point = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        SunCalculator cl = new SunCalculator(point, TimeZone.getTimeZone(location.resolveTimeZone()));
                        Calendar sunSet = cl.getSunset(cal);
                        boolean isNight = timeStamp > sunSet.getTimeInMillis();
                        icon = testSummary;
                        final String icon_code = "n" + testSummary;
                        if (isNight) {
                            icon = icon_code;
                        }
                    }
                }
            } else {
                // Drops the file extension and cleans the name, so a value like "tsra40.png"
                // becomes "tsra40" and then "tsra".
                if (!TextUtils.isEmpty(icon)) {
                    if (icon.contains(".")) {
                        int dot = icon.indexOf(".");
                        icon = icon.substring(0, dot);
                        icon = sanitizeIconName(icon);
                    }
                }
            }
            // Known names are swapped for the app's compact codes; unknown names are logged and
            // kept as they are.
            if (WeatherIconTables.compactCodes.containsKey(icon)) {
                icon = WeatherIconTables. compactCodes.get(icon);
            } else {
                Logger.log("Icon", "" + icon);
            }
            Reading today = null;
            cal.setTimeInMillis(reading.getTimestamp());
            int saveDayOfMonth = cal.get(Calendar.HOUR_OF_DAY);
            // The first hourly reading serves as the fallback source below, and the loop copies
            // precipitation chance from the first hourly reading whose hour field matches the
            // current one.
            if (hourlyForecast != null && !hourlyForecast.getReadings().isEmpty()) {
                today = hourlyForecast.getReadings().get(0);
                for (Reading readingDaily : hourlyForecast.getReadings()) {
                    cal.setTimeInMillis(readingDaily.getTimestamp());
                    int dayOfMonthNow = cal.get(Calendar.HOUR_OF_DAY);
                    if (saveDayOfMonth == dayOfMonthNow) {
                        reading.setPrecipChance(readingDaily.getPrecipChance());
                        Logger.log("getUVindex", "" + readingDaily.getPrecipChance());
                        break;
                    }
                }
            }
            // Fallback test: hourly data exists and the observation's icon or summary is unusable
            // or its temperature fails isTempMismatch, or the observed temperature is NaN.
            if (today != null
                    && (TextUtils.isEmpty(icon)
                    || "null".equalsIgnoreCase(icon)
                    || TextUtils.isEmpty(reading.getSummaryDay())
                    || "NA".equalsIgnoreCase(reading.getSummaryDay())
                    || isTempMismatch(reading.getTemperature(), today.getTemperature()))
                    || Double.isNaN(reading.getTemperature())
                    ) {
                reading.setHumidity(today.getHumidity());
                reading.setWindBearing(today.getWindBearing());
                reading.setVisibility(today.getVisibility());
                reading.setRainfall(today.getRainfallRounded());
                reading.setHeatIndex(today.getHeatIndex());
                reading.setTemperature(today.getTemperature());
                reading.setWindChill(today.getWindChill());
                reading.setSummaryDay(today.getSummaryDay());
                reading.setIconCode(today.getIconCode());
                reading.setPressure(today.getPressure());
            } else {
                reading.setIconCode(icon);
                // Relh is a percentage scaled to a fraction, so 65 becomes 0.65, which is then
                // passed with the temperature to WeatherMath.heatIndex.
                double relh = optDouble(jsonObject, "Relh");
                double cloudcover = relh / 100.00;
                reading.setHeatIndex(cloudcover);
                reading.setWindChill(WeatherMath.heatIndex(reading.getTemperature(), reading.getHeatIndex()));
            }

            // Last chance to fill humidity: it is copied only when the first hourly reading has a
            // number.
            if (Double.isNaN(reading.getHumidity())) {
                if (today != null && !Double.isNaN(today.getHumidity())) {
                    reading.setHumidity(today.getHumidity());
                }
            }
            conditions.setDetail(reading);
            return conditions;
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null; current conditions come from parseCurrentConditions, which parseWeather calls
     * with the hourly section.
     */
    @Override
    public Slot parseCurrent(Object source, Location2 location) {
        return null;
    }

    /**
     * Selects the hourly parser from the shape of the stored document and returns null on any
     * exception.
     */
    public Section parseHourlyForecast(Object source, Forecast current, Location2 location, int segment) {
        try {
            JSONObject jsonObject = (JSONObject) source;
            // forecastHourly marks the combined document that fetchSource builds from the points
            // JSON.
            if (jsonObject.has("forecastHourly")) {
                return NwsWeatherParser.getInstance().parseHourly(jsonObject, location);
            } else if (!jsonObject.isNull("vt1hourlyforecast")) {
                jsonObject = jsonObject.getJSONObject("vt1hourlyforecast");
                return TwcWeatherProvider.getInstance().parseHourlyForecast(jsonObject);
            } else {
                // Anything else, such as the MapClick digital fallback, goes to NwsWeatherProvider
                // together with the daily forecast.
                return NwsWeatherProvider.getInstance().parseHourlyForecast(location, jsonObject, current);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Turns the MapClick time/data arrays into daily readings, pairing a day period with the night
     * period after it. For example, periods "Today" and "Tonight" at indices 0 and 1 form one
     * reading: the temperature and text of index 0, the second temperature and text from index 1.
     * The loop then moves past both. Returns null if any required array is missing.
     */
    @Override
    public Forecast parseDaily(Object source, Location2 location) {
        try {
            Forecast current = new Forecast();
            ArrayList<Reading> readings = new ArrayList<>();
            // Unit setting decides below whether period temperatures are converted.
            TemperatureUnit temperatureUnit = WeatherConfig.requireInstance().getDataCallback();
            JSONObject time = ((JSONObject) source).getJSONObject("time");
            JSONObject data = ((JSONObject) source).getJSONObject("data");
            JSONArray startPeriodName = time.getJSONArray("startPeriodName");
            JSONArray startValidTime = time.getJSONArray("startValidTime");
            JSONArray temperature = data.getJSONArray("temperature");
            JSONArray pop = data.getJSONArray("pop");
            JSONArray iconLink = data.getJSONArray("iconLink");
            JSONArray text = data.getJSONArray("text");
            JSONArray weather = data.getJSONArray("weather");
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            // Index i can advance by two in one pass, so the loop may consume two periods per
            // reading.
            for (int i = 0; i < temperature.length(); i++) {
                try {
                    long timeStamp = parseTimestamp(location,startValidTime.getString(i));
                    String timeofDay = startPeriodName.getString(i).toLowerCase();
                    final String NIGHT = "night";
                    Reading reading = new Reading();
                    reading.setTimestamp(timeStamp);
                    cal.setTimeInMillis(reading.getTimestamp());
                    // When the list starts with a night period, there is no day high in this
                    // response, so the day temperature comes from the value saved by an earlier
                    // call to storeMaxTemp.
                    boolean isDayToniteApp = i == 0 && timeofDay.contains(NIGHT);
                    double temp = Double.NaN;
                    double dewpt = Double.NaN;
                    double rain = Double.NaN;
                    String icond = "";
                    String summaryDay = "";
                    String windPrevailing = "";
                    String winddir = "";

                    // Night-first case: index 0 supplies the second temperature, rain chance, icon
                    // and text. i is not advanced, so index 1 starts the next pair.
                    if (isDayToniteApp) {
                        temp = getMaxTemp(location,reading.getTimestamp());
                        dewpt = temperature.getDouble(0);
                        if (!pop.isNull(0)) {
                            rain = pop.getDouble(0);
                        }
                        icond = iconLink.getString(0);
                        windPrevailing = text.getString(0);
                        winddir = weather.getString(0);
                    } else {
                        // When the first entry is a day period, its temperature and time are
                        // stored for this location so that a later response starting at night can
                        // still show that day's high.
                        temp = temperature.getDouble(i);
                        if (i == 0) {
                            storeMaxTemp(location,(float) temp);
                            storeMaxTempTime(location,reading.getTimestamp());
                        }
                        if (!pop.isNull(i)) {
                            rain = pop.getDouble(i);
                        }
                        icond = iconLink.getString(i);
                        summaryDay = text.getString(i);
                        winddir = weather.getString(i);
                        // The next period, normally the night, supplies the second temperature and
                        // wind text. Its rain chance is used only when the day's is NaN; a NaN
                        // comparison is false, so that chance stays NaN.
                        if (i + 1 < temperature.length()) {
                            dewpt = temperature.getDouble(i + 1);
                            windPrevailing = text.getString(i + 1);
                            if (Double.isNaN(rain)) {
                                if (!pop.isNull(i + 1)
                                        && pop.getDouble(i + 1) > rain) {
                                    rain = pop.getDouble(i + 1);
                                }
                            }
                        }
                        // the following period belongs to this reading, so skip it
                        i++;
                    }
                    if ((TextUtils.isEmpty(icond)
                            || "null".equals(icond))
                            && (!TextUtils.isEmpty(winddir)
                            && "smoke".equalsIgnoreCase(winddir))) {
                        icond = "smoke";
                    }
                    // Reduces the icon link to a bare name. For a link ending in "/sct.png", the
                    // text between the last '/' and the last '.' is "sct".
                    int fileBeginIndex = 0;
                    int fileEndIndex = 0;
                    final String COMMA = "/";
                    // Dual images carry the name as a query value, so the text between the first
                    // '=' and the first '&' is taken; "DualImage.php?i=nra&j=ra" gives "nra".
                    if (icond.contains("DualImage")) {
                        fileBeginIndex = icond.indexOf("=");
                        fileEndIndex = icond.indexOf("&");
                        icond = icond.substring(fileBeginIndex + 1, fileEndIndex);
                        icond = sanitizeIconName(icond);
                    } else {
                        fileBeginIndex = icond.lastIndexOf(COMMA);
                        fileEndIndex = icond.lastIndexOf(".");
                        icond = icond.substring(fileBeginIndex + 1, fileEndIndex);
                        icond = sanitizeIconName(icond);
                    }
                    // Period temperatures are converted with celsiusToFahrenheit unless the
                    // configured unit is TEMP_F.
                    if (temperatureUnit == TemperatureUnit.TEMP_F) {
                        reading.setCloudCover(temp);
                        reading.setDewPoint(dewpt);
                    } else {
                        reading.setCloudCover(WeatherMath.celsiusToFahrenheit(temp));
                        reading.setDewPoint(WeatherMath.celsiusToFahrenheit(dewpt));
                    }
                    reading.setRainfall(rain);
                    if(WeatherIconTables.compactCodes.containsKey(icond))
                    {
                        icond = WeatherIconTables. compactCodes.get(icond);
                    }
                    reading.setIconCode(icond);
                    reading.setSummaryDay(summaryDay);
                    reading.setWindDirection(windPrevailing);
                    // Sunrise and sunset for the period's day are computed locally from the
                    // location's coordinates and time zone and stored as epoch seconds.
                    GeoPoint yosemite = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    SunCalculator edit = new SunCalculator(yosemite, TimeZone.getTimeZone(location.resolveTimeZone()));
                    Calendar sunrize = edit.getSunrise(cal);
                    Calendar sunset = edit.getSunset(cal);
                    long sunrizeMillis = sunrize.getTimeInMillis()/1000;
                    long sunsetMillis = sunset.getTimeInMillis()/1000;
                    reading.setSunrise(sunrizeMillis);
                    
                    reading.setSunset(sunsetMillis);
                    readings.add(reading);
                }catch (Exception e)
                {
                    // A failing period is skipped and the remaining periods are still parsed.
                    continue;
                }
            }
            
            current.setReadings(readings);
            return current;
        } catch (Exception e) {
            
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Parses a local "yyyy-MM-dd'T'HH:mm:ss" time in the location's time zone and returns epoch
     * seconds, or 0 when the text does not parse.
     */
    public long parseTimestamp(Location2 location, String string)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            string = string.trim();
            sdf.setTimeZone(TimeZone.getTimeZone(location.resolveTimeZone()));
            return sdf.parse(string).getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null; hourly parsing goes through parseHourlyForecast.
     */
    @Override
    public Section parseHourly(Object source, Location2 location) {
        return null;
    }

    /**
     * Builds alerts from the features array of the active-alerts response. Returns null when the
     * array is empty or on any parse error, so callers must handle null as well as a list.
     */
    @Override
    public ArrayList<Alert> parseAlerts(Object source) {
        JSONArray featuresResponse = null;
        try {
            featuresResponse = ((JSONObject) source).getJSONArray("features");
            if (featuresResponse.length() > 0) {
                ArrayList<Alert> alerts = new ArrayList<>();
                for (int i = 0; i < featuresResponse.length(); i++) {
                    JSONObject alert_child = featuresResponse.getJSONObject(i)
                            .getJSONObject("properties");
                    Alert alert = new Alert();
                    alert.setAlertId(alert_child.getString("headline"));
                    alert.setArea(alert_child.getString("description"));
                    String start = alert_child.getString("effective");
                    String end = alert_child.getString("ends");
                    String severity = alert_child.getString("severity");
                    String eventType = alert_child.getString("event");
                    // parseIsoTime gives seconds, multiplied here into milliseconds; a result of 0
                    // is treated as unparseable.
                    long startTime = FlexSource.parseIsoTime(start) * 1000;
                    long endTime = FlexSource.parseIsoTime(end) * 1000;
                    // Alerts whose end time has already passed are dropped; an unparseable end
                    // never drops an alert.
                    if (endTime != 0 && endTime < System.currentTimeMillis()) {
                        continue;
                    }
                    // When a time cannot be parsed, the raw text is kept in the title (start) or
                    // description (end) fields instead.
                    if (startTime != 0) {
                        alert.setStartTime(startTime);
                    } else {
                        alert.setTitle(start);
                    }
                    if (endTime != 0) {
                        alert.setEndTime(endTime);
                    } else {
                        alert.setDescription(end);
                    }
                    // Any severity other than extreme, severe or moderate becomes ADVISORY, and
                    // those three leave severity unset here. With no severity, an event name
                    // containing "Advisory", "advisory" or "Air" marks it ADVISORY.
                    if (!TextUtils.isEmpty(severity)) {
                        if ("extreme".equalsIgnoreCase(severity) ||
                                "severe".equalsIgnoreCase(severity) ||
                                "moderate".equalsIgnoreCase(severity)) {

                        } else {
                            alert.setSeverity(Alert.Severity.ADVISORY);
                        }
                    } else if (!TextUtils.isEmpty(eventType)) {
                        if (eventType.contains("Advisory")
                                || eventType.contains("advisory")
                                || eventType.contains("Air")) {
                            alert.setSeverity(Alert.Severity.ADVISORY);
                        }
                    }
                    alerts.add(alert);
                }
                return alerts;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Decodes the stored per-segment JSON, in which each segment's raw text is keyed by its
     * constant, into WeatherData. Daily runs first because the hourly parser takes the daily
     * forecast, and hourly runs before current because current conditions fall back to the first
     * hourly reading. Returns null when a segment requested in the mask yields nothing, or on any
     * top-level exception.
     */
    @Override
    public WeatherData parseWeather(Location2 location, int segment, String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                WeatherData weatherData = new WeatherData();
                Forecast current = null;
                // The DAILY fetch only returns "EXIST", so the MapClick body stored under the
                // current key is what feeds the daily parser.
                if (jsonObject.has(String.valueOf(CURRENT))) {
                    String currentString = jsonObject.getString(String.valueOf(CURRENT));
                    if ("EXIST".equals(currentString) && jsonObject.has(String.valueOf(DAILY))) {
                        currentString = jsonObject.getString(String.valueOf(DAILY));
                    }
                    Object currentObject = new JSONObject(currentString);
                    current = parseDaily(currentObject, location);
                    weatherData.setForecast(current);
                }
                // An empty daily result fails the call only when DAILY was requested.
                if (weatherData.getForecast() == null
                        || weatherData.getForecast().getReadings() == null
                        || weatherData.getForecast().getReadings().isEmpty()) {
                    if ((segment & DAILY) != 0) {
                        return null;
                    }
                }
                Section defaultSection = null;
                // The daily forecast, which may be null, goes to the hourly parser.
                if (jsonObject.has(String.valueOf(HOURLY))) {
                    final String hourlyString = jsonObject.getString(String.valueOf(HOURLY));
                    defaultSection = parseHourlyForecast(new JSONObject(hourlyString),
                            current, location, segment);
                    weatherData.setSection(defaultSection);
                }
                // A missing hourly section fails the call only when HOURLY was requested.
                if (weatherData.getSection() == null) {
                    if ((segment & HOURLY) != 0) {
                        return null;
                    }
                }
                Slot defaultSlot = null;
                // The same MapClick body is parsed again, this time for its currentobservation
                // object.
                if (jsonObject.has(String.valueOf(CURRENT))) {
                    String currentString = jsonObject.getString(String.valueOf(CURRENT));
                    if ("EXIST".equals(currentString)) {
                        if (jsonObject.has(String.valueOf(DAILY))) {
                            currentString = jsonObject.getString(String.valueOf(DAILY));
                        }
                    }
                    Object currentObject = new JSONObject(currentString);
                    defaultSlot = parseCurrentConditions(currentObject, defaultSection, location);
                    weatherData.setSlot(defaultSlot);
                }
                // A missing current slot fails the call only when CURRENT was requested.
                if (weatherData.getSlot() == null) {
                    if ((segment & CURRENT) != 0) {
                        return null;
                    }
                }
                // Alert failures are ignored, so a bad alerts body never discards the other
                // segments.
                try {
                    if (jsonObject.has(String.valueOf(ALERTS))) {
                        String alertString = jsonObject.getString(String.valueOf(ALERTS));
                        jsonObject = new JSONObject(alertString);
                        ArrayList<Alert> alerts = parseAlerts(jsonObject);
                        weatherData.setAlerts(alerts);
                    }
                } catch (Exception e) {

                }
                weatherData.setProvider(getProvider());
                return weatherData;
            } catch (Exception e) {
                
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Hands each callback waiting on this location and segment to FlexSource as a new request,
     * then drops the waiting list. On any exception, completePending is called with null for the
     * same location and segment.
     */
    @Override
    public void flushPending(Location2 location, int segment) {
        try {
            final String key = cacheKeyFor(location, segment);

            final ArrayList<ForecastCallback> callbacks = pendingCallbacks.get(key);
            if (callbacks != null && !callbacks.isEmpty()) {
                // The loop runs over a snapshot, so changes to the shared list while requests are
                // made do not disturb iteration.
                ArrayList<ForecastCallback> copy = new ArrayList<>(callbacks);
                for (ForecastCallback callback1 : copy) {
                    FlexSource.getInstance().requestWeather(true, location, callback1);
                }
                callbacks.clear();
            }
            // The key is removed even when the list was missing or empty.
            pendingCallbacks.remove(key);
        } catch (Exception e) {
            completePending(null, location, segment);
            e.printStackTrace();
        }
    }
    /**
     * Both temperatures go through roundTemperature before comparing. A gap above 2 counts as a
     * mismatch, so 70 against 73 does and 70 against 72 does not.
     */
    private boolean isTempMismatch(double realFeel, double realFeel1) {

        realFeel = WeatherMath.roundTemperature(realFeel);
        realFeel1 = WeatherMath.roundTemperature(realFeel1);
        double diff = realFeel > realFeel1 ? realFeel - realFeel1 : realFeel1 - realFeel;
        boolean wrongCurrentTemp = Math.abs(diff) > 2;
        if (wrongCurrentTemp) {
            Logger.log("isWrongCurrentTemp", "" + diff + ":" + realFeel + ":" + realFeel1);
        }
        return wrongCurrentTemp;
    }
    /**
     * Reduces an icon file name to letters only, so "tsra40" becomes "tsra". Any name containing
     * "wind" becomes "wind", and an exception yields an empty name.
     */
    private String sanitizeIconName(String icond) {
        try {

            if (icond.contains("wind")) {
                icond = "wind";
            } else {
                icond = icond.replaceAll("[^A-Za-z]", "");
            }
        } catch (Exception e) {
            icond = "";
        }
        return icond;
    }
    /**
     * Returns the active-alerts URL for the location's point; no request is made here.
     */
    @Override
    public String fetchAlerts(Location2 location, String locationKey) {
        final String alertEndPoint = String.format(Locale.ENGLISH,
                "https://api.weather.gov/alerts/active?point=%s,%s", location.getLatitude(), location.getLongitude());
        Logger.log("getAlertURL", "" + alertEndPoint);
        return alertEndPoint;
    }
    /**
     * Returns the MapClick JSON URL for the current observation; unit is 1 when the configured
     * unit is TEMP_C and 0 otherwise.
     */
    @Override
    public String fetchCurrent(Location2 location, String locationKey) {
        boolean isMetric = WeatherConfig.requireInstance()
                .getDataCallback() == TemperatureUnit.TEMP_C;
        final String urlConditionDaily = String.format(Locale.ENGLISH,
                "https://forecast.weather.gov/MapClick.php?lat=%s&lon=%s&FcstType=json&unit=%s"
                , location.getLatitude(), location.getLongitude(), (isMetric ? 1 : 0));
        Logger.log("urlConditionDaily", "" + urlConditionDaily);
        return urlConditionDaily;
    }
    /**
     * Builds the same MapClick URL as fetchCurrent; fetchSource answers DAILY with "EXIST" instead
     * of requesting it.
     */
    @Override
    public String fetchDaily(Location2 location, String locationKey) {
        boolean isMetric = WeatherConfig.requireInstance()
                .getDataCallback() == TemperatureUnit.TEMP_C;
        return String.format(Locale.ENGLISH,
                "https://forecast.weather.gov/MapClick.php?lat=%s&lon=%s&FcstType=json&unit=%s"
                , location.getLatitude(), location.getLongitude(), (isMetric ? 1 : 0));
    }
    /**
     * Uses TwcWeatherProvider's key and unit code. The geocode at the end is what fetchSource's
     * fallback splits into latitude and longitude.
     */
    @Override
    public String fetchHourly(Location2 location, String locationKey) {
        return String.format(Locale.ENGLISH,
                "https://api.weather.com/v2/turbo/vt1hourlyforecast?apiKey=%s&format=json&units=%s&language=en&geocode=%s,%s",
                TwcWeatherProvider.getInstance().getApiKey(),
                TwcWeatherProvider.getInstance().getUnitCode(),
                location.getLatitude(), location.getLongitude());
    }
    /**
     * Makes a network request and returns the raw points JSON body, not a short key; fetchSource
     * later reads its properties for the hourly, grid and city/state lookups.
     */
    @Override
    public String getLocationKey(Location2 location) {
        String nwsPoints = String.format(Locale.ENGLISH,
                "https://api.weather.gov/points/%s,%s"
                , location.getLatitude(), location.getLongitude());
        String response = WeatherClient.getInstance().fetchText(nwsPoints);
        return response;
    }
}
