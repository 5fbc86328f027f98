/*
 * Implements ForecastSource's load with one request per bit of a section mask. fetch asks the
 * subclass for each section's URL, fetches it, joins the texts in one JSON object keyed by bit
 * number, and hands that to parseWeather, which calls the subclass parsers. Only a result that
 * parses is written to the cache, with its time. load serves the cache while it is fresh;
 * otherwise it fetches and, when that fails, falls back to the stored answer even if it is stale.
 * The public request methods are thin wrappers over ForecastSource's request, prefetch and expire.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

import app.common.ForecastCallback;
import app.util2.WeatherClient;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * A source with one request per section of the forecast. The sections asked for are a bitmask:
 * 1 the current conditions (a Slot), 2 the hours (read by parseHourly into a Section), 4 the days
 * (read by parseDaily into a Forecast), 8 the alerts; 15 asks for all. The answers are joined in
 * one JSON object under the section's number and cached per place and mask.
 */
public abstract class AbstractWeatherCache extends ForecastSource {

    /**
     * The sections are successive powers of two from 1 to 8; fetch walks them by shifting, so a
     * new section must keep that pattern.
     */
    public static final int CURRENT = 1;
    public static final int HOURLY = 2;
    public static final int DAILY = 4;
    public static final int ALERTS = 8;

    /**
     * A key the section URLs need (a location key of the source), or null.
     */
    public abstract String getLocationKey(Location2 location);

    // The URL of each section's request; null skips the section.

    public abstract String fetchCurrent(Location2 location, String locationKey);

    public abstract String fetchHourly(Location2 location, String locationKey);

    public abstract String fetchDaily(Location2 location, String locationKey);

    public abstract String fetchAlerts(Location2 location, String locationKey);

    /**
     * A null result from the current, hourly or daily parser counts as a failure in parseWeather.
     */
    public abstract Slot parseCurrent(Object json, Location2 location);

    /**
     * Reads the days' answer (section 4).
     */
    public abstract Forecast parseDaily(Object json, Location2 location);

    /**
     * Reads the hours' answer (section 2).
     */
    public abstract Section parseHourly(Object json, Location2 location);

    public abstract ArrayList<Alert> parseAlerts(Object json);

    /**
     * Fetches one section's URL; the locationKey is what getLocationKey gave.
     */
    protected String fetchSource(String url, String locationKey, int section) {
        // The default uses only the URL; locationKey and section are passed on for subclasses that
        // override it.
        return WeatherClient.getInstance().fetchText(url);
    }

    /**
     * Turns one section's answer into the text that is joined and cached; unchanged by default.
     */
    protected String processResponse(String locationKey, String response, int section) {
        // An empty or null result leaves the section out of the joined answer.
        return response;
    }

    /**
     * Reads the joined answers. A section asked for in the mask that does not parse makes the
     * result null; alerts never do.
     */
    public WeatherData parseWeather(Location2 location, int mask, String data) {
        // Empty or null text, for example an empty cache entry, gives null.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject parts = new JSONObject(data);
            // Checked first so that an error object stored under a section is never handed to a
            // parser.
            if (isLimitedError(parts)) {
                return null;
            }
            WeatherData weatherData = new WeatherData();
            if (parts.has(String.valueOf(CURRENT))) {
                weatherData.setSlot(parseCurrent(read(parts, CURRENT), location));
            }
            // A missing part fails only when the mask asks for it: mask 6 with no "1" part still
            // passes this check, while mask 15 would return null.
            if (weatherData.getSlot() == null && (mask & CURRENT) != 0) {
                return null;
            }
            if (parts.has(String.valueOf(HOURLY))) {
                weatherData.setSection(parseHourly(read(parts, HOURLY), location));
            }
            if (weatherData.getSection() == null && (mask & HOURLY) != 0) {
                return null;
            }
            if (parts.has(String.valueOf(DAILY))) {
                weatherData.setForecast(parseDaily(read(parts, DAILY), location));
            }
            if (weatherData.getForecast() == null && (mask & DAILY) != 0) {
                return null;
            }
            if (parts.has(String.valueOf(ALERTS))) {
                try {
                    // Alerts are optional: a parse failure is logged and the data is kept without
                    // them.
                    weatherData.setAlerts(parseAlerts(read(parts, ALERTS)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            weatherData.setProvider(getProvider());
            return weatherData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One section's answer as a JSONObject or JSONArray.
     */
    private static Object read(JSONObject parts, int section) throws Exception {
        // Parts are stored as strings, so each is tokenized again to get the JSON value the
        // parsers take.
        return new JSONTokener(parts.getString(String.valueOf(section))).nextValue();
    }

    /**
     * Whether one of the joined answers is the source's error answer (an object with an error
     * "Code" and "Message", as when the request limit is used up) instead of data.
     */
    protected boolean isLimitedError(JSONObject parts) {
        Iterator<String> keys = parts.keys();
        while (keys.hasNext()) {
            // Each part is a string; only those that look like an object are parsed to check for
            // the error pair.
            String text = parts.optString(keys.next());
            if (text.startsWith("{")) {
                try {
                    JSONObject answer = new JSONObject(text);
                    if (answer.has("Code") && answer.has("Message")) {
                        return true;
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return false;
    }

    /**
     * Fetches the sections in the mask, joins, parses and caches them; null when they don't parse.
     */
    private WeatherData fetch(Location2 location, int mask) {
        try {
            String locationKey = getLocationKey(location);
            JSONObject parts = new JSONObject();
            // The section runs through 1, 2, 4 and 8 and stops at 16; with mask 5 only the current
            // and daily requests are made.
            for (int section = CURRENT; section <= ALERTS; section <<= 1) {
                if ((mask & section) == 0) {
                    continue;
                }
                String url;
                if (section == CURRENT) {
                    url = fetchCurrent(location, locationKey);
                } else if (section == HOURLY) {
                    url = fetchHourly(location, locationKey);
                } else if (section == DAILY) {
                    url = fetchDaily(location, locationKey);
                } else {
                    url = fetchAlerts(location, locationKey);
                }
                // A subclass returns no URL for a section it cannot serve; that section is skipped
                // without failing here, though parseWeather may then reject the mask.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                String response = processResponse(locationKey, fetchSource(url, locationKey, section), section);
                if (!TextUtils.isEmpty(response)) {
                    parts.put(String.valueOf(section), response);
                }
            }
            String joined = parts.toString();
            WeatherData data = parseWeather(location, mask, joined);
            // Only a result that parses replaces the cache, so a failed fetch keeps the previous
            // answer for the fallback in load.
            if (data != null) {
                // The key depends on the mask too, so mask 15 and mask 1 for one place are cached
                // apart.
                String key = cacheKeyFor(location, mask);
                writeCacheTime(key, System.currentTimeMillis());
                writeCacheText(key, joined);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private WeatherData readCache(Location2 location, int mask) {
        String key = cacheKeyFor(location, mask);
        String json = readCacheText(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Passed true and the stored write time, marking the result as coming from the cache.
        return stamp(parseWeather(location, mask, json), true, readCacheTime(key));
    }

    @Override
    WeatherData load(Location2 location, int mask, boolean force) {
        // force skips the cache check, so a forced request always goes to the source first.
        if (!force && !isCacheStale(location, mask)) {
            WeatherData cached = readCache(location, mask);
            if (cached != null) {
                // a fresh answer, not the offline fallback the page marks
                cached.setFromCache(false);
                return cached;
            }
        }
        // A fresh answer is passed false and the current time, so it is not marked as cached.
        WeatherData data = stamp(fetch(location, mask), false, System.currentTimeMillis());
        if (data == null) {
            // the source failed: an older answer is better than none
            data = readCache(location, mask);
        }
        return data;
    }

    /**
     * Answers the callback with the sections in the mask: from the cache while it is fresh, from
     * the source when it is not or when force is set.
     */
    public void requestWeather(boolean force, Location2 location, int mask, ForecastCallback callback) {
        request(force, location, mask, callback);
    }

    /**
     * The same request as requestWeather, under the name other callers use.
     */
    public void fetchWeather(boolean force, Location2 location, int mask, ForecastCallback callback) {
        requestWeather(force, location, mask, callback);
    }

    /**
     * Fetches the sections in the mask into the cache in the background.
     */
    public void fetchWithLimit(Location2 location, int mask) {
        prefetch(location, mask);
    }

    /**
     * Staleness is per place and mask, matching the cache key that fetch writes.
     */
    public boolean isCacheStale(Location2 location, int mask) {
        return isExpired(cacheKeyFor(location, mask));
    }

    /**
     * Expires the cached sections for the mask, so the next request asks the source again.
     */
    public void refreshWithLimit(Location2 location, int mask) {
        // Only this place and mask are expired; other masks for the same place stay.
        expire(cacheKeyFor(location, mask));
    }

    // Today's high, under the names these sources use.

    protected void storeMaxTemp(Location2 location, float maxTemp) {
        saveMaxTemp(location, maxTemp);
    }

    protected void storeMaxTempTime(Location2 location, long time) {
        saveMaxTempTime(location, time);
    }
}
