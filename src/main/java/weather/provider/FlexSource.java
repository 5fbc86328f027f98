/*
 * Chooses the underlying data source from the "rSource" field of a JSON preference string named
 * "prefFlexSource": Open-Meteo through OpenMeteoProvider2, otherwise a TWC forecast plus, for
 * countries outside isAlertCountry's list, AccuWeather alerts wrapped alongside it. parseResponse
 * routes cached or fresh JSON to the matching provider by its top-level keys and relabels the
 * result as this flex provider. Static helpers turn TWC-style parallel alert arrays into Alert
 * objects and ISO timestamps into epoch seconds.
 */
package weather.provider;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import weather.model.Alert;
import weather.model.Location2;
import weather.model.WeatherData;

public class FlexSource extends WeatherCache {

    private static FlexSource instance;

    public static FlexSource getInstance() {
        if (instance == null) {
            instance = new FlexSource();
        }
        return instance;
    }

    @Override
    public WeatherData getCached(Location2 location) {
        // If the preference is missing or not valid JSON, rSource stays null and the choice below
        // depends on what WeatherProvider.forName returns for null.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WeatherConfig.requireInstance().getContext());
        String rSource = null;
        String pref = sp.getString("prefFlexSource", null);

        if (!TextUtils.isEmpty(pref)) {
            try {
                JSONObject json = new JSONObject(pref);
                rSource = json.getString("rSource");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        WeatherData data;
        String jsonCache;

        if (WeatherProvider.forName(rSource) == WeatherProvider.OPENMETEO) {
            // The string from resolveCacheId is handled as the JSON text itself, parsed and cached
            // below.
            jsonCache = OpenMeteoProvider2.getInstance().resolveCacheId(location);
            Logger.log("flexAPI", "OPEN-METEO");

        } else {
            // The TWC provider's getLocationId result is used directly as the forecast URL.
            String urlForecast = TwcWeatherProvider.getInstance().getLocationId(location);
            jsonCache = WeatherClient.getInstance().fetchText(urlForecast);

            String jsonAlerts = null;
            // Alerts are fetched only when the country code is not in isAlertCountry's list.
            if (!isAlertCountry(location)) {
                jsonAlerts = AccuWeatherProvider2.getInstance().fetchAlerts(location);
            }

            // The TWC text is wrapped under "weather" and "alerts" only when alert text exists;
            // otherwise the raw text is cached, and parseResponse recognizes either form.
            if (!TextUtils.isEmpty(jsonAlerts)) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("weather", jsonCache);
                    obj.put("alerts", jsonAlerts);
                    jsonCache = obj.toString();
                } catch (Exception ignore) {

                }
            }

            Logger.log("flexAPI", "CHANNEL");
        }

        // Both branches share parsing and caching, and the cache is updated only on a non-null
        // result.
        data = parseResponse(location, jsonCache);

        if (data != null) {
            saveCacheTime(location, System.currentTimeMillis());
            saveCachedJson(location, jsonCache);
        }

        return data;
    }

    @Override
    public WeatherData parseResponse(Location2 location, String json){
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(json);
            WeatherData data = null;

            // "vt1observation" or "weather" routes to TWC and "data" to Open-Meteo. With neither
            // key, data stays null, setProvider throws and the catch returns null.
            if (obj.has("vt1observation") || obj.has("weather")) {
                TwcWeatherProvider provider = TwcWeatherProvider.getInstance();
                data = provider.parseResponse(location, json);
            } else if (obj.has("data")) {
                OpenMeteoProvider2 provider = OpenMeteoProvider2.getInstance();
                data = provider.parseResponse(location, json);
            }

            // The provider is overwritten so every result is labeled as the flex provider,
            // whichever source parsed it.
            data.setProvider(getProvider());
            return data;
        } catch (Exception ignore) {

        }

        return null;
    }

    @Override
    public String getLocationId(Location2 location) {
        return null;
    }

    @Override
    public boolean allowsFallback() {
        return false;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.TODAY_WEATHER_FLEX;
    }

    /**
     * Case-insensitive match of the location's country code against a fixed list; a null code
     * matches nothing and gives false.
     */
    public static boolean isAlertCountry(Location2 location) {
        String cc = location.getCountryCode();

        return "CN".equalsIgnoreCase(cc)
                || "JP".equalsIgnoreCase(cc)
                || "KR".equalsIgnoreCase(cc)
                // Africa
                || "ZA".equalsIgnoreCase(cc)
                || "ZM".equalsIgnoreCase(cc)
                // North America
                || "US".equalsIgnoreCase(cc)
                // Europe
                || "AT".equalsIgnoreCase(cc)
                || "BA".equalsIgnoreCase(cc)
                || "BE".equalsIgnoreCase(cc)
                || "BG".equalsIgnoreCase(cc)
                || "CH".equalsIgnoreCase(cc)
                || "CY".equalsIgnoreCase(cc)
                || "DE".equalsIgnoreCase(cc)
                || "DK".equalsIgnoreCase(cc)
                || "EE".equalsIgnoreCase(cc)
                || "ES".equalsIgnoreCase(cc)
                || "FI".equalsIgnoreCase(cc)
                || "FR".equalsIgnoreCase(cc)
                || "GR".equalsIgnoreCase(cc)
                || "HR".equalsIgnoreCase(cc)
                || "HU".equalsIgnoreCase(cc)
                || "IE".equalsIgnoreCase(cc)
                || "IT".equalsIgnoreCase(cc)
                || "LU".equalsIgnoreCase(cc)
                || "LV".equalsIgnoreCase(cc)
                || "MK".equalsIgnoreCase(cc)
                || "MT".equalsIgnoreCase(cc)
                || "ME".equalsIgnoreCase(cc)
                || "NL".equalsIgnoreCase(cc)
                || "NO".equalsIgnoreCase(cc)
                || "PL".equalsIgnoreCase(cc)
                || "PT".equalsIgnoreCase(cc)
                || "RO".equalsIgnoreCase(cc)
                || "RS".equalsIgnoreCase(cc)
                || "SE".equalsIgnoreCase(cc)
                || "SI".equalsIgnoreCase(cc)
                || "SK".equalsIgnoreCase(cc)
                // UK
                || "GB".equalsIgnoreCase(cc);
    }

    /**
     * Element idx of issueTime, endTime, headline, phenomenaCode, texts and eventDescription
     * together describe one alert. Returns null when obj is null, lacks issueTime, or any lookup
     * fails, including arrays shorter than issueTime.
     */
    public static ArrayList<Alert> parseAlerts(JSONObject obj) {
        try {
            if (obj == null || !obj.has("issueTime")) {
                return null;
            }

            JSONArray endTime = obj.getJSONArray("endTime");
            JSONArray texts = obj.getJSONArray("texts");
            JSONArray issueTime = obj.getJSONArray("issueTime");
            JSONArray headline = obj.getJSONArray("headline");
            JSONArray phenomenaCode = obj.getJSONArray("phenomenaCode");
            JSONArray eventDescriptions = obj.getJSONArray("eventDescription");
            ArrayList<Alert> alerts = new ArrayList<>();

            for (int idx = 0; idx < obj.getJSONArray("issueTime").length(); idx++) {
                // StartTime2 holds endTime[idx] and, as from, sets the alert's end time;
                // ExpireTime2 holds issueTime[idx] and, as to, sets its start time.
                String StartTime2 = endTime.getString(idx);
                String ExpireTime2 = issueTime.getString(idx);
                long to = parseIsoTime(ExpireTime2) * 1000L;
                long from = parseIsoTime(StartTime2) * 1000L;

                // Only entries whose end time is now or later are kept; an unparseable end time
                // parses to 0 and is dropped.
                if (from >= System.currentTimeMillis()) {
                    Alert alert = new Alert();
                    alert.setAlertId(headline.getString(idx));
                    if (from != 0) {
                        alert.setEndTime(from);
                    } else {
                        alert.setDescription(StartTime2);
                    }

                    // A zero start time, from a null or unparseable issueTime, stores the raw
                    // string as the title instead.
                    if (to != 0) {
                        alert.setStartTime(to);
                    } else {
                        alert.setTitle(ExpireTime2);
                    }

                    String phenomena = phenomenaCode.getString(idx);
                    // These three phenomena codes get ADVISORY; all others keep Alert's default
                    // severity.
                    if ("TAQ".equals(phenomena) || "HT".equals(phenomena) || "SC".equals(phenomena)) {
                        alert.setSeverity(Alert.Severity.ADVISORY);
                    }

                    JSONObject xtexts = texts.getJSONObject(idx);
                    JSONArray languageCode = xtexts.getJSONArray("languageCode");
                    JSONArray description = xtexts.getJSONArray("description");

                    String language = WeatherConfig.requireInstance().getLanguage();

                    // Picks the description whose language code prefix before "-" equals the app
                    // language, e.g. "de-DE" matches "de". Index 0 is used when nothing matches,
                    // and codes without "-" throw in substring and are skipped by the inner catch.
                    int xIndex = 0;
                    for (int x = 0; x < languageCode.length(); x++) {
                        try {
                            String tCode = languageCode.getString(x);
                            if (TextUtils.isEmpty(tCode)) {
                                continue;
                            }

                            tCode = tCode.substring(0, tCode.indexOf("-"));
                            if (language.equals(tCode)) {
                                xIndex = x;
                                break;
                            }
                        } catch (Exception ignore) {

                        }
                    }

                    String event = description.getString(xIndex);
                    if (TextUtils.isEmpty(event) || "null".equals(event)) {
                        // When the localized text is empty or the literal "null", the alert's
                        // event description is used instead.
                        event = eventDescriptions.getString(idx);
                    }

                    alert.setArea(event);
                    alerts.add(alert);
                }
            }

            return alerts;
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Returns epoch seconds, and 0 for an empty string, the literal "null" or unparseable text.
     */
    public static long parseIsoTime(String pubDate) {
        if (TextUtils.isEmpty(pubDate) || "null".equalsIgnoreCase(pubDate)) {
            return 0;
        }

        if (!TextUtils.isEmpty(pubDate)) {
            // The pattern's Z letter expects offsets written as -0700. Colon offsets are rewritten
            // to that form and a trailing UTC designator becomes +0000.
            pubDate = pubDate.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2").replaceAll("Z$", "+0000");
        }
        // The pattern has no fractional seconds, so a timestamp such as one ending ".000Z" fails
        // to parse and yields 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        try {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A new formatter is made on each call, so no parser state is shared between calls.
            long timeTime = sdf.parse(pubDate).getTime() / 1000L;
            return timeTime;
        } catch (ParseException ex) {
            ex.printStackTrace();
            return 0;
        }
    }
}
