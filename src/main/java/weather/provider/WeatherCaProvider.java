/*
 * Turns one location's combined forecast response (a JSON array whose first element holds the
 * current observation, daily periods, hourly periods and sunrise/sunset times) into a WeatherData
 * with the current slot, the daily forecast, the hourly section and any alerts. getCached drives
 * the flow: it reads the stored response, fetches alerts and, when the observation has no
 * temperature, fetches a separate observation and merges both into that first element.
 * parseResponse then parses the daily forecast first, writes sunrise and sunset onto its first two
 * readings, uses them to choose the day or night icon for the observation, and passes them on to
 * the hourly parse. The unit and language helpers read the shared WeatherConfig instance on every
 * call.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class WeatherCaProvider extends WeatherCache {
    /**
     * Maps the app's language code to the provider's language code; only English and French are
     * listed, and any other language gets icon-based text in place of the provider's condition
     * phrases.
     */
    public static HashMap<String, String> supportedLanguages = new HashMap<>();

    static {
        supportedLanguages.put("en", "en");
        supportedLanguages.put("fr", "fr");
    }

    private static WeatherCaProvider instance;

    /**
     * Created lazily on the first call; every later call returns that same object.
     */
    public static WeatherCaProvider getInstance() {
        if (instance == null) instance = new WeatherCaProvider();

        return instance;
    }

    /**
     * Only TEMP_F scales the value; every other unit returns it unchanged. For example, 30.0 with
     * TEMP_F gives about 1015.9.
     */
    private double convertAltimeter(double altimeter, units.TemperatureUnit unit) {
        double newAltimeter = altimeter;

        if(unit == units.TemperatureUnit.TEMP_F) { // inches of mercury to millibars
            newAltimeter = newAltimeter * 33.8638866667;
        }

        return newAltimeter;
    }

    /**
     * Every unit except TEMP_F goes through celsiusToFahrenheit, so the result ends up on the
     * Fahrenheit scale whichever unit was passed.
     */
    public double convertTemperature(double temperature, units.TemperatureUnit unit) {
        double newTemperature = temperature;

        if(unit != units.TemperatureUnit.TEMP_F) {
            newTemperature = app.util2.WeatherMath.celsiusToFahrenheit(newTemperature);
        }

        return newTemperature;
    }

    /**
     * Every unit except TEMP_F is scaled by 0.621371192; for example, 10 km gives about 6.21
     * miles.
     */
    private double convertDistance(double miles, units.TemperatureUnit unit) {

        double newDistance = miles;

        if(unit != units.TemperatureUnit.TEMP_F) {// Convert km to miles
            newDistance = newDistance * 0.621371192;
        }

        return newDistance;
    }

    /**
     * Both branches return metres per second: 10 mph gives 4.47 m/s, and 36 kph gives 10.0 m/s.
     */
    public double convertWindSpeed(double windSpeed, units.TemperatureUnit unit) {
        double newWindSpeed;

        if(unit == units.TemperatureUnit.TEMP_F) // convert mph to m/s
            newWindSpeed = windSpeed * 0.44704;
        else // Convert kph to m/s
            newWindSpeed = windSpeed * 0.277777778;

        return newWindSpeed;
    }

    /**
     * Returns "m" only for TEMP_C; any other unit, null included, returns "e". getCached puts this
     * code into the separate observation request.
     */
    public String getUnitsCode() {
        String unitsCode;
        units.TemperatureUnit temperatureUnit = app.common.WeatherConfig.requireInstance().getDataCallback();

        if(temperatureUnit == units.TemperatureUnit.TEMP_C) {
            unitsCode = "m";
        } else {
            unitsCode = "e";
        }

        return unitsCode;
    }

    /**
     * A language with no entry in supportedLanguages gives null, which TextUtils.isEmpty treats as
     * empty, so "de" resolves to "en" while "fr" stays "fr".
     */
    public String getLanguageCode() {
        String langCode = supportedLanguages.get(app.common.WeatherConfig.requireInstance().getLanguage());

        if(TextUtils.isEmpty(langCode)) {
            // default to en
            langCode = "en";
        }

        return langCode;
    }

    /**
     * Reads the current conditions from one of two shapes and returns a Slot whose detail holds a
     * single Reading, or null if any key is missing or a cast fails. Several values are stored
     * through setters with other names, for example the dew point through setPressure and the wind
     * speed through setHumidity, so a reader of the Reading must use those same setters' fields.
     */
    public Slot parseObservation(Object info, Location2 location, boolean isNight) {
        try {
            JSONObject result = (JSONObject) info;

            // getCached adds "currently" only when the provider's own observation had no
            // temperature, so this key decides which payload shape is read.
            if(result.has("currently")) {
                // observation fetched separately from the weather.com api
                Reading currentReport = new Reading();

                Slot data = new Slot();
                // The value is the raw response text of the separate observation request, so it is
                // parsed a second time as JSON.
                String observations = result.getString("currently");
                JSONObject jsonData = new JSONObject(observations);
                JSONObject currentObservation = jsonData.getJSONObject("vt1observation");

                // get the temperature unit. This will determine what units the provider returns the data in
                // Fahrenheit or Metric units
                units.TemperatureUnit temperatureUnit = app.common.WeatherConfig.requireInstance().getDataCallback();

                // temperature
                double temperature = optDoubleValue(currentObservation, "temperature");
                temperature = convertTemperature(temperature, temperatureUnit);

                currentReport.setTemperature(temperature);

                // feels like temperature
                double feelsLike = optDoubleValue(currentObservation, "feelsLike");
                feelsLike= convertTemperature(feelsLike, temperatureUnit);

                currentReport.setWindChill(feelsLike);

                // dew point
                double dew = optDoubleValue(currentObservation, "dewPoint");
                dew = convertTemperature(dew, temperatureUnit);
                // The dew point is kept in the field set by setPressure; the other branch stores
                // its dew point there too.
                currentReport.setPressure(dew);

                // visibility
                double visibility = optDoubleValue(currentObservation, "visibility");

                // convert km to miles
                visibility = convertDistance(visibility, temperatureUnit);
                currentReport.setSnowfall(visibility);

                // humidity
                double relativeHumidity = optDoubleValue(currentObservation, "humidity");
                // Humidity arrives as a percentage and is stored as a fraction, so 65 becomes
                // 0.65.
                currentReport.setRelativeHumidity(relativeHumidity / 100.0);

                double uv = optDoubleValue(currentObservation, "uvIndex");
                // The UV index is kept in the field set by setPrecipChance; the second branch sets
                // that field to NaN.
                currentReport.setPrecipChance(uv);

                double windSpeed = optDoubleValue(currentObservation, "windSpeed");
                // convert to m/s
                double newWind = convertWindSpeed(windSpeed, temperatureUnit);
                currentReport.setHumidity(newWind);

                double windDirection = optDoubleValue(currentObservation, "windDirDegrees");
                // The wind direction in degrees is stored through setVisibility, while the second
                // branch stores a direction string through setWindDirection.
                currentReport.setVisibility(windDirection);

                String iconCode = currentObservation.getString("icon");

                // The icon code is mapped through numericCodeAliases; a code with no alias leaves
                // the reading's icon unset, with no fallback.
                String newIconCode = app.common.WeatherIconTables.numericCodeAliases.get(iconCode);

                if (!TextUtils.isEmpty(newIconCode)) {
                    currentReport.setIcon(toIconName(newIconCode, isNight));
                }

                double altimeter = optDoubleValue(currentObservation, "altimeter");
                altimeter = convertAltimeter(altimeter, temperatureUnit);

                // The converted altimeter value is kept in the field set by setFogChance, the same
                // field that receives the pressure in the second branch.
                currentReport.setFogChance(altimeter);

                String phrase = currentObservation.getString("phrase");
                currentReport.setSummaryDay(phrase);

                String dateStr = currentObservation.getString("observationTime");
                // The timestamp text is parsed by the TwcWeatherProvider singleton, which is the
                // same provider that builds the alert and observation requests in getCached.
                long observationTime = TwcWeatherProvider.getInstance().parseTimestamp(dateStr);

                currentReport.setTime(observationTime);


                data.setDetail(currentReport);

                return data;
            }
            // observation included in the provider's own response
            Reading currentReport = new Reading();

            Slot data = new Slot();
            // Each measurement here is an object that holds per-unit values; the code reads the
            // "imperial" entry for all of them except pressure.
            JSONObject currentObservation = result.getJSONObject("observation");

            // The reading is stamped with the time of the request in epoch seconds. The calendar's
            // zone does not change the epoch value it returns.
            TimeZone tz = TimeZone.getTimeZone(location.resolveTimeZone());
            Calendar calendar = Calendar.getInstance(tz);
            long timeMilis = calendar.getTimeInMillis();

            long requestTime = timeMilis / 1000L;

            double temp = optDoubleValue(currentObservation.getJSONObject("temperature"), "imperial");
            double dewPt = optDoubleValue(currentObservation.getJSONObject("dewpoint"), "imperial");
            double feelsLike = optDoubleValue(currentObservation.getJSONObject("feelsLike"), "imperial");
            // The "metric" pressure is multiplied by 10, so 101.3 becomes 1013.0.
            double pressure = optDoubleValue(currentObservation.getJSONObject("pressure"), "metric") * 10.0;
            double visibility = optDoubleValue(currentObservation.getJSONObject("visibility"), "imperial");
            double relHum = optDoubleValue(currentObservation, "humidity") / 100.0;

            double windSpeed = optDoubleValue(currentObservation.getJSONObject("windSpeed"), "imperial");
            String windDir = currentObservation.getString("windDirection");
            String iconCode = currentObservation.getString("iconCode");
            String desc;
            // Two-digit icon codes are replaced through twoDigitCodes before being turned into an
            // icon name; codes not in the table pass through unchanged.
            if(app.common.WeatherIconTables.twoDigitCodes.containsKey(iconCode)) {
                iconCode = app.common.WeatherIconTables.twoDigitCodes.get(iconCode);
            }

            desc = toIconName(iconCode, isNight);
            double feelsLikeTemp;

            // A NaN feels-like value is replaced by a heat index computed from the temperature and
            // the humidity fraction.
            if(Double.isNaN(feelsLike))
                feelsLikeTemp = app.util2.WeatherMath.heatIndex(temp, relHum);
            else
                feelsLikeTemp = feelsLike;

            String phrase = "";

            // The provider's condition text is used only for English and French. Other languages
            // get a phrase derived from the icon name.
            if(supportedLanguages.containsKey(app.common.WeatherConfig.requireInstance().getLanguage())) {
                phrase = currentObservation.getString("condition");
            } else {
                phrase = app.common.WeatherIconTables.getTextForCondition(desc);
            }

            // If the provider sends an empty condition, the phrase falls back to the icon-based
            // text, so the summary is never left empty when an icon name is present.
            if (TextUtils.isEmpty(phrase)) {
                phrase = app.common.WeatherIconTables.getTextForCondition(desc);
            }

            currentReport.setIcon(desc);
            currentReport.setTemperature(temp);
            currentReport.setPressure(dewPt);
            currentReport.setWindChill(feelsLikeTemp);
            currentReport.setFogChance(pressure);
            currentReport.setSnowfall(visibility);
            currentReport.setRelativeHumidity(relHum);

            // convert to m/s
            windSpeed = windSpeed * 0.44704;
            // The imperial wind speed is stored in m/s through setHumidity; for example, 20 mph
            // gives about 8.94.
            currentReport.setHumidity(windSpeed);
            currentReport.setWindDirection(windDir);
            currentReport.setSummaryDay(phrase);

            currentReport.setTime(requestTime);

            // This payload has no UV value, so the field that holds UV in the first branch is set
            // to NaN.
            currentReport.setPrecipChance(Double.NaN);

            data.setDetail(currentReport);

            return data;

        } catch  (Exception e) {
            // Any parse failure makes the method return null, and parseResponse then returns null
            // for the whole response.
            e.printStackTrace();
        }

        return null;

    }

    @Override
    public String getLocationId(Location2 location) {

        // Builds the request URL from the language code and the coordinates, logs it under the
        // provider's name, and returns it as the location id.
        String apiURL = String.format(Locale.ENGLISH,"https://app.weather.gc.ca/v1/%s/Location/%s,%s",
                getLanguageCode(), location.getLatitude(), location.getLongitude());

        app.util2.Logger.log(getProvider().toString(), "" + apiURL);

        return apiURL;
    }

    /**
     * Pairs each daytime period with the night period that follows it, giving one Reading per
     * calendar day. Returns null on any exception.
     */
    public Forecast parseDailyForecast(Object info, Location2 location) {

        try {

            JSONObject results = (JSONObject) info;

            JSONArray days = results.getJSONArray("daily");
            // The issue time is in epoch seconds. Reading n is stamped with the issue time plus n
            // days, counted in the location's zone.
            long dateTime = results.getLong("dailyIssuedTimeEpoch");

            TimeZone tz = TimeZone.getTimeZone(location.resolveTimeZone());
            Calendar calendar = Calendar.getInstance(tz);
            calendar.setTimeInMillis(dateTime * 1000L);

            Forecast forecast = new Forecast();
            ArrayList<Reading> reports  = new ArrayList<Reading>();
            // The else branch advances i a second time to consume the night period. For example,
            // [Mon, Mon night, Tue, Tue night] gives two readings.
            for(int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                long date = calendar.getTimeInMillis() / 1000L;

                String title = day.getString("periodLabel");
                double minTemperature;
                String desc = "";
                double maxTemperature;

                double precipAmount;
                String code = "";

                String conditionDay = "";
                String conditionNight = "";

                Reading report = new Reading();

                report.setTime(date);

                // Only the first period can be a night-only "Tonight" period, detected by its
                // English or French label. It yields a reading with a low temperature and a NaN
                // high. So [Tonight, Tue, Tue night] also gives two readings.
                if(i == 0 && (title.contains("Tonight") || title.equals("Ce soir et cette nuit"))) {
                    minTemperature = optDoubleValue(day.getJSONObject("temperature"), "imperial");
                    precipAmount = optDoubleValue(day, "precip");
                    code = day.getString("iconCode");
                    conditionNight = day.getString("text");
                    maxTemperature = Double.NaN;
                } else {
                    maxTemperature = optDoubleValue(day.getJSONObject("temperature"), "imperial");

                    precipAmount = optDoubleValue(day, "precip");
                    code = day.getString("iconCode");
                    conditionDay = day.getString("text");
                    // get the following night period
                    i++;

                    // A daytime period that ends the list has no night partner, so its low is NaN.
                    if(i < days.length()) {
                        JSONObject weekdayNight = days.getJSONObject(i);
                        minTemperature = optDoubleValue(weekdayNight.getJSONObject("temperature"), "imperial");
                        conditionNight = weekdayNight.getString("text");
                        double precipAmtExt = optDoubleValue(weekdayNight, "precip");

                        // The night's precipitation replaces the day's when it is larger or when
                        // the day's value is NaN. For example, day 40 and night 60 gives 60, and
                        // day NaN and night 20 gives 20.
                        if ((!Double.isNaN(precipAmtExt) && precipAmtExt > precipAmount) ||
                                Double.isNaN(precipAmount)) {

                            precipAmount = precipAmtExt;
                        }
                    } else {
                        minTemperature = Double.NaN;
                    }
                }


                if(app.common.WeatherIconTables.twoDigitCodes.containsKey(code)) {
                    code = app.common.WeatherIconTables.twoDigitCodes.get(code);
                }

                // The icon is always the daytime form, taken from the daytime period's code, or
                // from the night code for a leading "Tonight" period.
                String daytimeIcon = toIconName(code, false);

                report.setIcon(daytimeIcon);
                report.setTemperatureMax(maxTemperature);
                report.setTemperatureMin(minTemperature);
                // The precipitation figure is stored through setAvgTemp; the hourly parse does the
                // same.
                report.setAvgTemp(precipAmount);
                report.setIcon(daytimeIcon);

                // For English and French, the day text becomes the summary and the night text is
                // stored through setWindDirection. Other languages get only an icon-based summary,
                // and the night text is dropped.
                if(supportedLanguages.containsKey(app.common.WeatherConfig.requireInstance().getLanguage())) {
                    report.setSummaryDay(conditionDay);
                    report.setWindDirection(conditionNight);
                } else {
                    desc = app.common.WeatherIconTables.getTextForCondition(report.getIcon());
                    report.setSummaryDay(desc);
                }

                reports.add(report);

                // The date advances by one day for each reading produced, not for each period
                // read.
                calendar.add(Calendar.DAY_OF_MONTH, +1);

            }

            forecast.setReadings(reports);

            return forecast;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one Reading per hourly entry. The sunrise and sunset values of today and tomorrow
     * decide whether each hour gets a night icon. Returns null on any exception.
     */
    public Section parseHourlyForecast(Object info, Reading today, Reading tomorrow) {
        try {

            JSONArray hours = (JSONArray) info;

            Section sections = new Section();
            ArrayList<Reading> reports = new ArrayList<Reading>();

            // These values are set by parseResponse on the first two daily readings before this
            // method is called.
            long todaySunrise = today.getSunrise();
            long todaySunset = today.getSunset();
            long tomorrowSunrise = tomorrow.getSunrise();
            long tomorrowSunset = tomorrow.getSunset();

            for(int i = 0; i < hours.length(); i++) {
                JSONObject hour = hours.getJSONObject(i);

                // The epoch time arrives in seconds and is turned into milliseconds for the
                // day/night comparison.
                long dateTime = hour.getLong("epochTime")*1000L;
                double temp = optDoubleValue(hour.getJSONObject("temperature"), "imperial");
                double feelsLikeTemp = optDoubleValue(hour.getJSONObject("feelsLike"), "imperial");

                double windSpeed = optDoubleValue(hour.getJSONObject("windSpeed"), "imperial");
                double windSpeedGust = optDoubleValue(hour.getJSONObject("windGust"), "imperial");

                String phrase = "";

                double precipitation = optDoubleValue(hour, "precip");
                String windDir = hour.getString("windDir");

                String code = hour.getString("iconCode");

                if(app.common.WeatherIconTables.twoDigitCodes.containsKey(code)) {
                    code = app.common.WeatherIconTables.twoDigitCodes.get(code);
                }

                // An hour counts as night when it falls after today's sunset and before tomorrow's
                // sunrise, or after tomorrow's sunset. Hours before today's sunrise count as day.
                String iconName;

                // dateTime, sunrise and sunset are all in milliseconds.
                boolean isNight = (dateTime > todaySunset && dateTime < tomorrowSunrise)
                        || (dateTime > tomorrowSunset);

                iconName = toIconName(code, isNight);

                if(supportedLanguages.containsKey(app.common.WeatherConfig.requireInstance().getLanguage())) {
                    phrase = hour.getString("condition");
                } else {
                    phrase = app.common.WeatherIconTables.getTextForCondition(iconName);
                }

                Reading report = new Reading();

                report.setIcon(iconName);

                report.setTemperature(temp);

                report.setWindChill(feelsLikeTemp);

                windSpeed = windSpeed * 0.44704; // mph to m/s

                report.setHumidity(windSpeed);

                // The gust is stored in m/s through setUvIndex only when it is not NaN; otherwise
                // that field keeps whatever a new Reading holds.
                if(!Double.isNaN(windSpeedGust)) {
                    windSpeedGust = windSpeedGust * 0.44704; // mph to m/s
                    report.setUvIndex(windSpeedGust);
                }

                report.setWindDirection(windDir);

                report.setSummaryDay(phrase);

                // The precipitation goes through setAvgTemp, and the time is stored back in epoch
                // seconds.
                report.setAvgTemp(precipitation);
                report.setTime(dateTime / 1000L);

                reports.add(report);
            }

            sections.setReadings(reports);

            return sections;

        } catch (Exception e) {
                e.printStackTrace();
        }

        return null;
    }

    /**
     * Expects one JSON object with "dailyFcst", "riseSet", "riseSetNextDay" and "hourlyFcst", and
     * optionally "currently" and "alert". Returns null on empty input, on any missing key, or when
     * any of the three parsers returns null. Alerts are the only optional part.
     */
    @Override
    public WeatherData parseResponse(Location2 location, String result) {

        String json = result;

        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject results = new JSONObject(json);

                WeatherData data = new WeatherData();


                JSONObject forecastData = results.getJSONObject("dailyFcst");

                // The daily forecast is parsed first because its first two readings receive the
                // sunrise and sunset times that the observation and the hourly parse rely on.
                Forecast forecast = parseDailyForecast(forecastData, location);

                if(forecast == null)
                    return null;

                JSONObject todayRiseSet = results.getJSONObject("riseSet");
                JSONObject tomorrowRiseSet = results.getJSONObject("riseSetNextDay");

                // The forecast needs at least two readings. With fewer, get(1) throws and the
                // outer catch returns null.
                Reading todayReport = (Reading) forecast.getReadings().get(0);
                Reading tomorrowReport = (Reading) forecast.getReadings().get(1);

                Calendar c = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));

                String sunrise = todayRiseSet.getJSONObject("rise").getString("time");

                String timeText[];

                // Times come as "6:45" or as "6h45"; both split into hour 6 and minute 45. Only
                // the hour and minute are set, so the seconds and milliseconds keep the current
                // clock values.
                if(sunrise.contains(":")) {
                    timeText = sunrise.split(":");
                } else {
                    timeText = sunrise.split("h");
                }

                // The calendar keeps the current date in the location's zone for today's rise and
                // set; it moves one day on for the "next day" values.
                c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeText[0]));
                c.set(Calendar.MINUTE, Integer.valueOf(timeText[1]));
                todayReport.setSunrise(c.getTimeInMillis() / 1000L);

                String sunset = todayRiseSet.getJSONObject("set").getString("time");

                if(sunset.contains(":")) {
                    timeText = sunset.split(":");
                } else {
                    timeText = sunset.split("h");
                }

                c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeText[0]));
                c.set(Calendar.MINUTE, Integer.valueOf(timeText[1]));
                todayReport.setSunset(c.getTimeInMillis() / 1000L);

                sunrise = tomorrowRiseSet.getJSONObject("rise").getString("time");
                // The calendar moves one day forward only after today's values are written, so
                // both of tomorrow's times fall on the next date.
                c.add(Calendar.DAY_OF_MONTH, 1);

                if(sunrise.contains(":")) {
                    timeText = sunrise.split(":");
                } else {
                    timeText = sunrise.split("h");
                }

                c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeText[0]));
                c.set(Calendar.MINUTE, Integer.valueOf(timeText[1]));
                tomorrowReport.setSunrise(c.getTimeInMillis() / 1000L);

                sunset = tomorrowRiseSet.getJSONObject("set").getString("time");

                if(sunset.contains(":")) {
                    timeText = sunset.split(":");
                } else {
                    timeText = sunset.split("h");
                }

                c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeText[0]));
                c.set(Calendar.MINUTE, Integer.valueOf(timeText[1]));
                tomorrowReport.setSunset(c.getTimeInMillis() / 1000L);


                data.setForecast(forecast);

                long sunriseTime = todayReport.getSunrise();
                long sunsetTime = todayReport.getSunset();

                long currentTime = System.currentTimeMillis();

                // getSunrise and getSunset give milliseconds, like currentTimeMillis.
                boolean isNight = currentTime < sunriseTime || currentTime >= sunsetTime;

                // The observation is parsed only after the sunrise and sunset have been written,
                // because the night flag depends on them.
                Slot reports = parseObservation(results, location, isNight);

                if(reports == null)
                    return null;

                data.setSlot(reports);

                JSONObject hourlyforecastData = results.getJSONObject("hourlyFcst");

                JSONArray hours = hourlyforecastData.getJSONArray("hourly");

                Section sections = parseHourlyForecast(hours, todayReport, tomorrowReport);

                if(sections == null)
                    return null;

                data.setSection(sections);

                // parse alerts
                try {
                    // Alert parsing has its own catch, so a malformed alert payload leaves the
                    // alerts unset and does not discard the rest of the data.
                    if(results.has("alert")) {
                        String alertNew = results.getString("alert");
                        JSONObject alertRoot = new JSONObject(alertNew);
                        // An alert object with a non-null "vt1alerts" goes to FlexSource;
                        // otherwise an "alerts" array goes to AlertsParser.
                        if(alertRoot.has("vt1alerts") && !alertRoot.isNull("vt1alerts")) {
                            data.setAlerts(FlexSource.parseAlerts(alertRoot.getJSONObject("vt1alerts")));
                        } else if(alertRoot.has("alerts")) {
                            data.setAlerts(AlertsParser.parseAlerts(alertRoot.getJSONArray("alerts")));
                        }
                    }
                } catch (Exception e) {

                }

                // The provider tag is set only on successfully parsed data.
                data.setProvider(getProvider());
                return data;
            } catch(Exception e) {
                return null;
            }
        }

        return null;
    }


    @Override
    public app.common.WeatherProvider getProvider() {
        return app.common.WeatherProvider.WEATHER_CA;
    }

    /**
     * Takes the stored response for the location, enriches its first array element with alerts
     * and, when needed, a separate observation, then parses it. The alert request is made on every
     * call, even when there is no stored response.
     */
    @Override
    public WeatherData getCached(Location2 location) {
        String response = resolveCacheId(location);
        String alertJson = null;

        TwcWeatherProvider alertRequest = TwcWeatherProvider.getInstance();

        alertJson = app.util2.WeatherClient.getInstance().fetchText(alertRequest.buildAlertUrl(location));

        if(!TextUtils.isEmpty(response)) {

            try {
                JSONArray results = new JSONArray(response);
                JSONObject today = results.getJSONObject(0);

                JSONObject currentObservation = today.getJSONObject("observation");

                // A null observation temperature triggers a second request whose raw text is
                // stored under "currently", which switches parseObservation to its first branch.
                if(currentObservation.isNull("temperature")) {
                    String apiURL = String.format(Locale.ENGLISH,"https://api.weather.com/v2/turbo/vt1observation?apiKey=%s&" +
                                    "format=json&units=%s&language=%s&geocode=%s,%s",
                            alertRequest.getApiKey(), getUnitsCode(), alertRequest.getLanguageCode(),
                            location.getLatitude(), location.getLongitude());

                    String observationResponse = app.util2.WeatherClient.getInstance().fetchText(apiURL);

                    today.put("currently", observationResponse);
                }

                // If the alert fetch gave null, org.json removes the key, and parseResponse then
                // skips alerts.
                today.put("alert", alertJson);

                // The merged first element, not the whole array, is what gets parsed and cached.
                response = today.toString();
                WeatherData data = parseResponse(location, response);

                if(data != null) {
                    // The cache time and JSON are written only after a successful parse, so a
                    // failed parse leaves the earlier cache untouched.
                    saveCacheTime(location, System.currentTimeMillis());
                    saveCachedJson(location,response);
                }

                return data;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Delegates to the FallbackProvider singleton.
     */
    @Override
    public WeatherData fetchFallback(Location2 location) {
        return FallbackProvider.getInstance().loadWeather(location);
    }

}
