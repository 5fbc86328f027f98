/*
 * Turns a Dark Sky JSON forecast response into the app's WeatherData model, and builds the request
 * URL for it. parseResponse splits the root into daily, currently, hourly and alerts sections.
 * Daily is parsed first because its readings hold the sunrise and sunset times used for day or
 * night icons. The first daily reading serves the current slot, and the daily readings keyed by
 * day of month serve each hourly point. parseDataPoint is shared by all three sections, and its
 * forecast flag picks either daily fields or instant fields.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import app.common.StringIds;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherMath;
import mobi.meldalio.weatherapi.utils.ApiUtils;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared by the whole process, so the cached API key is fetched at most once per
 * successful lookup.
 */
public class DarkSkyProvider extends WeatherCache {

  private static DarkSkyProvider instance;

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static DarkSkyProvider getInstance() {
    if (instance == null) {
      instance = new DarkSkyProvider();
    }
    return instance;
  }

  /**
   * Maps the app's configured language code to the lang value sent in the request. Regional
   * variants such as "pt-PT" and "pt-BR" both map to "pt". parseDataPoint also checks this table
   * to decide whether the server's summary text can be shown.
   */
  public static HashMap<String, String> languageCodes;

  static {
    languageCodes = new HashMap<>();
    languageCodes.put("en", "en");
    languageCodes.put("de", "de");
    languageCodes.put("hu", "hu");
    languageCodes.put("tr", "tr");
    languageCodes.put("zh-CN", "zh");
    languageCodes.put("zh-TW", "zh-tw");
    languageCodes.put("fr", "fr");
    languageCodes.put("pt-PT", "pt");
    languageCodes.put("pl", "pl");
    languageCodes.put("ru", "ru");
    languageCodes.put("it", "it");
    languageCodes.put("pt-BR", "pt");
    languageCodes.put("ar", "ar");
    languageCodes.put("cs", "cs");
    languageCodes.put("es-ES", "es");
    languageCodes.put("nl", "nl");
    languageCodes.put("ca", "ca");
    languageCodes.put("uk", "uk");
    languageCodes.put("hr", "hr");
    languageCodes.put("sk", "sk");
    languageCodes.put("el", "el");
    languageCodes.put("sr", "sr");
    languageCodes.put("in", "id");
    languageCodes.put("es-419", "es");
    languageCodes.put("sv", "sv");
    languageCodes.put("bg", "bg");
  }

  /**
   * Maps each icon code, including its "-night" form, to a local string resource id, and both
   * forms share one id. "wind" and "tornado" have no night entry.
   */
  private static HashMap<String, Integer> iconResIds;

  static {
    iconResIds = new HashMap<>();

    iconResIds.put("clear-day", StringIds.iconClear);
    iconResIds.put("clear-night", StringIds.iconClear);

    iconResIds.put("rain", StringIds.iconRain);
    iconResIds.put("rain-night", StringIds.iconRain);

    iconResIds.put("snow", StringIds.iconSnow);
    iconResIds.put("snow-night", StringIds.iconSnow);

    iconResIds.put("sleet", StringIds.iconSleet);
    iconResIds.put("sleet-night", StringIds.iconSleet);

    iconResIds.put("wind", StringIds.iconWind);

    iconResIds.put("fog", StringIds.iconFog);
    iconResIds.put("fog-night", StringIds.iconFog);

    iconResIds.put("cloudy", StringIds.iconCloudy);
    iconResIds.put("cloudy-night", StringIds.iconCloudy);

    iconResIds.put("partly-cloudy-day", StringIds.iconPartlyCloudy);
    iconResIds.put("partly-cloudy-night", StringIds.iconPartlyCloudy);

    iconResIds.put("hail", StringIds.iconHail);
    iconResIds.put("hail-night", StringIds.iconHail);

    iconResIds.put("thunderstorm", StringIds.iconThunderstorm);
    iconResIds.put("thunderstorm-night", StringIds.iconThunderstorm);

    iconResIds.put("tornado", StringIds.iconTornado);
  }

  /**
   * A language missing from the table gives null, so the request falls back to "en".
   */
  public String getLanguage() {
    String value = languageCodes.get(WeatherConfig.requireInstance().getLanguage());
    if (TextUtils.isEmpty(value)) {
      return "en";
    }

    return value;
  }

  private String apiKey;

  /**
   * The key is looked up once and then cached. An empty result is not cached, so the lookup runs
   * again on the next call.
   */
  public String getApiKey() {
    if (TextUtils.isEmpty(apiKey)) {
      apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 3);
    }

    return apiKey;
  }

  /**
   * Reads one data point. Forecast true means a daily entry, which adds sun times and min/max
   * values; false means a current or hourly instant, which adds temperature, apparent temperature
   * and precipitation type. Fields checked with has() are skipped when absent. A JSONException,
   * for example a missing "icon" or "summary", makes it return null, and callers drop that point.
   */
  public Reading parseDataPoint(Object object, boolean forecast) {
    try {
      JSONObject data = (JSONObject) object;
      Reading reading = new Reading();

      reading.setTimestamp(optLongValue(data, "time"));

      String icon = data.getString("icon");
      reading.setIconCode(icon);

      String currentLanguageCode = WeatherConfig.requireInstance().getLanguage();
      // The server text is used only for languages the request can ask for, and for icons that
      // have no local string. Otherwise the summary comes from a local string chosen by the icon
      // code.
      if (languageCodes.containsKey(currentLanguageCode) || !iconResIds.containsKey(icon)) {
        reading.setSummaryDay(data.getString("summary"));
      } else {
        reading.setSummaryDay(WeatherConfig.requireInstance().getContext().getString(iconResIds.get(icon)));
      }

      // Only an instant point that has a precipType carries an intensity. The intensity is
      // converted from inches to millimetres, so 0.1 becomes 2.54.
      if (data.has("precipType") && !forecast) {
        String precipType = data.getString("precipType");
        double precipIntensity = optDoubleValue(data, "precipIntensity");

        if ("rain".equals(precipType)) {
          reading.setMaxTemp(WeatherMath.inchesToMm(precipIntensity));
        } else {
          reading.setMinTemp(WeatherMath.inchesToMm(precipIntensity));
        }
        reading.setAvgTemp(WeatherMath.inchesToMm(precipIntensity));
      }

      // The probability arrives as a fraction, so 0.35 is stored as 35.
      reading.setRainfall(optDoubleValue(data, "precipProbability") * 100);
      reading.setPressure(optDoubleValue(data, "dewPoint"));
      reading.setRelativeHumidity(optDoubleValue(data, "humidity"));

      // mph to m/s
      reading.setHumidity(optDoubleValue(data, "windSpeed") * 0.44704);

      // Uses the same mph factor as wind speed, so a 20 mph gust is stored as about 8.94.
      reading.setUvIndex(optDoubleValue(data, "windGust") * 0.44704);
      reading.setVisibility(optDoubleValue(data, "windBearing"));
      // Cloud cover is scaled the same way as precipitation probability, so 0.6 becomes 60.
      reading.setWindBearing(optDoubleValue(data, "cloudCover") * 100);
      reading.setFogChance(optDoubleValue(data, "pressure"));
      reading.setSoilMoisture(optDoubleValue(data, "ozone"));

      if (data.has("visibility")) {
        reading.setSnowfall(optDoubleValue(data, "visibility"));
      }

      if (data.has("uvIndex")) {
        reading.setPrecipChance(optDoubleValue(data, "uvIndex"));
      }

      if (!forecast) {
        reading.setTemperature(optDoubleValue(data, "temperature"));
        reading.setWindChill(optDoubleValue(data, "apparentTemperature"));
      } else {
        if (data.has("sunriseTime")) {
          long sunriseTime = optLongValue(data, "sunriseTime");
          reading.setSunrise(sunriseTime);
        }
        if (data.has("sunsetTime")) {
          long sunsetTime = optLongValue(data, "sunsetTime");
          reading.setSunset(sunsetTime);
        }
        if (data.has("moonPhase")) {
          reading.setPrecipDepth(optDoubleValue(data, "moonPhase"));
        }
        if (data.has("precipIntensityMax")) {
          reading.setPollen(optDoubleValue(data, "precipIntensityMax"));
        }
        if (data.has("temperatureMin")) {
          reading.setDewPoint(optDoubleValue(data, "temperatureMin"));
        }
        if (data.has("temperatureMinTime")) {
          reading.setMoonrise(optLongValue(data, "temperatureMinTime"));
        }
        if (data.has("temperatureMax")) {
          reading.setCloudCover(optDoubleValue(data, "temperatureMax"));
        }
        if (data.has("temperatureMaxTime")) {
          reading.setMoonset(optLongValue(data, "temperatureMaxTime"));
        }
        if (data.has("apparentTemperatureMin")) {
          reading.setAqi(optDoubleValue(data, "apparentTemperatureMin"));
        }
        if (data.has("apparentTemperatureMinTime")) {
          reading.setOzone(optLongValue(data, "apparentTemperatureMinTime"));
        }
        if (data.has("apparentTemperatureMax")) {
          reading.setUvMax(optDoubleValue(data, "apparentTemperatureMax"));
        }
        if (data.has("apparentTemperatureMaxTime")) {
          reading.setAirQuality(optLongValue(data, "apparentTemperatureMaxTime"));
        }
      }

      return reading;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Needs today's daily reading for its sun times. A moment counts as night before sunrise or at
   * or after sunset. With sunrise at 06:00 and sunset at 18:00, 18:00 itself gives a night icon.
   */
  public Slot parseCurrently(Object object, Reading today) {
    Reading currentDataPoint = parseDataPoint(object, false);
    if (currentDataPoint == null) {
      return null;
    }

    long sunrise = today.getSunrise();
    long sunset = today.getSunset();

    long timestamp = currentDataPoint.getTimestamp();
    boolean night = timestamp < sunrise || timestamp >= sunset;
    currentDataPoint.setIconCode(toIconName(currentDataPoint.getIconCode(), night));

    Slot current = new Slot();
    current.setDetail(currentDataPoint);

    return current;
  }

  /**
   * Data points that fail to parse are left out rather than failing the whole list. Only a JSON
   * error in the wrapper itself returns null.
   */
  public Forecast parseDaily(Object object) {
    JSONObject dailyObj = (JSONObject) object;
    Forecast forecast;
    try {
      forecast = new Forecast();
      forecast.setName(dailyObj.getString("summary"));
      forecast.setDate(dailyObj.getString("icon"));

      JSONArray data = dailyObj.getJSONArray("data");
      ArrayList<Reading> list = new ArrayList<>();

      for (int i = 0; i < data.length() - 1; i++) {
        JSONObject point = data.getJSONObject(i);
        Reading reading = parseDataPoint(point, true);
        if (reading != null) {
          String code = reading.getIconCode();
          // Daily icons are always shown in their day form, so "partly-cloudy-night" becomes
          // "partly-cloudy-day".
          if (code.contains("night")) {
            reading.setIconCode(code.replace("night", "day"));
          }

          list.add(reading);
        }
      }
      forecast.setReadings(list);
    } catch (JSONException e) {
      return null;
    }

    return forecast;
  }

  /**
   * Needs the forecast from parseDaily. Daily readings are indexed by day of month in the
   * location's time zone, and if two readings fall on the same day number, the later one wins.
   */
  public Section parseHourly(Location2 location, Object object, Forecast forecast) {
    try {
      HashMap<Integer, Reading> daily = new HashMap<>();

      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
      for (Reading reading : forecast.getReadings()) {
        cal.setTimeInMillis(reading.getTimestamp());
        daily.put(cal.get(Calendar.DAY_OF_MONTH), reading);
      }

      JSONObject hourlyObj = (JSONObject) object;

      Section section = new Section();
      section.setHeader(hourlyObj.getString("summary"));
      section.setFooter(hourlyObj.getString("icon"));

      JSONArray data = hourlyObj.getJSONArray("data");
      ArrayList<Reading> readings = new ArrayList<>();
      for (int i = 0; i < data.length() - 1; i++) {
        JSONObject point = data.getJSONObject(i);
        Reading reading = parseDataPoint(point, false);
        if (reading != null) {
          long timestamp = reading.getTimestamp();
          cal.setTimeInMillis(timestamp);
          int day = cal.get(Calendar.DAY_OF_MONTH);
          Reading today = daily.get(day);
          Reading tomorrow = daily.get(day + 1);

          // Night: outside today's daylight and before tomorrow's sunrise
          boolean night = false;
          // When either day has no daily reading, the hour keeps its day icon.
          if (today != null && tomorrow != null) {
            long sunrise = today.getSunrise();
            long sunset = today.getSunset();
            if ((timestamp < sunrise || timestamp >= sunset) && timestamp < tomorrow.getSunrise()) {
              night = true;
            }
          }

          String res = toIconName(reading.getIconCode(), night);
          // An empty result from toIconName leaves the parsed icon code unchanged.
          if (!TextUtils.isEmpty(res)) {
            reading.setIconCode(res);
          }
          readings.add(reading);
        }
      }
      section.setReadings(readings);
      return section;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Severity is set only for "advisory", compared without regard to case, and any other value
   * keeps the Alert default. The time and expires values are multiplied by 1000, so 1700000000
   * becomes 1700000000000. Any exception, including a missing field or a failed cast, returns
   * null, and the caller skips that alert.
   */
  public Alert parseAlert(Object object) {
    try {
      JSONObject item = (JSONObject) object;
      Alert alert = new Alert();
      String title = item.getString("title");
      String description = item.getString("description");
      String uri = item.getString("uri");
      String severity = item.getString("severity");
      if ("advisory".equalsIgnoreCase(severity)) {
        alert.setSeverity(Alert.Severity.ADVISORY);
      }

      alert.setAlertId(title);
      alert.setArea(description);
      alert.setStartTime(item.getLong("time") * 1000L);
      alert.setEndTime(item.getLong("expires") * 1000L);
      alert.setUrl(uri);
      return alert;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Any missing daily, currently or hourly section, a failed sub-parse or a JSON error returns
   * null for the whole response.
   */
  @Override
  public WeatherData parseResponse(Location2 location, String body) {
    if (TextUtils.isEmpty(body)) {
      return null;
    }

    try {
      JSONObject root = new JSONObject(body);
      JSONObject daily = root.getJSONObject("daily");
      JSONObject currently = root.getJSONObject("currently");
      JSONObject hourly = root.getJSONObject("hourly");

      WeatherData weatherData = new WeatherData();

      // An empty daily list is rejected because readings.get(0) below needs at least one day.
      Forecast forecast = parseDaily(daily);
      if (forecast == null
          || forecast.getReadings() == null
          || forecast.getReadings().size() == 0) {
        return null;
      }
      weatherData.setForecast(forecast);

      ArrayList<Reading> readings = forecast.getReadings();

      Slot current = parseCurrently(currently, readings.get(0));
      if (current == null) {
        return null;
      }
      weatherData.setSlot(current);

      Section section = parseHourly(location, hourly, forecast);
      if (section == null) {
        return null;
      }
      weatherData.setSection(section);

      // Alerts are optional. Alerts that fail to parse or have already expired are dropped, and
      // the list is set even when it ends up empty.
      if (root.has("alerts")) {
        JSONArray alerts = root.getJSONArray("alerts");
        ArrayList<Alert> result = new ArrayList<>();
        for (int i = 0; i < alerts.length(); i++) {
          JSONObject item = alerts.getJSONObject(i);
          Alert alert = parseAlert(item);
          if (alert == null) {
            continue;
          }
          // An alert whose end time equals the current millisecond counts as expired.
          if (alert.getEndTime() <= System.currentTimeMillis()) {
            continue;
          }
          result.add(alert);
        }
        weatherData.setAlerts(result);
      }

      weatherData.setProvider(getProvider());

      return weatherData;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Delegates the whole fetch to the shared FallbackProvider instance.
   */
  @Override
  public WeatherData fetchFallback(Location2 loc) {
    return FallbackProvider.getInstance().fetch(loc);
  }

  /**
   * Returns the full request URL rather than a short id. The coordinates are joined into the
   * template, and the key and language fill its two %s slots.
   */
  @Override
  public String getLocationId(Location2 loc) {
    String request = "https://api.darksky.net/forecast/%s/"
        + loc.getLatitude()
        + ","
        + loc.getLongitude()
        + "?lang=%s&solar=0";
    String url = String.format(Locale.ENGLISH, request, getApiKey(), getLanguage());
    // The logged URL hides the API key
    Logger.log("getRequestUrl", "" + String.format(Locale.ENGLISH, request, "***", getLanguage()));
    return url;
  }

  /**
   * Responses from this class are tagged as FORECAST_IO.
   */
  @Override
  public WeatherProvider getProvider() {
    return WeatherProvider.FORECAST_IO;
  }
}
