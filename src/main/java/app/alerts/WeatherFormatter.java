/*
 * Turns Reading values into display text and numbers that follow the unit and display settings
 * read from AppSettings, through one shared instance. Inputs are converted at the point of
 * formatting: temperatures are converted to Celsius only when that unit is chosen, pressures from
 * millibars, distances from miles, and wind speeds into the chosen speed unit. getDayTitle picks a
 * wording branch by provider and time of day and can reach getPeriodSummary, which calls
 * getWeatherSummary. getWeatherSummary chains getWindDirectionText, getWindSpeedText and the
 * precipitation helpers into one sentence. Missing numeric values (NaN) mostly become "N/A", an
 * empty string or a placeholder character rather than an exception.
 */
package app.alerts;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.graphics.LocaleManager;
import units.DistanceUnit;
import units.WindSpeedUnit;
import units.PressureUnit;
import units.TemperatureUnit;
import app.util2.WeatherMath;
import mobi.meldalio.weather.R;
import weather.model.Alert;
import weather.model.Location2;
import weather.model.Reading;
import weather.provider.DarkSkyProvider;

public class WeatherFormatter {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static WeatherFormatter instance;

    /**
     * Read once when the instance is built. Most methods get their unit settings through it, but
     * getPrecipitationText and convertNumber call AppSettings.getInstance() directly.
     */
    private AppSettings prefs = AppSettings.getInstance();

    /**
     * Lazy creation: the first call builds the instance and later calls return the same object.
     */
    public static WeatherFormatter getInstance() {
        if (instance == null) instance = new WeatherFormatter();
        return instance;
    }

    /**
     * Maps the 16-point text from getDescription to degrees, for example "SE" gives 135. North is
     * returned as 360, not 0. An empty description or any text not in the table gives NaN, so
     * callers must check with Double.isNaN before doing arithmetic. Static, so it does not read
     * any settings.
     */
    public static double cardinalToDegrees(Reading reading) {
        if (!TextUtils.isEmpty(reading.getDescription())) {
            switch (reading.getDescription()) {
                case "N":
                    return 360;
                case "NE":
                    return 45;
                case "E":
                    return 90;
                case "SE":
                    return 135;
                case "S":
                    return 180;
                case "SW":
                    return 225;
                case "W":
                    return 270;
                case "NW":
                    return 315;
                case "NNW":
                    return 335;
                case "WNW":
                    return 295;
                case "WSW":
                    return 245;
                case "SSW":
                    return 205;
                case "SSE":
                    return 155;
                case "ESE":
                    return 115;
                case "ENE":
                    return 65;
                case "NNE":
                    return 25;
            }
        }
        return Double.NaN;
    }

    /**
     * True only when the icon code, after WeatherIconTables.passThrough, is "snow" or
     * "snow-night". An empty mapped code, or any exception from the lookup, gives false.
     */
    public boolean isSnow(Reading reading) {
        try {
            String weatherCode = WeatherIconTables.passThrough(reading.getIconCode());
            if (!TextUtils.isEmpty(weatherCode)) {
                return "snow".equals(weatherCode) ||
                        "snow-night".equals(weatherCode);
            }
        } catch (Exception e) {
        }
        return false;
    }

    public String getFeelsLikeText(Context c, Reading reading) {
        // The getWindChill value goes through getTemperatureValueText, so it gets the same unit
        // conversion, and NaN prints the placeholder character instead of a number.
        return WeatherMath.capitalize(c.getString(R.string.feelslike)) + ": " + getTemperatureValueText(reading.getWindChill());
    }

    public String getHumidityText(Reading reading) {
        // The value from getHeatIndex is treated as a fraction and scaled by 100, so a stored 0.65
        // is formatted from 65 with a "%" added. NaN returns "N/A" before any scaling.
        if (Double.isNaN(reading.getHeatIndex())) {
            return "N/A";
        } else {
            return WeatherMath.formatRounded(reading.getHeatIndex() * 100) + "%";
        }
    }

    /**
     * Builds one sentence from a reading: summary, then wind, then chance of precipitation, then
     * an amount. With a summary, wind above zero, a 40 percent chance and an amount text, the
     * shape is "<summary>. <wind text>. <chance label> 40%, <amount>." Wind speed is passed from
     * getHumidity and the direction from getWindDirectionText in lower case.
     */
    public String getWeatherSummary(Context c, Reading reading, WeatherProvider provider) {
        String weatherLang = LocaleManager.getInstance().getLanguageName();
        String weatherSummary;
        // When the provider matches and the current language is a key in the provider's language
        // table, the raw day summary is used as it is, and the wind clause is always added, even
        // when the wind value is zero or NaN.
        if (provider == WeatherProvider.FORECAST_IO && DarkSkyProvider.languageCodes.containsKey(weatherLang)) {
            weatherSummary = reading.getSummaryDay() + " " + c.getString(R.string.wind_summary, getWindDirectionText(c, reading).toLowerCase(), getWindSpeedText(reading.getHumidity())) + ". ";
        } else {
            if (provider == WeatherProvider.HERE_NEW_NEW) {
                // For this provider a day summary of exactly "N/A" is replaced by the text from
                // getWindDirection.
                if ("N/A".equals(reading.getSummaryDay())) {
                    weatherSummary = WeatherMath.capitalize(reading.getWindDirection()) + ". ";
                } else {
                    weatherSummary = WeatherMath.capitalize(reading.getSummaryDay()) + ". ";
                }
            } else {
                weatherSummary = WeatherMath.capitalize(reading.getSummaryDay()) + ". ";
            }
            double windSpeed = reading.getHumidity();
            // Outside the first branch, the wind clause is added only when the value is a real
            // number above zero, so calm or missing wind leaves it out.
            if (!Double.isNaN(windSpeed) && windSpeed > 0) {
                weatherSummary += c.getString(R.string.wind_summary, getWindDirectionText(c, reading).toLowerCase(), getWindSpeedText(reading.getHumidity())) + ". ";
            }
        }
        // The chance is shown as the rounded rainfall value with "%" and no closing period. The
        // amount block below ends the sentence with either ", <amount>." or a bare ".".
        if (WeatherMath.hasPrecipitationChance(reading)) {
            weatherSummary += WeatherMath.capitalize(c.getString(R.string.chance_of_precipitation)) + " " + reading.getRainfallRounded() + "%";
        }
        String precipitation = WeatherMath.formatPrecipitation(WeatherMath.getPrecipitationAmount(reading));
        // Whether any amount exists is decided from getPrecipitationAmount. If it does, a reading
        // with a chance gets that combined amount, and one without a chance falls through to the
        // separate rain or snow figures.
        if (!TextUtils.isEmpty(precipitation)) {
            if (WeatherMath.hasPrecipitationChance(reading)) {
                weatherSummary += ", ";
                weatherSummary += precipitation;
                weatherSummary += ".";
            } else {
                // Rain and snow amounts are read through getMaxTemp and getMinTemp; which one is
                // printed depends on the icon type.
                String rainAmount = WeatherMath.formatPrecipitation(reading.getMaxTemp());
                String snowAmount = WeatherMath.formatPrecipitation(reading.getMinTemp());
                // isRain is tested first, so a reading that counts as rain never shows the snow
                // figure. If the chosen amount text is empty, nothing is appended and the sentence
                // ends after the summary or wind clause.
                if (isRain(reading) && !TextUtils.isEmpty(rainAmount)) {
                    weatherSummary += WeatherMath.capitalize(c.getString(R.string.rain)) + " " + rainAmount;
                    weatherSummary += ".";
                } else if (isSnow(reading) && !TextUtils.isEmpty(snowAmount)) {
                    weatherSummary += WeatherMath.capitalize(c.getString(R.string.snow)) + " " + snowAmount;
                    weatherSummary += ".";
                }
            }
        } else if (WeatherMath.hasPrecipitationChance(reading)) {
            weatherSummary += ".";
        }
        return weatherSummary;
    }

    /**
     * Adds a period label in front of getWeatherSummary. A non-null todayReading is labelled
     * today, or tonight only for the special-cased provider when isDay is false. Otherwise
     * tomorrowReading is used with the tomorrow label, so tomorrowReading must be non-null
     * whenever todayReading is null.
     */
    public String getPeriodSummary(Context c, boolean isDay, Reading todayReading, Reading tomorrowReading, WeatherProvider provider) {
        if (todayReading != null) {
            if (provider == WeatherProvider.HERE_NEW_NEW) {
                if (isDay) {
                    return c.getString(R.string.today) + " - " + getWeatherSummary(c, todayReading, provider);
                } else {
                    return c.getString(R.string.tonight) + " - " + getWeatherSummary(c, todayReading, provider);
                }
            } else {
                return c.getString(R.string.today) + " - " + getWeatherSummary(c, todayReading, provider);
            }
        } else {
            return c.getString(R.string.tomorrow) + " - " + getWeatherSummary(c, tomorrowReading, provider);
        }
    }

    /**
     * Returns an empty string when nothing can be shown, not "N/A".
     */
    public String getPrecipitationText(Reading reading) {
        String rainText = "";
        int measurement = AppSettings.getInstance().getRainDisplay();
        // With display setting 0, a chance above zero wins, for example 30 gives "30%". When there
        // is no chance, the amount is shown instead. Any other setting always shows the amount.
        if (measurement == 0) {
            if (reading.getRainfallRounded() > 0) {
                rainText = reading.getRainfallRounded() + "%";
            } else {
                double rainAmount = WeatherMath.getPrecipitationAmount(reading);
                if (!Double.isNaN(rainAmount)) {
                    rainText = WeatherMath.formatPrecipitation(rainAmount);
                }
            }
        } else {
            double rainAmount = WeatherMath.getPrecipitationAmount(reading);
            if (!Double.isNaN(rainAmount)) {
                rainText = WeatherMath.formatPrecipitation(rainAmount);
            }
        }
        return rainText;
    }

    /**
     * Formats with "#.##", so at most two decimals are kept and trailing zeros are dropped:
     * 3.14159 becomes "3.14" and 2.0 becomes "2". A NaN from convertNumber, or any exception,
     * gives an empty string.
     */
    public String formatNumber(double value) {
        try {
            double newNumber = convertNumber(value);
            if (Double.isNaN(newNumber)) return "";

            DecimalFormat nf = new DecimalFormat("#.##");
            return nf.format(newNumber);
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Setting value 1 routes the value through WeatherMath.convertMeasure. Every other value
     * returns the input unchanged. If reading the setting or converting throws, the stack trace is
     * printed and NaN is returned.
     */
    public double convertNumber(double value) {
        double newNumber;
        try {
            int MeasureUnit = AppSettings.getInstance().getRain();

            switch (MeasureUnit) {
                case 1:
                    newNumber = WeatherMath.convertMeasure(value);
                    break;
                default:
                    newNumber = value;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            newNumber = Double.NaN;
        }
        return newNumber;
    }

    /**
     * The number comes from getPressureValueText and the unit suffix is chosen here from the same
     * setting. A NaN pressure, or a unit not in the list (including null, since only == is used),
     * gives "N/A".
     */
    public String getPressureText(double pressure) {
        String pressureText;
        if (Double.isNaN(pressure)) {
            pressureText = "N/A";
        } else {
            PressureUnit pressureUnit = prefs.getPressureUnit();
            if (pressureUnit == PressureUnit.MBAR) {
                pressureText = getPressureValueText(pressure) + " mb";
            } else if (pressureUnit == PressureUnit.INHG) {
                pressureText = getPressureValueText(pressure) + " inHg";
            } else if (pressureUnit == PressureUnit.PSI) {
                pressureText = getPressureValueText(pressure) + " psi";
            } else if (pressureUnit == PressureUnit.BAR) {
                pressureText = getPressureValueText(pressure) + " bar";
            } else if (pressureUnit == PressureUnit.MMHG) {
                pressureText = getPressureValueText(pressure) + " mmHg";
            } else if (pressureUnit == PressureUnit.KPA) {
                pressureText = getPressureValueText(pressure) + " kPa";
            } else {
                pressureText = "N/A";
            }
        }
        return pressureText;
    }

    /**
     * Input is in millibars. mbar and mmHg are rounded; inHg, psi, bar and kPa keep decimals
     * through formatDecimal. Keep this branch list in step with getPressureText.
     */
    public String getPressureValueText(double pressure) {
        // A unit not matched here falls to "N/A" as a whole value, not a number.
        String pressureText;
        if (Double.isNaN(pressure)) {
            pressureText = "N/A";
        } else {
            PressureUnit pressureUnit = prefs.getPressureUnit();
            if (pressureUnit == PressureUnit.MBAR) {
                pressureText = WeatherMath.formatRounded(pressure);
            } else if (pressureUnit == PressureUnit.INHG) {
                pressureText = WeatherMath.formatDecimal(WeatherMath.mbarToInHg(pressure));
            } else if (pressureUnit == PressureUnit.PSI) {
                pressureText = WeatherMath.formatDecimal(WeatherMath.mbarToPsi(pressure));
            } else if (pressureUnit == PressureUnit.BAR) {
                pressureText = WeatherMath.formatDecimal(WeatherMath.mbarToBar(pressure));
            } else if (pressureUnit == PressureUnit.MMHG) {
                pressureText = WeatherMath.formatRounded(WeatherMath.mbarToMmHg(pressure));
            } else if (pressureUnit == PressureUnit.KPA) {
                pressureText = WeatherMath.formatDecimal(WeatherMath.mbarToKpa(pressure));
            } else {
                pressureText = "N/A";
            }
        }
        return pressureText;
    }

    /**
     * For any unit other than Fahrenheit, getSummaryNight is preferred when it is non-empty.
     * Fahrenheit, or an empty night summary, gives getSummaryDay.
     */
    public String getTemperatureSummary(Reading reading) {
        TemperatureUnit temperatureUnit = prefs.getTemperatureUnit();
        if (temperatureUnit != TemperatureUnit.TEMP_F && !TextUtils.isEmpty(reading.getSummaryNight())) {
            return reading.getSummaryNight();
        } else {
            return reading.getSummaryDay();
        }
    }

    /**
     * Same text as getFeelsLikeText, but any exception, or an empty result after capitalize,
     * gives "N/A".
     */
    public String getFeelsLikeSafe(Context c, WeatherProvider provider, Reading reading) {
        try {
            String feelsLike = WeatherMath.capitalize(c.getString(R.string.feelslike)) + ": " + getTemperatureValueText(reading.getWindChill());
            feelsLike = WeatherMath.capitalize(feelsLike);
            if (!TextUtils.isEmpty(feelsLike)) {
                return feelsLike;
            }
        } catch (Exception e) {

        }
        return "N/A";
    }

    /**
     * Returns "" when both readings are null. The today, tonight and tomorrow wording is picked by
     * provider group. The branches dereference the reading they choose, so a non-null
     * tomorrowReading is needed whenever todayReading is null.
     */
    public String getDayTitle(Context c, Location2 loc, Reading todayReading, Reading tomorrowReading, WeatherProvider provider) {
        if (todayReading == null && tomorrowReading == null) return "";
        TemperatureUnit temperatureUnit = prefs.getTemperatureUnit();
        String today = c.getString(R.string.today);
        String tonight = c.getString(R.string.tonight);
        String tomorrow = c.getString(R.string.tomorrow);
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a bad zone
        // string still gives a calendar and does not throw.
        TimeZone tz = TimeZone.getTimeZone(loc.resolveTimeZone());
        Calendar calendar = Calendar.getInstance(tz);
        // The current hour must be read before setTimeInMillis below, because that call moves the
        // same calendar to the sunset time.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.setTimeInMillis(todayReading != null ? todayReading.getSunset() : tomorrowReading.getSunset());
        int sunset = calendar.get(Calendar.HOUR_OF_DAY);
        // hour is never below 0, so this reduces to hour < sunset in the location's zone. For
        // example, with sunset at 19, hour 14 is day and hour 21 is night.
        boolean isDay = hour >= 0 && hour < sunset;
        String dayText;
        // This provider always uses the plain day summary, whatever the hour.
        if (provider == WeatherProvider.BOM) {
            if (todayReading != null) {
                dayText = today + " - " + todayReading.getSummaryDay();
            } else {
                dayText = tomorrow + " - " + tomorrowReading.getSummaryDay();
            }
        } else if (provider == WeatherProvider.HERE ||
                provider == WeatherProvider.YRNO ||
                provider == WeatherProvider.YRNO_OLD ||
                provider == WeatherProvider.FORECA ||
                provider == WeatherProvider.AERIS ||
                provider == WeatherProvider.WEATHER_BIT ||
                provider == WeatherProvider.FORECAST_IO ||
                provider == WeatherProvider.TODAY_WEATHER_WUNDER ||
                provider == WeatherProvider.SMHI ||
                provider == WeatherProvider.OPEN_WEATHER_MAP ||
                provider == WeatherProvider.WEATHER_NEWS ||
                provider == WeatherProvider.AEMET ||
                provider == WeatherProvider.METIE ||
                provider == WeatherProvider.DMI ||
                provider == WeatherProvider.FMI ||
                provider == WeatherProvider.METEOSWISS ||
                provider == WeatherProvider.OPENMETEO ||
                provider == WeatherProvider.JMA ||
                provider == WeatherProvider.CMA ||
                provider == WeatherProvider.WEATHER_API ||
                provider == WeatherProvider.VISUAL_CROSSING ||
                provider == WeatherProvider.KNMI ||
                (todayReading != null && TextUtils.isEmpty(todayReading.getWindDirection()))) {
            // Besides the listed providers, any other provider not matched above also lands here
            // when todayReading has an empty getWindDirection.
            dayText = getPeriodSummary(c, isDay, todayReading, tomorrowReading, provider);
        } else if (provider == WeatherProvider.THE_WEATHER_CHANNEL ||
                provider == WeatherProvider.WEATHER_COMPANY_DATA ||
                provider == WeatherProvider.HERE_NEW_NEW ||
                provider == WeatherProvider.WEATHER_CA ||
                provider == WeatherProvider.TODAY_WEATHER_FLEX ||
                provider == WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL ||
                provider == WeatherProvider.APPLE_WEATHERKIT ||
                provider == WeatherProvider.NATIONAL_WEATHER_SERVICE) {
            if (todayReading != null) {
                // An empty day summary switches to the tonight label with getWindDirection as its
                // text, whatever the hour.
                if (TextUtils.isEmpty(todayReading.getSummaryDay())) {
                    dayText = tonight + " - " + todayReading.getWindDirection();
                } else {
                    dayText = today + " - " + todayReading.getSummaryDay();
                }
            } else {
                dayText = tomorrow + " - " + tomorrowReading.getSummaryDay();
            }
        } else if (provider == WeatherProvider.ACCUWEATHER ||
                provider == WeatherProvider.TODAY_WEATHER_ACCU ||
                provider == WeatherProvider.TODAY_WEATHER) {
            if (todayReading != null) {
                // Between 4:00 and sunset it always counts as day; otherwise the isDay flag decides
                if ((hour >= 4 && hour < sunset) || isDay) {
                    if (!TextUtils.isEmpty(todayReading.getSummaryDay())) {
                        dayText = today + " - " + todayReading.getSummaryDay();
                    } else {
                        dayText = tonight + " - " + todayReading.getWindDirection();
                    }
                } else {
                    dayText = tonight + " - " + todayReading.getWindDirection();
                }
            } else {
                dayText = tomorrow + " - " + tomorrowReading.getSummaryDay();
            }
        } else {
            // Fallback for every remaining provider. Fahrenheit uses getSummaryDay and
            // getWindDirection, while other units use getSummaryNight and getWindDirectionLabel.
            if (todayReading != null) {
                if (isDay) {
                    if (temperatureUnit == TemperatureUnit.TEMP_F) {
                        dayText = today + " - " + todayReading.getSummaryDay();
                    } else {
                        dayText = today + " - " + todayReading.getSummaryNight();
                    }
                } else {
                    if (temperatureUnit == TemperatureUnit.TEMP_F) {
                        dayText = tonight + " - " + todayReading.getWindDirection();
                    } else {
                        dayText = tonight + " - " + todayReading.getWindDirectionLabel();
                    }
                }
            } else {
                if (temperatureUnit == TemperatureUnit.TEMP_F) {
                    dayText = tomorrow + " - " + tomorrowReading.getSummaryDay();
                } else {
                    dayText = tomorrow + " - " + tomorrowReading.getSummaryNight();
                }
            }
        }
        return dayText;
    }

    /**
     * NaN returns the placeholder character. The input is converted with fahrenheitToCelsius only
     * when Celsius is chosen; any other unit is formatted unchanged.
     */
    public String getTemperatureValueText(double temperature) {
        if (Double.isNaN(temperature)) return "\u2022";
        TemperatureUnit temperatureUnit = prefs.getTemperatureUnit();
        if (temperatureUnit == TemperatureUnit.TEMP_C) {
            temperature = WeatherMath.fahrenheitToCelsius(temperature);
            return WeatherMath.formatTemperature(temperature);
        }
        return WeatherMath.formatTemperature(temperature);
    }

    /**
     * Rounds after any conversion. A NaN input gives 0, because Math.round(NaN) returns 0, so
     * callers cannot tell a missing value from zero.
     */
    public int getRoundedTemperature(double temperature) {
        TemperatureUnit temperatureUnit = prefs.getTemperatureUnit();
        if (temperatureUnit == TemperatureUnit.TEMP_C) {
            temperature = WeatherMath.fahrenheitToCelsius(temperature);
            temperature = Math.round(temperature);
        } else {
            temperature = Math.round(temperature);
        }
        return (int) temperature;
    }

    /**
     * Same as getTemperatureValueText, but adds "C" or "F". Every unit other than Celsius is
     * labelled "F".
     */
    public String getTemperatureWithUnit(double temperature) {
        if (Double.isNaN(temperature)) return "\u2022";
        TemperatureUnit temperatureUnit = prefs.getTemperatureUnit();
        if (temperatureUnit == TemperatureUnit.TEMP_C) {
            temperature = WeatherMath.fahrenheitToCelsius(temperature);
            return WeatherMath.formatTemperature(temperature) + "C";
        }
        return WeatherMath.formatTemperature(temperature) + "F";
    }

    /**
     * Each band includes its upper bound: 2 is low, 5.5 is high and 10 is very high. Negative
     * values count as low. NaN fails every comparison and lands on extreme.
     */
    public String getUvIndexText(Context c, double uvIndex) {
        String uvIndexText;
        if (uvIndex <= 2) {
            uvIndexText = WeatherMath.capitalize(c.getString(R.string.uv_low));
        } else if (uvIndex <= 5) {
            uvIndexText = WeatherMath.capitalize(c.getString(R.string.uv_moderate));
        } else if (uvIndex <= 7) {
            uvIndexText = WeatherMath.capitalize(c.getString(R.string.uv_high));
        } else if (uvIndex <= 10) {
            uvIndexText = WeatherMath.capitalize(c.getString(R.string.uv_very_high));
        } else {
            uvIndexText = WeatherMath.capitalize(c.getString(R.string.uv_extreme));
        }
        return uvIndexText;
    }

    public String getDistanceText(double distance) {
        String distanceText;
        // Zero, negative and NaN distances all give "N/A". The input is taken as miles, shown as
        // it is for the mile unit and otherwise converted to km.
        if (distance <= 0 || Double.isNaN(distance)) {
            distanceText = "N/A";
        } else {
            DistanceUnit distanceUnit = prefs.getDistanceUnit();
            if (distanceUnit == DistanceUnit.MI) {
                distanceText = getDistanceValueText(distance) + " mi";
            } else {
                distanceText = getDistanceValueText(distance) + " km";
            }

        }
        return distanceText;
    }

    /**
     * Has no NaN or sign check of its own, so direct callers get whatever formatRounded makes of
     * such input.
     */
    public String getDistanceValueText(double distance) {
        DistanceUnit distanceUnit = prefs.getDistanceUnit();
        if (distanceUnit == DistanceUnit.MI) {
            return WeatherMath.formatRounded(distance);
        } else {
            return WeatherMath.formatRounded(WeatherMath.milesToKm(distance));
        }
    }

    /**
     * The input is treated as the base unit: the fallback branch prints it unchanged with " m/s",
     * and the other branches convert from it. KPH and KMH use the same conversion and differ only
     * in the suffix.
     */
    public String getWindSpeedText(double windSpeed) {
        String windSpeedText;
        if (Double.isNaN(windSpeed)) {
            windSpeedText = "N/A";
        } else {
            WindSpeedUnit windSpeedUnit = prefs.getSpeedUnit();

            if (windSpeedUnit == WindSpeedUnit.KPH) {
                windSpeedText = WeatherMath.formatRounded(WeatherMath.mpsToKph(windSpeed)) + " kph";
            } else if (windSpeedUnit == WindSpeedUnit.MPH) {
                windSpeedText = WeatherMath.formatRounded(WeatherMath.mpsToMph(windSpeed)) + " mph";
            } else if (windSpeedUnit == WindSpeedUnit.KMH) {//km/h
                windSpeedText = WeatherMath.formatRounded(WeatherMath.mpsToKph(windSpeed)) + " km/h";
            } else if (windSpeedUnit == WindSpeedUnit.Knots) {
                windSpeedText = WeatherMath.formatRounded(WeatherMath.mpsToKnots(windSpeed)) + " knots";
            } else if (windSpeedUnit == WindSpeedUnit.Beaufort) {
                // Thresholds are upper bounds in the same base unit. 6.0 is above 5.4 and at most
                // 7.9, so it gives "4 Beaufort". Anything above 32.6 gives 12. The ladder is
                // repeated in getWindSpeedValue, so a change here must be made there too.
                int beaufort = 0;
                if (windSpeed <= 0.2) {
                    beaufort = 0;
                } else if (windSpeed <= 1.5) {
                    beaufort = 1;
                } else if (windSpeed <= 3.3) {
                    beaufort = 2;
                } else if (windSpeed <= 5.4) {
                    beaufort = 3;
                } else if (windSpeed <= 7.9) {
                    beaufort = 4;
                } else if (windSpeed <= 10.7) {
                    beaufort = 5;
                } else if (windSpeed <= 13.8) {
                    beaufort = 6;
                } else if (windSpeed <= 17.1) {
                    beaufort = 7;
                } else if (windSpeed <= 20.7) {
                    beaufort = 8;
                } else if (windSpeed <= 24.4) {
                    beaufort = 9;
                } else if (windSpeed <= 28.4) {
                    beaufort = 10;
                } else if (windSpeed <= 32.6) {
                    beaufort = 11;
                } else {
                    beaufort = 12;
                }

                windSpeedText = beaufort + " Beaufort";
            } else {
                windSpeedText = WeatherMath.formatRounded(windSpeed) + " m/s";
            }
        }
        return windSpeedText;
    }

    /**
     * Uses the 16-point text from getDescription when present, and falls back to the degree value
     * from getVisibility. The wind_bearing array must have at least 17 entries because north uses
     * index 16. Index 0 is not read. A shorter array or any other exception returns the unknown
     * string.
     */
    public String getWindDirectionText(Context c, Reading r) {
        try {
            String[] bearings = c.getResources().getStringArray(R.array.wind_bearing);
            String windDirectionText;
            if (!TextUtils.isEmpty(r.getDescription())) {
                switch (r.getDescription()) {
                    case "N":
                        windDirectionText = bearings[16];
                        break;
                    case "NNE":
                        windDirectionText = bearings[1];
                        break;
                    case "NE":
                        windDirectionText = bearings[2];
                        break;
                    case "ENE":
                        windDirectionText = bearings[3];
                        break;
                    case "E":
                        windDirectionText = bearings[4];
                        break;
                    case "ESE":
                        windDirectionText = bearings[5];
                        break;
                    case "SE":
                        windDirectionText = bearings[6];
                        break;
                    case "SSE":
                        windDirectionText = bearings[7];
                        break;
                    case "S":
                        windDirectionText = bearings[8];
                        break;
                    case "SSW":
                        windDirectionText = bearings[9];
                        break;
                    case "SW":
                        windDirectionText = bearings[10];
                        break;
                    case "WSW":
                        windDirectionText = bearings[11];
                        break;
                    case "W":
                        windDirectionText = bearings[12];
                        break;
                    case "WNW":
                        windDirectionText = bearings[13];
                        break;
                    case "NW":
                        windDirectionText = bearings[14];
                        break;
                    case "NNW":
                        windDirectionText = bearings[15];
                        break;
                    default:
                        // Text outside the 16 codes is returned as it is, not translated.
                        windDirectionText = r.getDescription();
                        break;
                }
            } else {
                // Each sector is 22.5 degrees wide and centred on its point. For example, 100
                // falls in [78.75, 101.25) and gives bearings[4]. North wraps around 0, covering
                // 348.75 and above plus anything below 11.25, including negative values. NaN fails
                // every range test and reaches the final else, which also gives north.
                double windBearing = r.getVisibility();
                if (windBearing >= 348.75 || windBearing < 11.25) {
                    windDirectionText = bearings[16];
                } else if (windBearing >= 11.25 && windBearing < 33.75) {
                    windDirectionText = bearings[1];
                } else if (windBearing >= 33.75 && windBearing < 56.25) {
                    windDirectionText = bearings[2];
                } else if (windBearing >= 56.25 && windBearing < 78.75) {
                    windDirectionText = bearings[3];
                } else if (windBearing >= 78.75 && windBearing < 101.25) {
                    windDirectionText = bearings[4];
                } else if (windBearing >= 101.25 && windBearing < 123.75) {
                    windDirectionText = bearings[5];
                } else if (windBearing >= 123.75 && windBearing < 146.25) {
                    windDirectionText = bearings[6];
                } else if (windBearing >= 146.25 && windBearing < 168.75) {
                    windDirectionText = bearings[7];
                } else if (windBearing >= 168.75 && windBearing < 191.25) {
                    windDirectionText = bearings[8];
                } else if (windBearing >= 191.25 && windBearing < 213.75) {
                    windDirectionText = bearings[9];
                } else if (windBearing >= 213.75 && windBearing < 236.25) {
                    windDirectionText = bearings[10];
                } else if (windBearing >= 236.25 && windBearing < 258.75) {
                    windDirectionText = bearings[11];
                } else if (windBearing >= 258.75 && windBearing < 281.25) {
                    windDirectionText = bearings[12];
                } else if (windBearing >= 281.25 && windBearing < 303.75) {
                    windDirectionText = bearings[13];
                } else if (windBearing >= 303.75 && windBearing < 326.25) {
                    windDirectionText = bearings[14];
                } else if (windBearing >= 326.25 && windBearing < 348.75) {
                    windDirectionText = bearings[15];
                } else {
                    windDirectionText = bearings[16];
                }
            }
            return windDirectionText;
        } catch (Exception e) {
            return c.getString(R.string.unknown);
        }

    }

    /**
     * Numeric version of getWindSpeedText for the same units. NaN returns 0 here instead of "N/A".
     * Beaufort returns the scale number as a double, for example 6.0 gives 4.0, and the base unit
     * returns the input unchanged.
     */
    public double getWindSpeedValue(double windSpeed) {
        if (Double.isNaN(windSpeed)) return 0;
        WindSpeedUnit windSpeedUnit = prefs.getSpeedUnit();

        if (windSpeedUnit == WindSpeedUnit.KPH) {
            windSpeed = WeatherMath.mpsToKph(windSpeed);
        } else if (windSpeedUnit == WindSpeedUnit.MPH) {
            windSpeed = WeatherMath.mpsToMph(windSpeed);
        } else if (windSpeedUnit == WindSpeedUnit.KMH) {//km/h
            windSpeed = WeatherMath.mpsToKph(windSpeed);
        } else if (windSpeedUnit == WindSpeedUnit.Knots) {
            windSpeed = WeatherMath.mpsToKnots(windSpeed);
        } else if (windSpeedUnit == WindSpeedUnit.Beaufort) {
            int beaufort = 0;
            if (windSpeed <= 0.2) {
                beaufort = 0;
            } else if (windSpeed <= 1.5) {
                beaufort = 1;
            } else if (windSpeed <= 3.3) {
                beaufort = 2;
            } else if (windSpeed <= 5.4) {
                beaufort = 3;
            } else if (windSpeed <= 7.9) {
                beaufort = 4;
            } else if (windSpeed <= 10.7) {
                beaufort = 5;
            } else if (windSpeed <= 13.8) {
                beaufort = 6;
            } else if (windSpeed <= 17.1) {
                beaufort = 7;
            } else if (windSpeed <= 20.7) {
                beaufort = 8;
            } else if (windSpeed <= 24.4) {
                beaufort = 9;
            } else if (windSpeed <= 28.4) {
                beaufort = 10;
            } else if (windSpeed <= 32.6) {
                beaufort = 11;
            } else {
                beaufort = 12;
            }

            windSpeed = beaufort;
        }
        return windSpeed;
    }

    /**
     * An empty list gives true. Only WARNING and WATCH severities count, and the loop stops at the
     * first match. The list must not be null, because the for-each loop would throw.
     */
    public boolean hasNoWarnings(ArrayList<Alert> alerts) {
        boolean hasNoWarnings = true;
        for (Alert a : alerts) {
            if (a.getSeverity() == Alert.Severity.WARNING || a.getSeverity() == Alert.Severity.WATCH) {
                hasNoWarnings = false;
                break;
            }
        }
        return hasNoWarnings;
    }

    /**
     * Counts rain, thunderstorm, sleet and hail codes, in day and night forms, after passThrough.
     * An empty mapped code or any exception gives false. getWeatherSummary checks this before
     * isSnow.
     */
    public boolean isRain(Reading reading) {
        try {
            String weatherCode = WeatherIconTables.passThrough(reading.getIconCode());
            if (!TextUtils.isEmpty(weatherCode)) {
                return "rain".equals(weatherCode) ||
                        "rain-night".equals(weatherCode) ||
                        "thunderstorm".equals(weatherCode) ||
                        "thunderstorm-night".equals(weatherCode) ||
                        "sleet".equals(weatherCode) ||
                        "sleet-night".equals(weatherCode) ||
                        "hail".equals(weatherCode) ||
                        "hail-night".equals(weatherCode);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when either isRain or isSnow matches. Both swallow their own exceptions, so this never
     * throws from the icon lookup.
     */
    public boolean isPrecipitation(Reading reading) {
        return isRain(reading) || isSnow(reading);
    }
}
