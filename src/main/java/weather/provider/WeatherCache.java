/*
 * A base for sources that answer with one text per place. load parses a fresh cached text again.
 * Otherwise it fetches through getCached, then tries fetchFallback, and as a last resort parses
 * any older cached text. stamp marks each result with whether it came from the cache and its time.
 * Entries are keyed by provider name and place, and text is written only after parseResponse
 * accepted it.
 */
package weather.provider;

import android.text.TextUtils;

import app.common.ForecastCallback;
import app.util2.WeatherClient;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * A source that answers with one payload per place: resolveCacheId fetches it, parseResponse
 * reads it, and the text is cached per place until the configured expiry.
 */
public abstract class WeatherCache extends ForecastSource {

    /**
     * The mask that requestWeather and fetchForecast pass to request and prefetch.
     */
    private static final int ALL = 15;

    public abstract WeatherData parseResponse(Location2 location, String response);

    /**
     * The request URL for the place.
     */
    public abstract String getLocationId(Location2 location);

    /**
     * The raw answer for the place; null when the fetch failed.
     */
    public String resolveCacheId(Location2 location) {
        return WeatherClient.getInstance().fetchText(getLocationId(location));
    }

    /**
     * Fetches, parses and caches the place's forecast; null when the source gave none.
     */
    public WeatherData getCached(Location2 location) {
        // The raw text is what gets cached, not the parsed data, so readCache parses it again on
        // every read.
        String response = resolveCacheId(location);
        WeatherData data = parseResponse(location, response);
        // Saved only when parsing succeeded. A failed answer leaves the previous text and its time
        // in place for the stale fallback in load.
        if (data != null) {
            saveCacheTime(location, System.currentTimeMillis());
            saveCachedJson(location, response);
        }
        return data;
    }

    /**
     * Another source's forecast, used when this one fails; none by default.
     */
    public WeatherData fetchFallback(Location2 location) {
        return null;
    }

    public boolean allowsFallback() {
        return true;
    }

    private String key(Location2 location) {
        // For example "SMHI_" followed by the place key, so two sources never share one place's
        // entry.
        return getProvider().name() + "_" + placeKey(location);
    }

    protected void saveCacheTime(Location2 location, long time) {
        writeCacheTime(key(location), time);
    }

    protected void saveCachedJson(Location2 location, String json) {
        writeCacheText(key(location), json);
    }

    public boolean isCacheExpired(Location2 location) {
        return isExpired(key(location));
    }

    private WeatherData readCache(Location2 location) {
        String json = readCacheText(key(location));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Stamped as coming from the cache, with the time the text was saved.
        return stamp(parseResponse(location, json), true, readCacheTime(key(location)));
    }

    @Override
    WeatherData load(Location2 location, int mask, boolean force) {
        // force skips the fresh cache and always asks the source.
        if (!force && !isCacheExpired(location)) {
            WeatherData cached = readCache(location);
            if (cached != null) {
                // a fresh answer, not the offline fallback the page marks
                cached.setFromCache(false);
                return cached;
            }
        }
        WeatherData data = stamp(getCached(location), false, System.currentTimeMillis());
        // The other source comes before the stale cache, so a current forecast from elsewhere
        // beats old data from this one.
        if (data == null && allowsFallback()) {
            data = stamp(fetchFallback(location), false, System.currentTimeMillis());
        }
        if (data == null) {
            // the source failed: an older answer is better than none
            data = readCache(location);
        }
        return data;
    }

    /**
     * Answers the callback with the place's forecast: from the cache while it is fresh, from the
     * source when it is not or when force is set.
     */
    public void requestWeather(boolean force, Location2 location, ForecastCallback callback) {
        request(force, location, ALL, callback);
    }

    /**
     * The same request as requestWeather, under the name other callers use.
     */
    public void requestForecast(boolean force, Location2 location, ForecastCallback callback) {
        requestWeather(force, location, callback);
    }

    /**
     * Fetches the place's forecast into the cache in the background.
     */
    public void fetchForecast(Location2 location) {
        prefetch(location, ALL);
    }

    /**
     * Expires the place's cached forecast, so the next request asks the source again.
     */
    public void refreshForecast(Location2 location) {
        expire(key(location));
    }
}
