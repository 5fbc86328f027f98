/*
 * Builds WeatherData from an Apple WeatherKit response, optionally wrapped with alerts fetched
 * from other providers. resolveCacheId fetches the alerts first, then the WeatherKit JSON from
 * getLocationId, and packs both texts into one object under "data" and "alert". parseResponse
 * unwraps that object, or takes bare WeatherKit JSON, and passes currentWeather, forecastHourly
 * and forecastDaily to the three parse methods. Condition codes are normalized through
 * WeatherIconTables and toIconName, temperatures are converted from Celsius to Fahrenheit, and ISO
 * times become epoch seconds through parseIsoTime. A failed part leaves that field null instead of
 * failing the whole result.
 */
package weather.provider;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class AppleWeatherKitProvider extends WeatherCache {

    /**
     * Maps the configured language to the language path segment of the request. The static block
     * puts only "en", and getLanguageCode falls back to "en" for anything unmapped.
     */
    public static HashMap<String, String> LANGUAGE_MAP;
    /**
     * Lazily created and shared by every getInstance call.
     */
    private static AppleWeatherKitProvider instance;

    static {
        LANGUAGE_MAP = new HashMap<>();
        LANGUAGE_MAP.put("en", "en");
    }

    public static AppleWeatherKitProvider getInstance() {
        if (instance == null) {
            instance = new AppleWeatherKitProvider();
        }
        return instance;
    }

    /**
     * Reads the currentWeather object into one Reading. Wind speed and gust in m/s go to
     * setHumidity and setUvIndex, windDirection to setVisibility, visibility in miles to
     * setSnowfall, pressure to setFogChance, uvIndex to setPrecipChance, and dew point in
     * Fahrenheit to setPressure. Any exception, such as a missing conditionCode or daylight key,
     * returns null.
     */
    public Slot parseCurrent(Object o) {
        Slot slot;
        try {
            JSONObject jsonObjectData = (JSONObject) o;
            slot = new Slot();
            Reading readingCurrent = new Reading();

            // If asOf does not match parseIsoTime's pattern, the timestamp becomes 0 rather than
            // failing the slot.
            readingCurrent.setTimestamp(parseIsoTime(jsonObjectData.getString("asOf")));

            readingCurrent.setPrecipChance(optDoubleValue(jsonObjectData, "uvIndex"));

            readingCurrent.setTemperature(WeatherMath.celsiusToFahrenheit(optDoubleValue(jsonObjectData, "temperature")));

            // KMH
            readingCurrent.setHumidity(optDoubleValue(jsonObjectData, "windSpeed") * 0.277777778);

            readingCurrent.setVisibility(optDoubleValue(jsonObjectData, "windDirection"));

            // 0.277777778 is 1/3.6, which turns km/h into m/s, so 36 km/h gives 10 m/s.
            readingCurrent.setUvIndex(optDoubleValue(jsonObjectData, "windGust") * 0.277777778);

            // Multiplies metres by 0.000621371192 to get miles, so 10000 gives about 6.21.
            readingCurrent.setSnowfall(optDoubleValue(jsonObjectData, "visibility") * 0.000621371192);

            readingCurrent.setFogChance(optDoubleValue(jsonObjectData, "pressure"));
            String rawIcon = jsonObjectData.getString("conditionCode");
            // Codes found in camelCaseNames are translated; any other code passes through
            // unchanged.
            String icon = WeatherIconTables.camelCaseNames.containsKey(rawIcon) ? WeatherIconTables.camelCaseNames.get(rawIcon) : rawIcon;
            // The night variant is chosen when daylight is false.
            icon = toIconName(icon, !jsonObjectData.getBoolean("daylight"));
            readingCurrent.setIconCode(icon);
            // Unlike the daily and hourly summaries, this text is looked up from the final icon
            // name, after toIconName.
            readingCurrent.setSummaryDay(WeatherIconTables.getTextForCondition(readingCurrent.getIconCode()));

            // Humidity is stored as given, without dividing by 100.
            readingCurrent.setRelativeHumidity(optDoubleValue(jsonObjectData, "humidity"));

            readingCurrent.setWindChill(WeatherMath.celsiusToFahrenheit(optDoubleValue(jsonObjectData, "temperatureApparent")));

            readingCurrent.setPressure(WeatherMath.celsiusToFahrenheit(optDoubleValue(jsonObjectData, "temperatureDewPoint")));

            slot.setDetail(readingCurrent);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return slot;
    }

    /**
     * Makes one Reading per day that has a daytimeForecast plus either restOfDayForecast or
     * overnightForecast. Days with no second part are skipped, while a day without daytimeForecast
     * throws and makes the whole forecast null. Max and min temperatures go in Fahrenheit to
     * setCloudCover and setDewPoint, the day text to setSummaryDay, and the second-part text to
     * setWindDirection.
     */
    public Forecast parseDaily(Object o) {
        Forecast forecast;
        try {
            forecast = new Forecast();
            JSONObject jsonObjectValue = (JSONObject) o;
            ArrayList<Reading> readings = new ArrayList<>();
            JSONArray jsonArrayDays = jsonObjectValue.getJSONArray("days");
            for (int i = 0; i < jsonArrayDays.length(); i++) {
                JSONObject day = jsonArrayDays.getJSONObject(i);
                JSONObject daytimeForecast = day.getJSONObject("daytimeForecast");
                JSONObject secondForecast;
                // restOfDayForecast wins when both second parts are present.
                if (day.has("restOfDayForecast")) {
                    secondForecast = day.getJSONObject("restOfDayForecast");
                } else if (day.has("overnightForecast")) {
                    secondForecast = day.getJSONObject("overnightForecast");
                } else {
                    secondForecast = null;
                }
                if (secondForecast != null) {
                    Reading reading = new Reading();

                    reading.setCloudCover(WeatherMath.celsiusToFahrenheit(optDoubleValue(day, "temperatureMax")));

                    reading.setDewPoint(WeatherMath.celsiusToFahrenheit(optDoubleValue(day, "temperatureMin")));

                    String formatForecastDate = day.getString("forecastStart");

                    String sunriseDate = day.getString("sunrise");

                    String sunsetDate = day.getString("sunset");

                    reading.setSunrise(parseIsoTime(sunriseDate));
                    reading.setSunset(parseIsoTime(sunsetDate));
                    reading.setTimestamp(parseIsoTime(formatForecastDate));

                    String rawDay = daytimeForecast.getString("conditionCode");
                    String condCode = WeatherIconTables.camelCaseNames.containsKey(rawDay) ? WeatherIconTables.camelCaseNames.get(rawDay) : rawDay;

                    String rawNight = secondForecast.getString("conditionCode");
                    String iconNightDisplay = WeatherIconTables.camelCaseNames.containsKey(rawNight) ? WeatherIconTables.camelCaseNames.get(rawNight) : rawNight;

                    // Chances arrive as fractions and are multiplied by 100, so 0.35 becomes 35.
                    double rainfallDay = optDoubleValue(daytimeForecast, "precipitationChance") * 100;
                    double rainfallNight = optDoubleValue(secondForecast, "precipitationChance") * 100;

                    String tmpIcon;
                    // The icon and rainfall come from the part with the higher chance, and a tie
                    // keeps the daytime one. For example, day 20 and night 60 give the night code
                    // and a rainfall of 60.
                    if (rainfallNight > rainfallDay) {
                        tmpIcon = iconNightDisplay;
                        reading.setRainfall(rainfallNight);
                    } else {
                        tmpIcon = condCode;
                        reading.setRainfall(rainfallDay);
                    }

                    double rainfallAmountDay = optDoubleValue(daytimeForecast, "precipitationAmount");
                    double rainfallAmountNight = optDoubleValue(secondForecast, "precipitationAmount");

                    double windSpeedDay = optDoubleValue(daytimeForecast, "windSpeed");
                    double windSpeedNight = optDoubleValue(secondForecast, "windSpeed");

                    double windBearingDay = optDoubleValue(daytimeForecast, "windDirection");
                    double windBearingNight = optDoubleValue(secondForecast, "windDirection");

                    // These texts come from the normalized codes before toIconName.
                    String conditionDay = WeatherIconTables.getTextForCondition(condCode);
                    String conditionNight = WeatherIconTables.getTextForCondition(iconNightDisplay);

                    Context context = WeatherConfig.requireInstance().getContext();
                    // Wind text is added only for a positive, non-NaN speed. The precipitation
                    // text sits inside this branch, so a calm part never gets it, however high its
                    // chance.
                    if (!Double.isNaN(windSpeedDay) && windSpeedDay > 0) {
                        conditionDay += ". ";
                        // The speed is divided by 3.6 to get m/s before formatting, and the
                        // direction name is lowercased to fit inside the sentence.
                        conditionDay += context.getString(
                                StringIds.windFormat,
                                WeatherMath.windDirectionName(context, windBearingDay).toLowerCase(),
                                WeatherFormatter.getInstance().getWindSpeedText(windSpeedDay * 0.277777778)) + ". ";
                        if (WeatherMath.hasPrecipitation(rainfallDay)) {
                            // The percent is rounded with Math.round, so 34.6 is shown as 35.
                            conditionDay += WeatherMath.capitalize(context.getString(StringIds.precipitation)) + " " + Math.round(rainfallDay) + "%, ";
                            conditionDay += WeatherMath.formatPrecipitation(rainfallAmountDay) + ".";
                        }
                    }

                    if (!Double.isNaN(windSpeedNight) && windSpeedNight > 0) {
                        conditionNight += ". ";
                        conditionNight += context.getString(
                                StringIds.windFormat,
                                WeatherMath.windDirectionName(context, windBearingNight).toLowerCase(),
                                WeatherFormatter.getInstance().getWindSpeedText(windSpeedNight * 0.277777778)) + ". ";
                        if (WeatherMath.hasPrecipitation(rainfallNight)) {
                            conditionNight += WeatherMath.capitalize(context.getString(StringIds.precipitation)) + " " + Math.round(rainfallNight) + "%, ";
                            conditionNight += WeatherMath.formatPrecipitation(rainfallAmountNight) + ".";
                        }
                    }
                    reading.setWindDirection(conditionNight);

                    reading.setSummaryDay(conditionDay);
                    // An empty chosen code leaves the icon unset. The icon always uses the day
                    // variant, even when the night part was picked.
                    if (!TextUtils.isEmpty(tmpIcon)) {
                        reading.setIconCode(toIconName(tmpIcon, false));
                    }
                    readings.add(reading);
                }
            }
            forecast.setReadings(readings);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return forecast;
    }

    /**
     * Keeps only hours that start at or after the top of the current hour in the location's time
     * zone. For example, at 14:37 local time the cutoff is 14:00, so a 13:00 entry is dropped and
     * 14:00 is kept. Cloud cover times 100 goes to setWindBearing, precipitationIntensity to
     * setAvgTemp, and precipitationChance in percent to setRainfall.
     */
    public Section parseHourly(Object o, Location2 location2) {
        Section section;
        try {
            JSONArray jsonArrayHours = ((JSONObject) o).getJSONArray("hours");
            section = new Section();
            ArrayList<Reading> details = new ArrayList<>();
            // Truncating in the location's zone matters where the offset is not a whole number of
            // hours, such as +05:30, because there the hour boundary differs from UTC's.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location2.resolveTimeZone()));
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            for (int i = 0; i < jsonArrayHours.length(); i++) {
                JSONObject jsonObject = jsonArrayHours.getJSONObject(i);
                Reading detail = new Reading();
                String icon = jsonObject.getString("conditionCode");
                icon = WeatherIconTables.camelCaseNames.containsKey(icon) ? WeatherIconTables.camelCaseNames.get(icon) : icon;

                // The summary uses the code before toIconName, while the icon below gets the night
                // variant.
                String description = WeatherIconTables.getTextForCondition(icon);
                detail.setSummaryDay(description);
                detail.setIconCode(toIconName(icon, !jsonObject.getBoolean("daylight")));

                long time = parseIsoTime(jsonObject.getString("forecastStart"));
                // parseIsoTime returns seconds, so the time is scaled by 1000 to compare with the
                // calendar's milliseconds; an unparsable time gives 0 and is dropped.
                if (time * 1000 >= calendar.getTimeInMillis()) {
                    detail.setTimestamp(time);

                    detail.setTemperature(WeatherMath.celsiusToFahrenheit(optDoubleValue(jsonObject, "temperature")));

                    detail.setRelativeHumidity(optDoubleValue(jsonObject, "humidity"));

                    detail.setHumidity(optDoubleValue(jsonObject, "windSpeed") * 0.277777778);

                    detail.setUvIndex(optDoubleValue(jsonObject, "windGust") * 0.277777778);

                    detail.setVisibility(optDoubleValue(jsonObject, "windDirection"));

                    detail.setWindChill(WeatherMath.celsiusToFahrenheit(optDoubleValue(jsonObject, "temperatureApparent")));

                    detail.setWindBearing(optDoubleValue(jsonObject, "cloudCover") * 100);

                    detail.setPrecipChance(optDoubleValue(jsonObject, "uvIndex"));

                    detail.setAvgTemp(optDoubleValue(jsonObject, "precipitationIntensity"));

                    detail.setRainfall(optDoubleValue(jsonObject, "precipitationChance") * 100);

                    detail.setPressure(WeatherMath.celsiusToFahrenheit(optDoubleValue(jsonObject, "temperatureDewPoint")));

                    details.add(detail);
                }
            }
            section.setReadings(details);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return section;
    }

    /**
     * Returns "en" when the language has no mapping or maps to an empty string.
     */
    public String getLanguageCode() {
        String code = LANGUAGE_MAP.get(WeatherConfig.requireInstance().getLanguage());
        return TextUtils.isEmpty(code) ? "en" : code;
    }

    /**
     * Parses a UTC time with a literal trailing Z and returns whole epoch seconds, so
     * "1970-01-01T00:01:00Z" gives 60. A fresh formatter per call means no formatter state is
     * shared between calls. On a parse failure it logs and returns 0, which callers store like any
     * other timestamp.
     */
    public long parseIsoTime(String input) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = df.parse(input);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Accepts either the wrapper from resolveCacheId, whose "data" string is parsed a second time,
     * or bare WeatherKit JSON. currentWeather, forecastHourly and forecastDaily must exist or the
     * result is null, but a part whose own parser fails is stored as null.
     */
    @Override
    public WeatherData parseResponse(Location2 location2, String rawData) {
        if (TextUtils.isEmpty(rawData)) {
            return null;
        }

        try {
            WeatherData weatherData = new WeatherData();
            JSONObject jsonObjectResponse = new JSONObject(rawData);
            JSONObject jsonObjectData;
            if (jsonObjectResponse.has("data")) {
                jsonObjectData = new JSONObject(jsonObjectResponse.getString("data"));
            } else {
                jsonObjectData = jsonObjectResponse;
            }
            JSONObject jsonObjectCurrentWeather = jsonObjectData.getJSONObject("currentWeather");
            JSONObject jsonObjectForecastHourly = jsonObjectData.getJSONObject("forecastHourly");
            JSONObject jsonObjectForecastDaily = jsonObjectData.getJSONObject("forecastDaily");

            Slot slot = parseCurrent(jsonObjectCurrentWeather);
            Section section = parseHourly(jsonObjectForecastHourly, location2);
            Forecast forecast = parseDaily(jsonObjectForecastDaily);

            weatherData.setSlot(slot);
            weatherData.setSection(section);
            weatherData.setForecast(forecast);

            // When weatherAlerts is present it is only logged and no alerts are set; the wrapper's
            // alert text is read only when weatherAlerts is absent.
            if (jsonObjectData.has("weatherAlerts")) {
                try {
                    JSONObject jsonObjectWeatherAlerts = jsonObjectData.getJSONObject("weatherAlerts");
                    Logger.log("jsonAlert", jsonObjectWeatherAlerts + "----");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (jsonObjectResponse.has("alert")) {
                        String alertJson = jsonObjectResponse.getString("alert");
                        // A JSON array goes to the AccuWeatherProvider2 parser, an object with
                        // non-null vt1alerts goes to FlexSource, and an object with an alerts
                        // array goes to AlertsParser. Any other shape sets no alerts.
                        if (alertJson.startsWith("[")) {
                            JSONArray jsonArrayAlert = new JSONArray(alertJson);
                            weatherData.setAlerts(AccuWeatherProvider2.getInstance().parseAlerts(jsonArrayAlert));
                        } else {
                            JSONObject jsonObjectAlert = new JSONObject(jsonObjectResponse.getString("alert"));
                            if (jsonObjectAlert.has("vt1alerts") && !jsonObjectAlert.isNull("vt1alerts")) {
                                weatherData.setAlerts(FlexSource.parseAlerts(jsonObjectAlert.getJSONObject("vt1alerts")));
                            } else if (jsonObjectAlert.has("alerts")) {
                                weatherData.setAlerts(AlertsParser.parseAlerts(jsonObjectAlert.getJSONArray("alerts")));
                            }
                        }
                    }
                } catch (Exception e) {
                    // An alert failure is logged and leaves the weather data in place.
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

    @Override
    public String getLocationId(Location2 location2) {
        // The language, latitude and longitude form the path, and dataSets names the sections
        // parseResponse looks for.
        String url = String.format(Locale.ENGLISH, "https://weatherkit.apple.com/api/v1/weather/%s/%s/%s?dataSets=currentWeather,forecastDaily,forecastHourly,weatherAlerts", getLanguageCode(), location2.getLatitude(), location2.getLongitude());
        Logger.log("getRequestUrl", url + "");
        return url;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.APPLE_WEATHERKIT;
    }

    /**
     * Fetches the alerts before the weather: countries that FlexSource flags use
     * TwcWeatherProvider's alert URL, and all others use AccuWeatherProvider2. The result is a
     * JSON object holding the weather text under "data" and the alert text under "alert", which is
     * the shape parseResponse unwraps. An empty weather response, or any exception including one
     * from the alert fetch, returns null. With org.json, a null alert text leaves the "alert" key
     * out.
     */
    @Override
    public String resolveCacheId(Location2 location2) {
        try {
            String alertJson;
            if (FlexSource.isAlertCountry(location2)) {
                alertJson = WeatherClient.getInstance().fetchText(TwcWeatherProvider.getInstance().buildAlertUrl(location2));
            } else {
                alertJson = AccuWeatherProvider2.getInstance().fetchAlerts(location2);
            }
            String json = WeatherClient.getInstance().fetchText(getLocationId(location2));
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", json);
                jsonObject.put("alert", alertJson);
                return jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
