/*
 * Turns a daily forecast JSON object made of parallel arrays (sunrise, sunset, validDate, plus day
 * and night groups) into a Forecast of at most ten Reading objects, one per index. Each index
 * reads the same position from every array. It picks day or night values by null checks and
 * precipitation chance, converts temperatures and wind speed with the configured unit, and builds
 * a day text line and a night text line. The first day's temperature is saved for the location, so
 * a later response that lacks it can fall back to the stored value.
 */
package weather.provider;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.StringIds;
import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import units.TemperatureUnit;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;

public class HereWeatherProvider2 extends TwcWeatherProvider{


    /**
     * Shared instance handed out by getInstance, created on the first call and reused after that.
     */
    private static HereWeatherProvider2 instance;

    public static HereWeatherProvider2 getInstance() {
        if (instance == null) {
            instance = new HereWeatherProvider2();
        }
        return instance;
    }
    /**
     * Any exception outside the day-temperature block aborts the whole parse and returns null, and
     * the readings already built are discarded. Examples are a sunset or validDate array shorter
     * than the sunrise array, or a null night temperature.
     */
    @Override
    public Forecast parseDailyForecast(Location2 location, Object object) {
        try {
            JSONObject obj = ((JSONObject) object);
            JSONArray arraySunrise = obj.getJSONArray("sunrise");
            JSONArray arraySunset = obj.getJSONArray("sunset");
            JSONArray arrayTime = obj.getJSONArray("validDate");
            JSONObject jsonDay = obj.getJSONObject("day");
            JSONObject jsonNight = obj.getJSONObject("night");


            Forecast forecast = new Forecast();
            ArrayList<Reading> dailyReadings = new ArrayList<>();
            WeatherConfig config = WeatherConfig.requireInstance();
            TemperatureUnit temperatureUnit = config.getDataCallback();

            // At most ten days are read, and the sunrise length sets the count, so every other
            // array must be at least that long. Example: 15 sunrise entries give 10 readings, and
            // 7 give 7.
            int limit = Math.min(arraySunrise.length(), 10);
            for (int j = 0; j < limit; j++) {
                Reading mReading = new Reading();
                mReading.setSunrise(parseTimestamp(arraySunrise.getString(j)));
                mReading.setSunset(parseTimestamp(arraySunset.getString(j)));

                mReading.setTimestamp(parseTimestamp(arrayTime.getString(j)));
                double temp = 0;
                try {
                    // The converted day temperature is stored through setCloudCover. A null or
                    // missing value throws, and the catch uses getMaxTemp for this timestamp
                    // instead.
                    temp = convertTemperature(jsonDay.getJSONArray("temperature").getDouble(j), temperatureUnit);
                    mReading.setCloudCover(temp);

                    // Only the first day's value and time are stored for the location, and these
                    // are what the fallback in the catch reads.
                    if (j == 0) {
                        saveMaxTemp(location, (float) temp);
                        saveMaxTempTime(location, mReading.getTimestamp());
                    }
                }
                catch (Exception e){
                    temp = getMaxTemp(location,mReading.getTimestamp());
                    mReading.setCloudCover(temp);
                }
                temp = convertTemperature(jsonNight.getJSONArray("temperature").getDouble(j), temperatureUnit);
                mReading.setDewPoint(temp);

                String icon = jsonDay.getJSONArray("icon").getString(j);
                // This is null when the code has no alias, and the empty check further down then
                // leaves the icon unset.
                icon = WeatherIconTables.numericCodeAliases.get(icon);

                double rainChanceDaytime = Double.NaN;
                if (!jsonDay.getJSONArray("precipPct").isNull(j)) {
                    rainChanceDaytime = jsonDay.getJSONArray("precipPct").getDouble(j);
                }
                double rainChanceNighttime = Double.NaN;
                if (!jsonNight.getJSONArray("precipPct").isNull(j)) {
                    rainChanceNighttime = jsonNight.getJSONArray("precipPct").getDouble(j);
                }

                // Night wins when the day chance is null or the night chance is higher, and then
                // the icon comes from the night array too. Example: day 20 and night 60 give 60
                // and the night icon. Day 40 with night null gives 40, because any comparison with
                // NaN is false.
                if (Double.isNaN(rainChanceDaytime) || (rainChanceNighttime > rainChanceDaytime)) {
                    mReading.setRainfall(rainChanceNighttime);
                    icon = WeatherIconTables.numericCodeAliases.get(jsonNight.getJSONArray("icon").getString(j));
                } else {
                    mReading.setRainfall(rainChanceDaytime);
                }

                // The night object's value is the fallback and must be non-null, or getDouble
                // throws. The day object's value replaces it when present, and direction is chosen
                // the same way.
                double windSpeedDaytime = jsonNight.getJSONArray("windSpeed").getDouble(j);
                double windSpeedNighttime = Double.NaN;
                if (!jsonDay.getJSONArray("windSpeed").isNull(j)) {
                    windSpeedNighttime = jsonDay.getJSONArray("windSpeed").getDouble(j);
                }
                double windDariectionDaytime = jsonNight.getJSONArray("windDirDegrees").getDouble(j);
                double windDariectionNighttime = Double.NaN;
                if (!jsonDay.getJSONArray("windDirDegrees").isNull(j)) {
                    windDariectionNighttime = jsonDay.getJSONArray("windDirDegrees").getDouble(j);
                }

                double windSpeed = windSpeedDaytime;
                if (!Double.isNaN(windSpeedNighttime)) {
                    windSpeed = windSpeedNighttime;
                }
                // Wind speed is stored through setHumidity after conversion with the same unit
                // object as the temperatures. The direction below is stored through setVisibility
                // unconverted.
                mReading.setHumidity(convertWindSpeed(windSpeed, temperatureUnit));

                double windDirection = windDariectionDaytime;
                if (!Double.isNaN(windDariectionNighttime)) {
                    windDirection = windDariectionNighttime;
                }
                mReading.setVisibility(windDirection);

                String dayIcon = jsonDay.getJSONArray("icon").getString(j);
                String NightDes = WeatherIconTables.getTextForNumericCode(jsonNight.getJSONArray("icon").getString(j));

                // Text: condition, labelled temperature and, when there is wind, its direction and speed
                String des = null, Windeai = null;

                Context context = config.getContext();
                // The day line exists only when the day object has a wind speed. Otherwise des
                // stays null, and the empty check below sets no day summary.
                if (!Double.isNaN(windSpeedNighttime)) {
                    des = WeatherIconTables.getTextForNumericCode(dayIcon) + ". " + context.getString(StringIds.dayLabel) + " " + WeatherMath.formatRounded(mReading.getCloudCover());
                    if (!Double.isNaN(windSpeedNighttime) && windSpeedNighttime > 0) {
                        Windeai = context.getString(StringIds.windFormat,
                                WeatherMath.windDirectionName(context, windDariectionNighttime).toLowerCase(),
                                WeatherFormatter.getInstance().getWindSpeedText(convertWindSpeed(windSpeedNighttime, config.getDataCallback()))) + ". ";
                        des += ". " + Windeai;
                    }
                }
                // The night line is always built and is stored through setWindDirection. It gets a
                // wind fragment only for a positive speed.
                Windeai = NightDes + ". " + context.getString(StringIds.nightLabel) + " " + WeatherMath.formatRounded(mReading.getDewPoint());
                if (!Double.isNaN(windSpeedDaytime) && windSpeedDaytime > 0) {
                    Windeai = Windeai + ". " + context.getString(StringIds.windFormat,
                            WeatherMath.windDirectionName(context, windDariectionDaytime).toLowerCase(),
                            WeatherFormatter.getInstance().getWindSpeedText(convertWindSpeed(windSpeedDaytime, config.getDataCallback()))) + ". ";
                }
                mReading.setWindDirection(Windeai);
                if (!TextUtils.isEmpty(des)) {
                    mReading.setSummaryDay(des);
                }
                // Skipped for a null alias, so the reading then keeps no icon code.
                if (!TextUtils.isEmpty(icon)) {
                    icon = AbstractWeatherCache.toIconName(icon, false);
                    mReading.setIconCode(icon);
                }

                dailyReadings.add(mReading);
            }
            forecast.setReadings(dailyReadings);


            return forecast;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Identifies the data source this parser belongs to.
     */
    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.HERE_NEW_NEW;
    }
}
