/*
 * Turns met.no locationforecast JSON into WeatherData: hourly readings, a current-conditions slot,
 * per-day forecast readings and optional alerts. getCached loads the forecast JSON through
 * resolveCacheId and fetches alerts from a second source. It wraps both in one JSON object, hands
 * that to parseResponse, and saves the combined JSON and the fetch time if parsing succeeds.
 * parseResponse walks the timeseries once, building hourly readings and per-day aggregates in maps
 * keyed by day of month. A second pass then fills the daily readings from those maps. Stored
 * maximum temperatures from WeatherCache carry the first day's high across calls.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import suntimes.SunCalculator;
import geo.GeoPoint;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Shared met.no source that reads and writes its cache and maximum-temperature values through the
 * inherited WeatherCache storage.
 */
public class YrNoForecastProvider extends WeatherCache {

	private static YrNoForecastProvider instance;

	/**
	 * Lazily creates the single shared instance on first call and returns it on later calls.
	 */
	public static YrNoForecastProvider getInstance() {
		if (instance == null) {
			instance = new YrNoForecastProvider();
		}
		return instance;
	}

	/**
	 * Reads a UTC timestamp of the form yyyy-MM-ddTHH:mm:ssZ and returns epoch seconds, so one
	 * hour past the epoch gives 3600; unparsable input is logged and yields 0.
	 */
	public long parseTimestamp(String timestamp) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		try {
			// The trailing Z is a literal in the pattern, so the zone must be set to GMT for the
			// value to be read as UTC.
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return dateFormat.parse(timestamp).getTime() / 1000L;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Maps the icon code through WeatherIconTables.passThrough and reports true only for the snow
	 * or snow-night results; an empty result or any exception gives false.
	 */
	public boolean isSnowy(Reading reading) {
		try {
			String code = WeatherIconTables.passThrough(reading.getIconCode());
			if (!TextUtils.isEmpty(code)) {
				return "snow".equals(code) || "snow-night".equals(code);
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public WeatherData parseResponse(Location2 location, String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject body = new JSONObject(json);
			JSONArray timeseries;
			// Two input shapes are accepted: a raw met.no body with top-level properties, or the
			// wrapper built by getCached, whose forecast field holds the met.no body as a string.
			if (body.has("properties")) {
				timeseries = body.getJSONObject("properties").getJSONArray("timeseries");
			} else {
				timeseries = new JSONObject(body.getString("forecast")).getJSONObject("properties").getJSONArray("timeseries");
			}

			WeatherData data = new WeatherData();

			ArrayList<Reading> readings = new ArrayList<>();
			ArrayList<Reading> forecasts = new ArrayList<>();
			// These maps are keyed by day of month, so dates a whole month apart would share one
			// entry.
			HashMap<Integer, Reading> readingHashMap = new HashMap<>();
			HashMap<String, Integer> summaryCount = new HashMap<>();
			HashMap<Integer, Double> maxTemps = new HashMap<>();
			HashMap<Integer, Double> minTemps = new HashMap<>();
			HashMap<Integer, ArrayList<Double>> humiditys = new HashMap<>();
			HashMap<Integer, ArrayList<Double>> visibilitys = new HashMap<>();

			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
			// Holds the day-of-month key of the first day seen; it is used to detect readings that
			// fall on the first forecast day.
			int day_ = 0;
			for (int i = 0; i < timeseries.length(); i++) {
				try {
					JSONObject tsDataObj = timeseries.getJSONObject(i).getJSONObject("data");

					Reading reading = new Reading();

					long timestamp = 0;

					if (tsDataObj.has("instant")) {
						JSONObject details = tsDataObj.getJSONObject("instant").getJSONObject("details");
						final double temp = optDoubleValue(details, "air_temperature");
						reading.setTemperature(WeatherMath.celsiusToFahrenheit(temp));
						// Instant values go into Reading fields as mapped here, e.g. wind
						// direction through setVisibility and wind speed through setHumidity; the
						// daily pass below aggregates those same fields, so a change on one side
						// must be matched on the other.
						reading.setVisibility(optDoubleValue(details, "wind_from_direction"));
						reading.setHumidity(optDoubleValue(details, "wind_speed"));
						// Converts the percentage to a fraction, e.g. 85 becomes 0.85.
						reading.setRelativeHumidity((optDoubleValue(details, "relative_humidity") / 100));
						reading.setFogChance(optDoubleValue(details, "air_pressure_at_sea_level"));
						reading.setPressure(WeatherMath.celsiusToFahrenheit(optDoubleValue(details, "dew_point_temperature")));
						reading.setPrecipChance(optDoubleValue(details, "ultraviolet_index_clear_sky"));
						reading.setWindBearing(optDoubleValue(details, "cloud_area_fraction"));

						// Uses the six-hour block when no one-hour block exists; entries with
						// neither are skipped and add no reading.
						JSONObject next_1_hours = null;
						if (tsDataObj.has("next_1_hours")) {
							next_1_hours = tsDataObj.getJSONObject("next_1_hours");
						} else if (tsDataObj.has("next_6_hours")) {
							next_1_hours = tsDataObj.getJSONObject("next_6_hours");
						}

						if (next_1_hours != null) {
							if (next_1_hours.has("summary")) {
								JSONObject summary = next_1_hours.getJSONObject("summary");
								if (summary.has("symbol_code")) {
									String symbol_code = summary.getString("symbol_code");
									if (!TextUtils.isEmpty(symbol_code)) {
										// Drops the day/night suffix, e.g. clearsky_day becomes
										// clearsky, because the night variant is chosen later from
										// computed sun times.
										if (symbol_code.contains("_night")) {
											symbol_code = symbol_code.replace("_night", "");
										}
										if (symbol_code.contains("_day")) {
											symbol_code = symbol_code.replace("_day", "");
										}
										reading.setIconCode(symbol_code);
									}
								}
							}

							if (next_1_hours.has("details")) {
								JSONObject hourDetails = next_1_hours.getJSONObject("details");
								if (hourDetails.has("precipitation_amount")) {
									// Precipitation amount is kept in the avgTemp field and
									// precipitation probability in the rainfall field; the daily
									// sums and maxima below read them from there.
									reading.setAvgTemp(optDoubleValue(hourDetails, "precipitation_amount"));
								}
								if (hourDetails.has("probability_of_precipitation")) {
									reading.setRainfall(optDoubleValue(hourDetails, "probability_of_precipitation"));
								}
							}
						} else {
							continue;
						}

						reading.setTimestamp(parseTimestamp(timeseries.getJSONObject(i).getString("time")));
						reading.setSummaryDay(WeatherIconTables.getTextForLongCondition(reading.getIconCode()));
						reading.setWindChill(WeatherMath.heatIndex(reading.getTemperature(), reading.getHeatIndex()));

						readings.add(reading);
						timestamp = reading.getTimestamp();
					} else {
						continue;
					}

					calendar.setTimeInMillis(timestamp);
					if (summaryCount.containsKey(reading.getIconCode())) {
						summaryCount.put(reading.getIconCode(), summaryCount.get(reading.getIconCode()) + 1);
					} else {
						summaryCount.put(reading.getIconCode(), 1);
					}
					// Sun times are computed for this date and for the following date, whose
					// sunrise bounds the night window.
					int day = calendar.get(Calendar.DATE);
					GeoPoint l1 = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
					SunCalculator sunCalculator = new SunCalculator(l1, java.util.TimeZone.getTimeZone(location.resolveTimeZone()));
					long sunrise = sunCalculator.getSunrise(calendar).getTimeInMillis();
					long sunset = sunCalculator.getSunset(calendar).getTimeInMillis();

					calendar.add(Calendar.DAY_OF_MONTH, 1);
					GeoPoint l2 = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
					sunCalculator = new SunCalculator(l2, java.util.TimeZone.getTimeZone(location.resolveTimeZone()));
					long sunrise0 = sunCalculator.getSunrise(calendar).getTimeInMillis();

					// night: outside today's daylight and before the next sunrise
					long currentTime = reading.getTimestamp();
					// With sunrise at 06:00, sunset at 20:00 and the next sunrise at 06:00 the
					// following day, a reading at 22:00 counts as night and one at 12:00 does not.
					final boolean isNight = (currentTime < sunrise || currentTime >= sunset) && currentTime < sunrise0;
					// The icon is rebuilt from the stripped code via longConditionNames and
					// toIconName with the night flag.
					reading.setIconCode(toIconName(WeatherIconTables.longConditionNames.get(reading.getIconCode()), isNight));

					// Precipitation amounts are summed per day into maxTemps for non-snow readings
					// and into minTemps for snow readings.
					if (!isSnowy(reading)) {
						reading.setMaxTemp(reading.getAvgTemp());
						if (!maxTemps.containsKey(day)) {
							maxTemps.put(day, reading.getAvgTemp());
						} else {
							maxTemps.put(day, (Double)maxTemps.get(day) + reading.getAvgTemp());
						}
					} else {
						reading.setMinTemp(reading.getAvgTemp());
						if (!minTemps.containsKey(day)) {
							minTemps.put(day, reading.getAvgTemp());
						} else {
							minTemps.put(day, (Double)minTemps.get(day) + reading.getAvgTemp());
						}
					}

					// NaN values are left out so they do not turn the daily mean or direction
					// average into NaN.
					if (!Double.isNaN(reading.getHumidity())) {
						if (!humiditys.containsKey(day)) {
							ArrayList<Double> vals = new ArrayList<>();
							vals.add(reading.getHumidity());
							humiditys.put(day, vals);
						} else {
							humiditys.get(day).add(reading.getHumidity());
						}
					}
					if (!Double.isNaN(reading.getVisibility())) {
						if (!visibilitys.containsKey(day)) {
							ArrayList<Double> vals = new ArrayList<>();
							vals.add(reading.getVisibility());
							visibilitys.put(day, vals);
						} else {
							visibilitys.get(day).add(reading.getVisibility());
						}
					}

					Reading dRd;
					// One daily Reading is created on the first reading of each day; NaN starting
					// values let the first real value win the min/max comparisons below.
					if (!readingHashMap.containsKey(day)) {
						dRd = new Reading();
						dRd.setPrecipChance(Double.NaN);
						dRd.setDewPoint(Double.NaN);
						dRd.setTimestamp(reading.getTimestamp() / 1000L);
						dRd.setHumidity(Double.NaN);
						dRd.setSunrise(sunrise / 1000L);
						dRd.setSunset(sunset / 1000L);
						readingHashMap.put(day, dRd);
						if (day_ == 0) {
							day_ = day;
						}

						forecasts.add(dRd);
					} else {
						dRd = readingHashMap.get(day);
					}

					// A precipitation reading overrides the day's icon and summary, so the last
					// such reading of the day decides them.
					if (WeatherFormatter.getInstance().isPrecipitation(reading)) {
						dRd.setIconCode(reading.getIconCode());
						dRd.setSummaryDay(reading.getSummaryDay());
					}

					// The daily reading's cloud-cover field carries the day's highest temperature.
					if (Double.isNaN(dRd.getCloudCover()) || reading.getTemperature() > dRd.getCloudCover()) {
						final long ts = readingHashMap.get(day).getTimestamp();
						final long ts1 = readingHashMap.get(day_).getTimestamp();
						// For the first day, a new high replaces the stored maximum only if it
						// exceeds it or nothing is stored, and the new value and its day timestamp
						// are saved.
						if (ts == ts1) {
							final double diff = getMaxTemp(location, dRd.getTimestamp());
							if (reading.getTemperature() > diff || Double.isNaN(diff)) {
								dRd.setCloudCover(reading.getTemperature());
								saveMaxTemp(location, (float)reading.getTemperature());
								saveMaxTempTime(location, dRd.getTimestamp());
							}

						} else {
							dRd.setCloudCover(reading.getTemperature());
						}
					}
					// The dew-point field carries the day's lowest temperature.
					if (Double.isNaN(dRd.getDewPoint()) || reading.getTemperature() < dRd.getDewPoint()) {
						dRd.setDewPoint(reading.getTemperature());
					}
					// The rainfall field carries the day's highest rounded precipitation
					// probability.
					if (Double.isNaN(dRd.getRainfallRounded()) || reading.getRainfallRounded() > dRd.getRainfallRounded()) {
						dRd.setRainfall(reading.getRainfallRounded());
					}
					// Without a precipitation icon, the most frequent code counted so far is used;
					// the strict comparison keeps the first key found in map iteration order when
					// counts tie.
					if (TextUtils.isEmpty(dRd.getIconCode())) {

						int currentHighestCount = 0;
						String iconCode = null;
						for (String key : summaryCount.keySet()) {
							Integer vl = summaryCount.get(key);
							if (vl > currentHighestCount) {
								currentHighestCount = summaryCount.get(key);
								iconCode = key;
							}
						}

						if (!TextUtils.isEmpty(iconCode)) {
							dRd.setIconCode(toIconName(WeatherIconTables.longConditionNames.get(iconCode), false));
							dRd.setSummaryDay(WeatherIconTables.getTextForLongCondition(iconCode));
						} else {
							try {
								// With no code to show, the latest daily entry is dropped; the try
								// absorbs the exception thrown when the list is already empty.
								forecasts.remove(forecasts.size() - 1);
							} catch (Exception e) {
							}
						}
						// Resets the counts so the next fallback pick weighs only readings added
						// after this one.
						summaryCount.clear();
					}
				} catch (Exception e) {
					// A malformed entry is logged and skipped while the loop continues with the
					// rest.
					e.printStackTrace();
				}
			}
			Section section = new Section();
			section.setReadings(readings);
			data.setSection(section);

			Slot slot = new Slot();
			// An empty readings list makes get(0) throw, which the outer catch turns into a null
			// result.
			final Reading detailsReading = readings.get(0);
			detailsReading.setPrecipChance(Double.NaN);
			slot.setDetail(detailsReading);
			data.setSlot(slot);

			Forecast dailyForecast = new Forecast();
			// If no high was recorded for the first day, the stored maximum for its timestamp is
			// used instead.
			if (Double.isNaN(forecasts.get(0).getCloudCover())) {
				forecasts.get(0).setCloudCover(getMaxTemp(location, forecasts.get(0).getTimestamp()));
			}
			// Second pass: copies the per-day sums into each daily reading and reduces the per-day
			// lists to one value.
			for (Reading dailyReading : forecasts) {
				calendar.setTimeInMillis(dailyReading.getTimestamp());
				int day = calendar.get(Calendar.DATE);
				if (maxTemps.containsKey(day)) {
					dailyReading.setMaxTemp(maxTemps.get(day));
				}
				if (minTemps.containsKey(day)) {
					dailyReading.setMinTemp(minTemps.get(day));
				}
				if (humiditys.containsKey(day)) {
					ArrayList<Double> vals = humiditys.get(day);
					double sum = 0;
					for (Double aDouble : vals) {
						sum += aDouble;
					}
					// Arithmetic mean of the day's values, e.g. 2, 4 and 6 give 4.
					dailyReading.setHumidity(sum / vals.size());
				}
				if (visibilitys.containsKey(day)) {
					// Averaged as directions with WeatherMath.averageDirection instead of as a
					// plain mean.
					dailyReading.setVisibility(WeatherMath.averageDirection(visibilitys.get(day)));
				}
			}
			maxTemps.clear();
			minTemps.clear();
			humiditys.clear();
			visibilitys.clear();
			dailyForecast.setReadings(forecasts);
			data.setForecast(dailyForecast);

			if (slot.getDetail() == null) {
				return null;
			}

			if (section.getReadings().size() == 0 || dailyForecast.getReadings().size() == 0) {
				return null;
			}

			// Alert parsing errors are caught here, so the forecast is still returned without
			// alerts.
			if (body.has("Alert")) {

				try {
					if (body.has("Alert")) {
						String alertsJson = body.getString("Alert");
						// A JSON array goes to the AccuWeatherProvider2 parser; an object is read
						// from vt1alerts if present and non-null, otherwise from alerts.
						if (alertsJson.startsWith("[")) {
							JSONArray alerts = new JSONArray(alertsJson);
							data.setAlerts(AccuWeatherProvider2.getInstance().parseAlerts(alerts));
						} else {
							JSONObject alerts = new JSONObject(alertsJson);
							if (alerts.has("vt1alerts") && !alerts.isNull("vt1alerts")) {
								data.setAlerts(FlexSource.parseAlerts(alerts.getJSONObject("vt1alerts")));
							} else if (alerts.has("alerts")) {
								data.setAlerts(AlertsParser.parseAlerts(alerts.getJSONArray("alerts")));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			data.setProvider(getProvider());
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public WeatherData getCached(Location2 location) {
		try {
			// The string returned by resolveCacheId is parsed as the forecast JSON; an empty
			// result ends the call with null.
			String forecastJson = resolveCacheId(location);
			if (TextUtils.isEmpty(forecastJson)) return null;
			String alertJson = null;
			try {
				// Alerts come from the TWC URL for locations FlexSource marks as alert countries
				// and from AccuWeatherProvider2 otherwise; failures leave alertJson null.
				if (FlexSource.isAlertCountry(location)) {
					String url = TwcWeatherProvider.getInstance().buildAlertUrl(location);
					alertJson = WeatherClient.getInstance().fetchText(url);
				} else {
					alertJson = AccuWeatherProvider2.getInstance().fetchAlerts(location);
				}
			} catch (Exception e) {
			}
			JSONObject body = new JSONObject();
			body.put("forecast", forecastJson);
			// In org.json, putting a null value removes the key, so a failed alert fetch leaves no
			// Alert field and parseResponse skips alert parsing.
			body.put("Alert", alertJson);
			String json = body.toString();
			WeatherData weatherData = parseResponse(location, json);
			// Cache time and JSON are saved only after a successful parse, so unusable responses
			// are not stored.
			if (weatherData != null) {
				saveCacheTime(location, System.currentTimeMillis());
				saveCachedJson(location, json);
			}
			return weatherData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getLocationId(Location2 location) {
		// Builds the met.no locationforecast request URL from the location's latitude and
		// longitude, logs it, and returns it as the location id.
		String url = String.format(Locale.ENGLISH, "https://api.met.no/weatherapi/locationforecast/2.0/complete?lat=%s&lon=%s", location.getLatitude(), location.getLongitude());
		Logger.log("url", url + "");
		return url;
	}

	@Override
	public WeatherProvider getProvider() {
		// Provider tag attached to every WeatherData this class returns from parseResponse.
		return WeatherProvider.YRNO_OLD;
	}
}
