package weather.provider;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.StringIds;
import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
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
 * BomWeatherProvider builds request URLs for and parses weather reports from the BOM weather API.
 */
public class BomWeatherProvider extends AbstractWeatherCache {
    private static BomWeatherProvider instance = null;
    /**
     * The lazy singleton has no synchronisation, so the first calls from several threads can each
     * create an instance.
     */
    public static BomWeatherProvider getInstance() {
        if (instance == null) {
            instance = new BomWeatherProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.BOM;
    }

    /**
     * Parses an ISO-8601 UTC instant and returns whole seconds since the epoch. It returns 0 when
     * the text does not match the pattern.
     */
    public long parseSeconds(String dt) {
        long dateInSeconds = 0L;
        long out = 0l;
        String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"; // 2020-03-14T19:00:00Z

        // A new formatter is created on every call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // The literal 'Z' in the pattern is not read as a zone, so UTC must be set explicitly.
            // Without it the device's zone would shift the result.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            out = sdf.parse(dt).getTime();
            // Integer division truncates, so "2020-03-14T19:00:00Z" gives 1584212400.
            dateInSeconds = (long) (out / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInSeconds;
    }

    // 2007-12-15T00:39:00.000Z
    public long parseMillis(String dt)  {
        long out = 0l;
        // Millisecond suffixes are only accepted as exactly ".000Z". For example,
        // "2007-12-15T00:39:00.000Z" becomes "2007-12-15T00:39:00Z", while ".500Z" stays and fails
        // to parse.
        if(dt.contains(".000Z")) {
            dt = dt.replace(".000Z", "Z");
        }
        String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'"; // 2020-03-14T19:00:00Z

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A parse failure is swallowed silently, so the caller gets 0 (the epoch) and cannot
            // tell it apart from a real value.
            out = sdf.parse(dt).getTime();
        } catch (ParseException e) {
        }
        return out;
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object jsonObj) {
        ArrayList<Alert> alerts = null;
        JSONObject rootObject  = null;
        try {
            rootObject = (JSONObject) jsonObj;
            if (rootObject.has("vt1alerts") && !rootObject.isNull("vt1alerts")) {
                JSONObject metadata = rootObject.getJSONObject("vt1alerts");
                // Alerts are only read from a "vt1alerts" object. A missing or null key returns
                // null, not an empty list.
                alerts = FlexSource.parseAlerts(metadata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alerts;
    }

    /**
     * extract current conditions from JSON object
     * @param jsonObj json object containing current observations
     * @param loc location associated with the latest forecast
     * @return object containing a slot and reading, or null on failure
     */
    @Override
    public Slot parseCurrent(Object jsonObj, Location2 loc) {
        Slot slot = null;
        JSONObject json;
        // A null input returns null without throwing.
        if (jsonObj != null) {
            try {
                json  = (JSONObject) jsonObj;

                slot = new Slot();
                Reading r = new Reading();
                // The zone only affects the calendar. The timestamp is the current wall-clock time
                // in epoch seconds, not the observation time from the payload.
                TimeZone tz = TimeZone.getTimeZone(loc.resolveTimeZone());
                Calendar cal = Calendar.getInstance(tz);
                long today = cal.getTimeInMillis() / 1000;

                double t, fl;
                double ws;
                double hm;
                double pr;
                String condition;

                t = optDouble(json.getJSONObject("data"), "temp");
                t = WeatherMath.celsiusToFahrenheit(t);
                fl = optDouble(json.getJSONObject("data"), "temp_feels_like");
                fl = WeatherMath.celsiusToFahrenheit(fl);
                hm = optDouble(json.getJSONObject("data"), "humidity");
                // The API gives humidity as a percentage, which is stored as a fraction, so 65
                // becomes 0.65.
                hm = hm / 100d;
                pr = WeatherMath.dewPoint(t, hm);

                JSONObject windSection = json.getJSONObject("data").getJSONObject("wind");
                // km/h to m/s
                ws = optDouble(windSection, "speed_kilometre");
                // For example, 36 km/h / 3.6 gives 10 m/s.
                ws /= 3.6;
                condition = windSection.getString("direction");

                r.setTemperature(t);
                r.setPressure(pr);
                r.setWindChill(fl);
                r.setFogChance(Double.NaN);
                r.setSnowfall(Double.NaN);
                r.setRelativeHumidity(hm);
                r.setHumidity(ws);
                r.setDescription(condition);
                r.setTimestamp(today);
                r.setPrecipChance(Double.NaN);
                slot.setDetail(r);
            } catch(Exception e) {
                e.printStackTrace();
                // Any missing key in "data" or "wind" discards the whole slot.
                return null;
            }
        }

        return slot;

    }

    public static HashMap<String, String> supportedLanguages = new HashMap<>();
    static {
        supportedLanguages.put("en", "en");
    }
    /**
     * Extract the per-date reports (temperature range, rain, sunrise and sunset) from a JSON Object
     * @param jsonObj contains the "data" array of the forecast
     * @param loc location associated with the forecast
     * @return an object containing the readings, or null on failure
     */
    @Override
    public Forecast parseDaily(Object jsonObj, Location2 loc) {
        Forecast f = null;
        JSONObject rootObject;
        JSONArray daily;
        try {
            rootObject = (JSONObject) jsonObj;

            daily = rootObject.getJSONArray("data");
            f = new Forecast();
            Context ctx = WeatherConfig.requireInstance().getContext();

            ArrayList<Reading> dayReports = new ArrayList<Reading>();
            long sunrise = 0l;
            long sunset = 0l;
            TimeZone tz = TimeZone.getTimeZone(loc.resolveTimeZone());
            Calendar cal = Calendar.getInstance(tz);
            // The coordinates are passed as strings because GeoPoint is built from text here.
            GeoPoint geoPoint = new GeoPoint(String.valueOf(loc.getLatitude()),
            String.valueOf(loc.getLongitude()));
            for (int i=0; i < daily.length(); i++) {

                JSONObject itmRoot = daily.getJSONObject(i);
                Reading p = new Reading();
                double maxTemp;
                double minTemp;
                double cd;
                String icon;
                String iconName;
                String detail = null;
                long dt = 0l;

                maxTemp = optDouble(itmRoot, "temp_max");
                maxTemp = WeatherMath.celsiusToFahrenheit(maxTemp);
                minTemp = optDouble(itmRoot, "temp_min");
                minTemp = WeatherMath.celsiusToFahrenheit(minTemp);
                // "rain" and "rain.amount" are required; if either is absent, getJSONObject throws
                // and the whole forecast is null. "snow" is optional and leaves NaN when absent.
                cd = optDouble(itmRoot.getJSONObject("rain"), "chance");
                double max = optDouble(itmRoot.getJSONObject("rain").getJSONObject("amount"), "max");
                double min = Double.NaN;
                if(itmRoot.has("snow")) {
                    min = optDouble(itmRoot.getJSONObject("snow").getJSONObject("amount"), "max");
                }

                icon = itmRoot.getString("icon_descriptor");

                // An icon descriptor that is not in the map is kept as the raw API string and not
                // converted to an icon name.
                if(WeatherIconTables.snakeCaseNames.containsKey(icon)) {
                    icon = WeatherIconTables.snakeCaseNames.get(icon);

                    iconName = toIconName(icon, false);
                    icon = iconName;
                }
                // The day's date sets the calendar so that sunrise and sunset are computed for
                // that day in the location's zone.
                dt = parseSeconds(itmRoot.getString("date"));
                cal.setTimeInMillis(dt * 1000l);
                SunCalculator sc = new SunCalculator(geoPoint, TimeZone.getTimeZone(loc.resolveTimeZone()));
                sunrise = sc.getSunrise(cal).getTimeInMillis();
                sunset = sc.getSunset(cal).getTimeInMillis();
                p.setCloudCover(maxTemp);
                p.setDewPoint(minTemp);
                p.setIconCode(icon);
                p.setRainfall(cd);
                // Sunrise and sunset are stored in seconds, to match the timestamp.
                p.setSunrise(sunrise / 1000l);
                p.setSunset(sunset / 1000l);
                p.setTimestamp(dt);
                p.setMaxTemp(max);
                p.setMinTemp(min);


                // For a supported language the API's own extended text is used. Otherwise a
                // summary is built from local strings, because that text is English only.
                if(supportedLanguages.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                    detail = itmRoot.getString("extended_text");
                    p.setSummaryDay(detail);
                    p.setWindDirection(detail);
                } else {
                    // build the summary from the condition text and temperature range
                    detail = WeatherIconTables.getTextForCondition(icon) + ". ";
                    detail += ctx.getString(StringIds.maxTempLabel) + " " + WeatherMath.formatRounded(p.getCloudCover());
                    detail += ", " + ctx.getString(StringIds.minTempLabel).toLowerCase() + " " + WeatherMath.formatRounded(p.getDewPoint()) + ". ";
                    // The rain chance is appended only when it is a number and WeatherMath counts
                    // it as significant.
                    if (!Double.isNaN(cd)) {
                        if (WeatherMath.hasPrecipitation(cd)) {
                            detail += WeatherMath.capitalize(ctx.getString(StringIds.rainChanceLabel)) + " " + WeatherMath.formatRounded(cd) + "%";
                        }
                    }
                    p.setSummaryDay(detail);
                    p.setWindDirection(detail);

                }

                dayReports.add(p);
            }

            f.setReadings(dayReports);
        } catch (Exception e) {
            e.printStackTrace();
            // One malformed day entry discards the whole forecast, not just that day.
            return null;
        }

        return f;
    }

    /**
     * Extract the timed reports (temperature, wind, rain and icon) from a JSON Object
     * @param jsonObj contains the "data" array of the forecast
     * @param loc location associated with the forecast
     * @return an object containing the readings in a section object, or null on failure
     */
    @Override
    public Section parseHourly(Object jsonObj, Location2 loc) {
        Section s = null;
        JSONObject rootObject;
        JSONArray daily;
        try {
            rootObject = (JSONObject) jsonObj;
            daily = rootObject.getJSONArray("data");


            s = new Section();

            ArrayList<Reading> dayReports = new ArrayList<Reading>();
            for (int i=0; i < daily.length(); i++) {
                JSONObject days = daily.getJSONObject(i);

                double td;
                double t, fl;
                double ws;
                double pr;
                String condition;
                double cd;
                double sr;
                String icon;
                String iconName;
                String detail;
                long dt = 0l;


                // Each entry's "time" is in seconds since the epoch and is read with the same UTC
                // pattern as the daily dates.
                dt = parseSeconds(days.getString("time"));
                t = optDouble(days, "temp");
                t = WeatherMath.celsiusToFahrenheit(t);
                ws = optDouble(days.getJSONObject("wind"), "speed_kilometre");
                cd = optDouble(days.getJSONObject("wind"), "gust_speed_kilometre");
                // km/h to m/s
                ws = ws / 3.6d;
                // Gust speed gets the same km/h to m/s conversion as the mean wind speed.
                cd = cd / 3.6d;
                // When the feels-like temperature is absent, it is derived from the temperature
                // and the wind speed already converted to m/s.
                if(days.has("temp_feels_like")) {
                    fl = optDouble(days, "temp_feels_like");
                    fl = WeatherMath.celsiusToFahrenheit(fl);
                } else {
                    fl = WeatherMath.windChill(t, ws);
                }

                pr = optDouble(days.getJSONObject("rain"), "chance");
                sr = optDouble(days.getJSONObject("rain").getJSONObject("amount"), "max");
                td = Double.NaN;
                if(days.has("snow")) {
                    td = optDouble(days.getJSONObject("snow").getJSONObject("amount"), "max");
                }

                JSONObject windSection = days.getJSONObject("wind");
                condition = windSection.getString("direction");
                icon = days.getString("icon_descriptor");
                if(WeatherIconTables.snakeCaseNames.containsKey(icon)) {
                    icon = WeatherIconTables.snakeCaseNames.get(icon);
                }

                // "is_night" is required here; without it the whole section fails.
                iconName = toIconName(icon, days.getBoolean("is_night"));

                detail = WeatherIconTables.getTextForCondition(iconName);
                Reading p = new Reading();
                p.setIconCode(iconName);
                p.setTemperature(t);
                p.setWindChill(fl);
                p.setHumidity(ws);
                p.setUvIndex(cd);
                p.setDescription(condition);
                p.setSummaryDay(detail);
                p.setRainfall(pr);
                p.setMaxTemp(sr);
                p.setMinTemp(td);
                p.setTimestamp(dt);
                dayReports.add(p);
            }

            s.setReadings(dayReports);
        } catch (Exception e) {
            e.printStackTrace();
            // Any malformed entry makes the whole section null, which parseWeather treats as a
            // failure when bit 2 was requested.
            return null;
        }
        return s;
    }

    /**
     * extract weather information from the parent Object. This information includes the current
     * conditions, both forecast sections and the alerts.
     * @param loc location object containing provider specific data encoded on the location
     * @param sections sections that should be parsed out of the object
     * @param json parent object containing the forecast information
     * @return an object containing weather slots and sections, or null on failure
     */
    @Override
    public WeatherData parseWeather(Location2 loc, int sections, String json) {
        WeatherData weather = null;
        JSONObject rootObject;
        Slot slot;
        Object jsonObj = null;
        // An empty or null body gives null without any attempt to parse it.
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            jsonObj = new JSONObject(json);
            rootObject = (JSONObject) jsonObj;
            // A limited-error payload is treated like a failed fetch and yields null.
            if (isLimitedError(rootObject)) {
                return null;
            }

            // the keys of the root object are the section flags: 1, 4, 2 and 8
            weather = new WeatherData();
            // Each section is stored as a JSON string under its flag key, so it is parsed a second
            // time into its own JSONObject.
            if (rootObject.has(String.valueOf(CURRENT))) {
                weather.setSlot(parseCurrent(new JSONObject(rootObject.getString(String.valueOf(CURRENT))), loc));
            }
            // When the caller asked for current conditions (bit 1), a missing or failed
            // observation makes the whole result null rather than a partial WeatherData.
            if (weather.getSlot() == null && (sections & 1) != 0)
                return null;

            if (rootObject.has(String.valueOf(DAILY))) {
                weather.setForecast(parseDaily(new JSONObject(rootObject.getString(String.valueOf(DAILY))), loc));
            }

            // The same all-or-nothing rule applies to bit 4: a requested forecast that failed to
            // parse aborts the whole result.
            if (weather.getForecast() == null && (sections & 4) != 0)
                return null;


            if (rootObject.has(String.valueOf(HOURLY))) {
                weather.setSection(parseHourly(new JSONObject(rootObject.getString(String.valueOf(HOURLY))), loc));
            }
            // Bit 2 also needs a non-null reading list, because the copy step below reads the
            // first element of that list.
            if ((weather.getSection() == null || weather.getSection().getReadings() == null) && (sections & 2) != 0)
                return null;

            // copy icon and summary of the first section reading onto the current conditions
            slot = weather.getSlot();
            // This copy runs after the section parse, so it relies on that order. An empty list or
            // a null section throws inside the inner try, and the slot then keeps whatever it
            // already had.
            if (slot != null) {
                try {
                    // Index 0 is the first entry of the "data" array, in the order the API
                    // returned it.
                    Reading day = weather.getSection().getReadings().get(0);
                    slot.getDetail().setIconCode(day.getIconCode());
                    slot.getDetail().setSummaryDay(day.getSummaryDay());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // if alerts exist then
            if (rootObject.has(String.valueOf(ALERTS))) {
                JSONObject metadata;
                try {
                    // Any failure while reading alerts is swallowed here, so a bad warnings block
                    // leaves the alerts unset but still returns the other sections.
                    metadata = new JSONObject(rootObject.getString(String.valueOf(ALERTS)));
                    if (metadata.has("data")) {
                        JSONArray series = metadata.getJSONArray("data");
                        // An empty "data" array leaves the alerts unset (null) rather than setting
                        // an empty list.
                        if (series != null && series.length() > 0) {
                            ArrayList<Alert> alerts = new ArrayList<Alert>();
                            for (int i=0; i < series.length(); i++) {
                                JSONObject days = series.getJSONObject(i);
                                Alert a = new Alert();
                                a.setAlertId(days.getString("title"));
                                a.setArea(a.getAlertId());
                                // Both times are in milliseconds since the epoch, and a time that
                                // cannot be parsed becomes 0.
                                long s = parseMillis(days.getString("issue_time"));
                                long e = parseMillis(days.getString("expiry_time"));
                                a.setUrl("http://www.bom.gov.au/australia/warnings/");
                                a.setStartTime(s);
                                a.setEndTime(e);
                                alerts.add(a);
                            }
                            weather.setAlerts(alerts);
                        }
                    }
                } catch (Exception ex) {
                }
            }


            weather.setProvider(getProvider());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return weather;
    }

    @Override
public String fetchAlerts(Location2 loc, String locationKey) {
        // This builds a URL only and fetches nothing. Unlike the other builders, it does not check
        // for an empty key.
        String url = String.format(Locale.ENGLISH, "https://api.weather.bom.gov.au/v1/locations/%s/warnings", locationKey);
        return url;
    }

    /**
     * Get currently weather url
     * @param loc location object containing provider specific data
     * @param locationKey the location key (geohash)
     * @return returns a new url to fetch the latest weather, or null without a location key
     */
    @Override
    public String fetchCurrent(Location2 loc, String locationKey) {
        // Without a location key no URL can be built, so callers get null.
        if(TextUtils.isEmpty(locationKey)) {
            return null;
        }

        String url = String.format(Locale.ENGLISH, "https://api.weather.bom.gov.au/v1/locations/%s/observations", locationKey);
        Logger.log("getCurrentlyURL", url);
        return url;
    }

    /**
     * Get daily weather url.
     * @param loc location object containing provider specific data
     * @param locationKey the location key (geohash)
     * @return returns a new url to fetch daily weather, or null without a location key
     */
    @Override
    public String fetchDaily(Location2 loc, String locationKey) {
        if(TextUtils.isEmpty(locationKey)) {
            return null;
        }

        String url = String.format(Locale.ENGLISH, "https://api.weather.bom.gov.au/v1/locations/%s/forecasts/daily", locationKey);
        Logger.log("getDailyURL", url);
        return url;
    }

    /**
     * Get hourly weather url
     * @param loc location object containing provider specific data
     * @param locationKey the location key (geohash)
     * @return returns a new url to fetch hourly weather, or null without a location key
     */
    @Override
    public String fetchHourly(Location2 loc, String locationKey) {
        if(TextUtils.isEmpty(locationKey)) {
            return null;
        }

        String url = String.format(Locale.ENGLISH, "https://api.weather.bom.gov.au/v1/locations/%s/forecasts/hourly", locationKey);
        Logger.log("getHourlyURL", url);
        return url;
    }

    /**
     * look up the location key (geohash) for the coordinates of the location
     * @param loc location object containing provider specific data
     * @return returns the geohash, cut to 6 characters, or null if none was found
     */
    @Override
    public String getLocationKey(Location2 loc) {
        String result;
        // Locale.ENGLISH keeps the decimal point as "." in the coordinates, whatever the device
        // locale.
        String location = String.format(Locale.ENGLISH, "https://api.weather.bom.gov.au/v1/locations?search=%s,%s",
                loc.getLatitude(), loc.getLongitude());
        Logger.log("getLocationKey", location + "");
        // This makes a network call on the calling thread.
        String output = WeatherClient.getInstance().fetchText(location);
        if (!TextUtils.isEmpty(output))
            try {
                // Only the first search match is used. An empty array throws, which is caught
                // below, and the method returns null.
                result = new JSONObject(output).getJSONArray("data").getJSONObject(0).getString("geohash");
                // A geohash made only of digits, or one of 6 characters or fewer, is kept whole.
                // Any other geohash is cut to its first 6 characters, so "r1r0fsnz" becomes
                // "r1r0fs". The same key is then placed in every fetch URL.
                if(!TextUtils.isDigitsOnly(result) && result.length() > 6) {
                    result = result.substring(0, 6);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

}
