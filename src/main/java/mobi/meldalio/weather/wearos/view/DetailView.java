/*
 * Fills seven DetailItemView rows from weather.getSlot().getDetail(), then tops up missing values
 * asynchronously. bindDetails writes what the reading holds at once. When the reading's
 * getPrecipChance is NaN it asks WeatherDotComProvider, whose listener fills UV and, from the
 * JSON's vt1observation object, pressure and visibility if those were also NaN. Air quality starts
 * as N/A and is replaced when the chosen provider calls onResult or onError on this view. Icons
 * are set once in onFinishInflate, and bindDetails rotates the wind icon to the wind direction.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import butterknife.BindView;

import app.airquality.AqicnAirProvider;
import app.airquality.OpenMeteoAirProvider;
import app.airquality2.AirQualityResult;
import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;

import callbacks.AirQualityCallback;

import mobi.meldalio.weather.R;

import org.json.JSONObject;

import units.PressureUnit;
import units.WindSpeedUnit;

import uvindex.UvIndexProvider;
import uvindex.WeatherDotComProvider;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * Shows current conditions: feels-like, humidity, visibility, UV, pressure, wind and air quality.
 * It also receives air-quality results as an AirQualityCallback.
 */
public class DetailView extends BaseView implements AirQualityCallback {

    /**
     * Each row is assigned by DetailView_ViewBinding; its icon is set in onFinishInflate and its
     * text is overwritten by bindDetails and the callbacks.
     */
    @BindView(R.id.itemFeelsLike)
    DetailItemView mItemFeelsLike;

    @BindView(R.id.itemHumidity)
    DetailItemView mItemHumidity;

    @BindView(R.id.itemVisibility)
    DetailItemView mItemVisibility;

    @BindView(R.id.itemUV)
    DetailItemView mItemUV;

    @BindView(R.id.itemPressure)
    DetailItemView mItemPressure;

    @BindView(R.id.itemWind)
    DetailItemView mItemWind;

    @BindView(R.id.itemAQI)
    DetailItemView mItemAQI;

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return context.getString(R.string.detail);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // Icons are fixed per row and set once after inflation, because bindDetails only changes
        // text and the wind icon's rotation.
        mItemFeelsLike.setIcon(R.drawable.ic_feels_like_new);
        mItemHumidity.setIcon(R.drawable.ic_humidity_new);
        mItemVisibility.setIcon(R.drawable.ic_visibility_new);
        mItemPressure.setIcon(R.drawable.ic_pressure_new);
        mItemUV.setIcon(R.drawable.ic_uv_new);
        mItemWind.setIcon(R.drawable.ic_navigation);
        mItemAQI.setIcon(R.drawable.ic_eco);
    }

    /**
     * There is no loading state: only onResult and onError change the AQI row.
     */
    @Override
    public final void onStart() {

    }

    @Override
    public final void onComplete() {

    }

    @Override
    public final void onResult(AirQualityResult airQuality, boolean isFromCache) {
        // A null result, or one without current data, shows N/A, the same as onError.
        if (airQuality != null && airQuality.getCurrent() != null) {
            // The main pollutant's value (o3, so2, no2, pm10, else pm2.5), or the AQI when no
            // pollutant is named.
            double value = airQuality.getCurrent().getPrimary();
            mItemAQI.setInfo(WeatherMath.formatRounded(value));
        } else {
            mItemAQI.setInfo("N/A");
        }
    }

    @Override
    public final void onError(String error, boolean isFromCache) {
        // An error, whether from cache or not, resets the AQI row to N/A and replaces any value
        // shown before.
        mItemAQI.setInfo("N/A");
    }

    /**
     * Does nothing when the slot or its detail reading is missing, so the rows keep whatever text
     * they had. Air quality is requested only when location is non-null and has coordinates.
     */
    public final void bindDetails(Location2 location, WeatherData weather) {
        if (weather.getSlot() != null && weather.getSlot().getDetail() != null) {
            Reading forecast = weather.getSlot().getDetail();
            // Each row reads one Reading getter: feels-like from getWindChill, visibility from
            // getSnowfall, pressure from getFogChance, UV from getPrecipChance, wind speed from
            // getHumidity and wind degrees from getVisibility; the NaN checks below test these
            // same getters.
            mItemFeelsLike.setInfo(WeatherFormatter.getInstance().getTemperatureValueText(forecast.getWindChill()));
            // The humidity fraction is scaled by 100 before formatting and "%" is appended, so
            // 0.63 is formatted from 63.0; NaN shows N/A.
            mItemHumidity.setInfo(Double.isNaN(forecast.getRelativeHumidity())
                    ? "N/A" : WeatherMath.formatRounded(forecast.getRelativeHumidity() * 100.0) + "%");
            mItemVisibility.setInfo(WeatherFormatter.getInstance().getDistanceText(forecast.getSnowfall()));

            // Read once here and captured by the listener, so a unit change while a request is in
            // flight is not picked up by that response.
            PressureUnit pressureUnit = AppSettings.getInstance().getPressureUnit();
            if (pressureUnit != PressureUnit.INHG && pressureUnit != PressureUnit.MMHG && pressureUnit != PressureUnit.MBAR) {
                mItemPressure.setInfo(WeatherFormatter.getInstance().getPressureText(forecast.getFogChance()));
            } else {
                mItemPressure.setInfo(WeatherFormatter.getInstance().getPressureText(forecast.getFogChance()));
            }

            // NaN means the reading lacks this value, so it is fetched over the network; otherwise
            // the reading's value is shown and no request is made.
            if (Double.isNaN(forecast.getPrecipChance())) {
                WeatherDotComProvider repository = WeatherDotComProvider.getInstance();
                UvIndexProvider.UvIndexListener listener = new UvIndexProvider.UvIndexListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(double uv, String json) {
                        // A NaN UV from the provider shows N/A rather than a number.
                        if (Double.isNaN(uv)) {
                            mItemUV.setInfo("N/A");
                        } else {
                            mItemUV.setInfo(WeatherMath.formatRounded(uv));
                        }

                        // TextUtils.isEmpty also covers null, so a missing body skips both
                        // fallbacks and pressure and visibility keep the text set from the
                        // reading.
                        if (!TextUtils.isEmpty(json)) {
                            // Pressure is replaced only when the reading had none, so an
                            // observation never overrides a value from the reading.
                            if (Double.isNaN(forecast.getFogChance())) {
                                try {
                                    // A missing vt1observation or altimeter key throws
                                    // JSONException, which the catch below handles, leaving the
                                    // earlier pressure text; 30.00 inHg becomes about 1015.9 mbar.
                                    JSONObject o = new JSONObject(json).getJSONObject("vt1observation");
                                    // altimeter is in inHg, converted to mbar
                                    double pressure = o.getDouble("altimeter") * 33.8638866667;
                                    if (!Double.isNaN(pressure)) {
                                        if (pressureUnit != PressureUnit.INHG && pressureUnit != PressureUnit.MMHG
                                                && pressureUnit != PressureUnit.MBAR) {
                                            mItemPressure.setInfo(WeatherFormatter.getInstance().getPressureText(pressure));
                                        } else {
                                            mItemPressure.setInfo(WeatherFormatter.getInstance().getPressureText(pressure));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The JSON is parsed again here, so a failure in the pressure block
                            // does not block visibility; the observation's value is passed on
                            // without conversion.
                            if (Double.isNaN(forecast.getSnowfall())) {
                                try {
                                    JSONObject o = new JSONObject(json).getJSONObject("vt1observation");
                                    double vis = o.getDouble("visibility");
                                    if (!Double.isNaN(vis)) {
                                        mItemVisibility.setInfo(WeatherFormatter.getInstance().getDistanceText(vis));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                // The result arrives later through the listener; until then UV keeps its earlier
                // text.
                repository.fetch(location, listener);
            } else {
                mItemUV.setInfo(WeatherMath.formatRounded(forecast.getPrecipChance()));
            }
            // Shown until air quality loads through onResult.
            mItemAQI.setInfo("N/A");

            // Speed is taken as m/s, the unit the last branch labels, and each branch scales it
            // and appends a suffix; 5.0 m/s becomes 18.0 for kph and km/h, 11.18 for mph, 9.72 for
            // knots, and Beaufort 3.
            double windSpeed = forecast.getHumidity();
            // Stays N/A when the speed is NaN, since no branch below runs then.
            String speed = "N/A";
            if (!Double.isNaN(windSpeed)) {
                WindSpeedUnit speedUnit = AppSettings.getInstance().getSpeedUnit();
                // KPH and KMH give the same number and differ only in the suffix text.
                if (speedUnit == WindSpeedUnit.KPH) {
                    speed = WeatherMath.formatRounded(windSpeed * 3.6) + "kph";
                } else if (speedUnit == WindSpeedUnit.MPH) {
                    speed = WeatherMath.formatRounded(windSpeed * 2.23693629) + "mph";
                } else if (speedUnit == WindSpeedUnit.KMH) {
                    speed = WeatherMath.formatRounded(windSpeed * 3.6) + "km/h";
                } else if (speedUnit == WindSpeedUnit.Knots) {
                    speed = WeatherMath.formatRounded(windSpeed * 1.9438444924406) + "knots";
                } else if (speedUnit == WindSpeedUnit.Beaufort) {
                    // Beaufort force from the speed in m/s
                    int beaufort;
                    // Each bound is the inclusive top of its force, so 10.7 m/s is force 5 and
                    // 10.8 is force 6; a negative speed falls in force 0 and anything above 32.6
                    // is force 12.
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
                    speed = String.valueOf(beaufort) + " Beaufort";
                } else {
                    speed = WeatherMath.formatRounded(windSpeed) + " m/s";
                }
            }
            mItemWind.setInfo(speed);
            // Numeric degrees win when present; otherwise the compass label is used, and with
            // neither deg stays NaN and the icon keeps its current rotation.
            double deg = Double.NaN;
            if (!Double.isNaN(forecast.getVisibility())) {
                deg = forecast.getVisibility();
            } else if (!TextUtils.isEmpty(forecast.getWindDirection())) {
                // The match is exact and case-sensitive, so an unlisted label such as "n" leaves
                // deg NaN; N maps to 360, which is the same rotation as 0.
                switch (forecast.getWindDirection()) {
                    case "N": {
                        deg = 360;
                        break;
                    }
                    case "NNE": {
                        deg = 25;
                        break;
                    }
                    case "NE": {
                        deg = 45;
                        break;
                    }
                    case "ENE": {
                        deg = 65;
                        break;
                    }
                    case "E": {
                        deg = 90;
                        break;
                    }
                    case "ESE": {
                        deg = 115;
                        break;
                    }
                    case "SE": {
                        deg = 135;
                        break;
                    }
                    case "SSE": {
                        deg = 155;
                        break;
                    }
                    case "S": {
                        deg = 180;
                        break;
                    }
                    case "SSW": {
                        deg = 205;
                        break;
                    }
                    case "SW": {
                        deg = 225;
                        break;
                    }
                    case "WSW": {
                        deg = 245;
                        break;
                    }
                    case "W": {
                        deg = 270;
                        break;
                    }
                    case "WNW": {
                        deg = 295;
                        break;
                    }
                    case "NW": {
                        deg = 315;
                        break;
                    }
                    case "NNW": {
                        deg = 335;
                        break;
                    }
                }
            }
            if (!Double.isNaN(deg)) {
                // View.setRotation turns the icon clockwise by deg degrees about its pivot.
                mItemWind.getIvIcon().setRotation((float) deg);
            }

            // AqicnAirProvider is used only when the place is outside the supported countries, is
            // known, and the weather is not from cache; every other case, cached data included,
            // uses OpenMeteoAirProvider. Both report back to this view.
            if (location != null && location.hasCoordinates()) {
                boolean isCountrySupport = location.isSupportedCountry();
                if (!isCountrySupport && !location.isPlaceUnknown() && !weather.isFromCache()) {
                    AqicnAirProvider.getInstance().fetch(location, this);
                } else {
                    OpenMeteoAirProvider.getInstance().fetch(location, this);
                }
            }
        }
    }
}
