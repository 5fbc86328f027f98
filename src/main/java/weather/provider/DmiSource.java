/*
 * Fetches a DMI forecast for the location's coordinates, then uses the "id" field of that response
 * to fetch warnings, and stores both raw texts as string fields "forecast" and "Alert" of one
 * wrapper JSON object. parseResponse unwraps that object. It builds daily readings with parseDaily
 * and hourly readings with parseHourly, averages two hourly values per local day into the daily
 * readings, and attaches any warnings. Cache time and JSON are saved only after a successful
 * parse, so the cached text is always the wrapper form that parseResponse expects.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import suntimes.SunCalculator;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import geo.GeoPoint;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class DmiSource extends WeatherCache {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DmiSource instance;

    public static DmiSource getInstance() {
        if(instance ==null){
            instance = new DmiSource();
        }
        return instance;
    }

    @Override
    public WeatherData getCached(Location2 location) {
        // The coordinates are inserted with %s, so the URL carries their plain string form.
        String urlForecast = String.format(Locale.ENGLISH, "https://www.dmi.dk/NinJo2DmiDk/ninjo2dmidk?cmd=llj&lat=%s&lon=%s", location.getLatitude(), location.getLongitude());
        Logger.log("urlForecast", "" + urlForecast);
        String jsonForecast = WeatherClient.getInstance().fetchText(urlForecast);

        try {
            // An empty or failed fetch ends the call with null before anything is cached.
            if (TextUtils.isEmpty(jsonForecast)) {
                return null;
            }

            JSONObject json = new JSONObject(jsonForecast);
            // getString throws when "id" is absent; the catch below then turns that into a null
            // result.
            String geonameid = json.getString("id");

            if (TextUtils.isEmpty(geonameid)) {
                return null;
            }

            // The warnings request is keyed by the id from the forecast response, so warnings are
            // only fetched after the forecast text has parsed.
            String urlAlert = String.format(Locale.ENGLISH, "https://www.dmi.dk/dmidk_byvejrWS/rest/texts/varsler/geonameid/%s", geonameid);
            Logger.log("urlAlert", "" + urlAlert);
            String jsonAlerts = WeatherClient.getInstance().fetchText(urlAlert);

            // Both texts are stored as strings, not parsed objects, so parseResponse has to parse
            // each one again. With org.json, putting a null alerts text removes the "Alert" key,
            // which parseResponse survives because its alert parsing has its own try block.
            JSONObject obj = new JSONObject();
            obj.put("forecast", jsonForecast);
            obj.put("Alert", jsonAlerts);

            String jsonFinal = obj.toString();

            // The cache is written only when parsing yields data, so a bad response never replaces
            // a good cached one.
            WeatherData data = parseResponse(location, jsonFinal);
            if (data != null) {
                saveCacheTime(location, System.currentTimeMillis());
                saveCachedJson(location, jsonFinal);
            }
            return data;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Expects the wrapper built by getCached and returns null unless both the daily and the hourly
     * lists have at least one reading. A failure while reading warnings does not fail the whole
     * result.
     */
    @Override
    public WeatherData parseResponse(Location2 location, String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                JSONObject forecast = new JSONObject(obj.getString("forecast"));
                WeatherData insta = new WeatherData();

                Forecast f = parseDaily(forecast, location);
                if (f != null && f.getReadings() != null && f.getReadings().size() >= 1) {
                } else {
                    return null;
                }

                Section section = parseHourly(forecast, location);
                if (section != null && section.getReadings() != null && section.getReadings().size() >= 1) {
                } else {
                    return null;
                }

                Slot slot = new Slot();
                ArrayList<Reading> readings = section.getReadings();
                // parseHourly drops hours before the current one, so the first remaining reading
                // is the current or next hour, and it becomes the slot's detail.
                slot.setDetail(readings.get(0));

                // Daily averages of wind speed and wind direction from the hourly readings
                ArrayList<Reading> hos = section.getReadings();
                // The calendar uses the location's time zone so that Calendar.DATE groups readings
                // by local calendar day.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));

                // Both maps are keyed by day of month only; stash1 gathers the values parseHourly
                // stored through setHumidity (wind speed) and stash2 those stored through
                // setVisibility (wind degree).
                HashMap<Integer, ArrayList<Double>> stash1 = new HashMap<>();
                HashMap<Integer, ArrayList<Double>> stash2 = new HashMap<>();

                for (int idx = 0; idx < hos.size(); idx++) {
                    Reading ho = hos.get(idx);
                    // getTime gives the milliseconds of the seconds set in parseHourly.
                    calendar.setTimeInMillis(ho.getTime());
                    int day = calendar.get(Calendar.DATE);

                    // NaN values are skipped so one missing hour does not turn the whole day's
                    // average into NaN.
                    double wind = ho.getHumidity();
                    if (!Double.isNaN(wind) && !Double.isNaN(wind)) {
                        if (!stash1.containsKey(day)) {
                            ArrayList<Double> ll = new ArrayList<>();
                            ll.add(wind);
                            stash1.put(day, ll);
                        } else {
                            stash1.get(day).add(wind);
                        }
                    }

                    double windDir = ho.getVisibility();
                    if (!Double.isNaN(windDir) && !Double.isNaN(windDir)) {
                        if (!stash2.containsKey(day)) {
                            ArrayList<Double> ll = new ArrayList<>();
                            ll.add(windDir);
                            stash2.put(day, ll);
                        } else {
                            stash2.get(day).add(windDir);
                        }
                    }
                }

                ArrayList<Reading> das = f.getReadings();
                for (Reading da : das) {
                    // Each daily reading is matched to the hourly values of the same local day of
                    // month; days with no hourly values keep their fields untouched.
                    calendar.setTimeInMillis(da.getTime());
                    int day = calendar.get(Calendar.DATE);

                    if (stash1.containsKey(day)) {
                        ArrayList<Double> ll = stash1.get(day);
                        double avgWind = 0;
                        for (double d : ll) {
                            avgWind += d;
                        }

                        // Plain arithmetic mean, e.g. hourly values 4, 6 and 8 give 6.0, written
                        // back through setHumidity, the same field parseHourly used for wind
                        // speed.
                        avgWind = avgWind / ll.size();
                        da.setHumidity(avgWind);
                    }

                    if (stash2.containsKey(day)) {
                        ArrayList<Double> ll2 = stash2.get(day);
                        // Directions go through WeatherMath.averageDirection instead of the plain
                        // mean used for speed.
                        da.setVisibility(WeatherMath.averageDirection(ll2));
                    }
                }

                insta.setSlot(slot);
                insta.setForecast(f);
                insta.setSection(section);

                // Warnings are parsed in their own try block, so a missing or malformed warnings
                // text leaves the data without alerts instead of discarding the forecast.
                try {
                    JSONObject objAlert = new JSONObject(obj.getString("Alert"));
                    if (objAlert.has("actualWarnings")) {
                        JSONArray warnings = objAlert.getJSONArray("actualWarnings");
                        ArrayList<Alert> alerts = new ArrayList<>();
                        for (int idx = 0; idx < warnings.length(); idx++) {
                            JSONObject jso = warnings.getJSONObject(idx);
                            Alert alert = new Alert();
                            alert.setTitle(jso.getString("warningTitle"));
                            alert.setDescription(jso.getString("warningText"));
                            // validFrom and validTo are stored exactly as the service sends them,
                            // with no unit conversion.
                            alert.setStartTime(jso.getLong("validFrom"));
                            alert.setEndTime(jso.getLong("validTo"));
                            alerts.add(alert);
                        }

                        insta.setAlerts(alerts);
                    }
                } catch (Exception ignore) {

                }

                insta.setProvider(getProvider());
                return insta;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the "timeserie" array, whose "time" strings carry year, month, day and hour in
     * characters 0-4, 4-6, 6-8 and 8-10. Entries before the start of the current local hour are
     * skipped. Temperature is converted to Fahrenheit, humidity from percent to a fraction and
     * visibility divided by 1000. Any exception drops the whole section and returns null, which
     * makes parseResponse return null.
     */
    public Section parseHourly(Object obj, Location2 location) {
        try {
            JSONObject json = (JSONObject) obj;
            JSONArray timeseries = json.getJSONArray("timeserie");

            Section section = new Section();

            ArrayList<Reading> readings = new ArrayList<>();

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            // now is truncated to the start of the current hour so the entry for the current hour
            // is kept: at 14:37, now is 14:00, so hour 14 stays and hour 13 is skipped.
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long now = calendar.getTimeInMillis();

            for (int idx = 0; idx < timeseries.length(); idx++) {
                JSONObject jsh = timeseries.getJSONObject(idx);
                String time = jsh.getString("time");
                int year = Integer.parseInt(time.substring(0, 4));
                int month = Integer.parseInt(time.substring(4, 6));
                int day = Integer.parseInt(time.substring(6, 8));
                int hour = Integer.parseInt(time.substring(8, 10));

                // The same calendar is reused; MILLISECOND stays 0 from the truncation above, so
                // every millis value is a whole hour.
                calendar.set(Calendar.YEAR, year);
                // Calendar months are zero-based, so a month substring of "06" becomes 5.
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DATE, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                long millis = calendar.getTimeInMillis();

                if (millis < now) {
                    continue;
                }

                double temp = WeatherMath.celsiusToFahrenheit(optDoubleValue(jsh, "temp"));
                String symbol = jsh.getString("symbol");
                String precipType = jsh.getString("precipType");
                // A humidity of 85 becomes 0.85, the fractional form that heatIndex receives
                // below.
                double humidity = optDoubleValue(jsh, "humidity") / 100;
                double pressure = optDoubleValue(jsh, "pressure");
                // A visibility of 10000 becomes 10.
                double visibility = optDoubleValue(jsh, "visibility") / 1000;
                double windSpeed = optDoubleValue(jsh, "windSpeed");
                double windDegree = optDoubleValue(jsh, "windDegree");
                // The feels-like value is computed from the Fahrenheit temperature and the
                // fractional humidity.
                double feelsLike = WeatherMath.heatIndex(temp, humidity);

                Reading reading = new Reading();
                // Only "regn" counts as rain; any other precipitation type, including an empty
                // one, puts precip1 into the snow amount.
                if ("regn".equals(precipType)) {
                    double rain = optDoubleValue(jsh, "precip1");
                    reading.setRainAmount(rain);
                } else {
                    double snow = optDoubleValue(jsh, "precip1");
                    reading.setSnowAmount(snow);
                }

                reading.setTemperature(temp);
                // Times are stored in seconds, not milliseconds.
                reading.setTime(millis / 1000L);
                reading.setRelativeHumidity(humidity);
                // Pressure goes through setFogChance, visibility through setSnowfall, wind speed
                // through setHumidity and wind degree through setVisibility; parseResponse reads
                // the last two back under those same getters.
                reading.setFogChance(pressure);
                reading.setSnowfall(visibility);
                reading.setHumidity(windSpeed);
                reading.setVisibility(windDegree);
                reading.setWindChill(feelsLike);
                // A symbol missing from the table leaves the icon and summary unset.
                if (WeatherIconTables.dayNightNumericCodes.containsKey(symbol)) {
                    String icon = WeatherIconTables.dayNightNumericCodes.get(symbol);
                    reading.setSummary(WeatherIconTables.getTextForCondition(icon));
                    reading.setIcon(icon);
                }

                readings.add(reading);
            }

            section.setReadings(readings);
            return section;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Pairs twelveHourSymbols and aggData by index, with the loop bounded by the symbol count, so
     * a shorter aggData array throws and the method returns null. Each reading gets min and max
     * temperatures in Fahrenheit, sunrise and sunset in seconds, an icon and a precipitation sum.
     */
    public Forecast parseDaily(Object obj, Location2 location) {
        try {
            JSONObject json = (JSONObject) obj;
            JSONArray aggData = json.getJSONArray("aggData");
            JSONArray twelveHourSymbols = json.getJSONArray("twelveHourSymbols");

            Forecast forecast = new Forecast();
            ArrayList<Reading> readings = new ArrayList<>();

            // Only year, month and date are set below, so each day's timestamp keeps the current
            // clock time of day rather than midnight.
            Calendar timestamp = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));

            for (int idx = 0; idx < twelveHourSymbols.length(); idx++) {
                Reading reading = new Reading();
                JSONObject s = twelveHourSymbols.getJSONObject(idx);
                JSONObject aDatas = aggData.getJSONObject(idx);
                String date = aDatas.getString("time");

                int year = Integer.parseInt(date.substring(0, 4));
                int month = Integer.parseInt(date.substring(4, 6));
                int day = Integer.parseInt(date.substring(6, 8));

                timestamp.set(Calendar.YEAR, year);
                timestamp.set(Calendar.MONTH, month - 1);
                timestamp.set(Calendar.DATE, day);

                GeoPoint dot = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                // The sun calculator is rebuilt for each day with the same point and time zone;
                // only the date passed to it changes.
                SunCalculator sunCalculator = new SunCalculator(dot, TimeZone.getTimeZone(location.resolveTimeZone()));
                long rise = sunCalculator.getSunrise(timestamp).getTimeInMillis();
                long set = sunCalculator.getSunset(timestamp).getTimeInMillis();

                double high = optDoubleValue(aDatas, "maxTemp");
                double low = optDoubleValue(aDatas, "minTemp");

                reading.setTemperatureMax(WeatherMath.celsiusToFahrenheit(high));
                reading.setTemperatureMin(WeatherMath.celsiusToFahrenheit(low));
                // Time, sunrise and sunset are all stored in seconds, like the hourly readings.
                reading.setTime(timestamp.getTimeInMillis() / 1000L);
                reading.setSunrise(rise / 1000L);
                reading.setSunset(set / 1000L);

                String symbol12 = s.getString("symbol12");
                if (WeatherIconTables.dayNightNumericCodes.containsKey(symbol12)) {
                    String icon = WeatherIconTables.dayNightNumericCodes.get(symbol12);
                    reading.setIcon(icon);
                    reading.setSummary(WeatherIconTables.getTextForCondition(icon));
                }

                // The icon is null when symbol12 is not in the table; precipSum is then stored as
                // rain or snow only if the icon checks below match, otherwise not at all.
                String dfi = reading.getIcon();
                if (WeatherMath.isRainIcon(dfi)) {
                    double rain = optDoubleValue(aDatas, "precipSum");
                    reading.setRainAmount(rain);
                } else if (WeatherMath.isSnowIcon(dfi)) {
                    double snow = optDoubleValue(aDatas, "precipSum");
                    reading.setSnowAmount(snow);
                }

                readings.add(reading);
            }

            forecast.setReadings(readings);
            return forecast;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public String getLocationId(Location2 location) {
        return null;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.DMI;
    }
}
