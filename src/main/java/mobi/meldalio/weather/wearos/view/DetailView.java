package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import butterknife.BindView;

import g5.WeatherProvider;

import i5.DataListener;

import j4.PremiumManager;

import j5.AirQualityData;

import java.util.Arrays;

import mobi.meldalio.weather.R;

import n5.AdapterContext;
import n5.Forecast;
import n5.Weather;

import o4.ApiManager;

import org.json.JSONObject;

import p5.PressureUnit;
import p5.SpeedUnit;

import r5.ObservationFetcher;
import r5.ObservationRepository;

import x4.Settings;
import x4.UnitConverter;

/**
 * Shows current conditions: feels-like, humidity, visibility, UV, pressure, wind and air quality.
 * It also receives air-quality results as a DataListener.
 */
public class DetailView extends BaseView implements DataListener {

    @BindView
    DetailItemView mItemFeelsLike;

    @BindView
    DetailItemView mItemHumidity;

    @BindView
    DetailItemView mItemVisibility;

    @BindView
    DetailItemView mItemUV;

    @BindView
    DetailItemView mItemPressure;

    @BindView
    DetailItemView mItemWind;

    @BindView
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

        mItemFeelsLike.setIcon(R.drawable.ic_feels_like_new);
        mItemHumidity.setIcon(R.drawable.ic_humidity_new);
        mItemVisibility.setIcon(R.drawable.ic_visibility_new);
        mItemPressure.setIcon(R.drawable.ic_pressure_new);
        mItemUV.setIcon(R.drawable.ic_uv_new);
        mItemWind.setIcon(R.drawable.ic_navigation);
        mItemAQI.setIcon(R.drawable.ic_eco);
    }

    @Override
    public final void onLoadStart() {

    }

    @Override
    public final void onLoadEnd() {

    }

    @Override
    public final void onAirQualityLoaded(AirQualityData airQuality) {
        if (airQuality != null && airQuality.airQuality != null) {
            double value = 0;
            if (!TextUtils.isEmpty(airQuality.airQuality.primaryPollutant)) {
                if ("o3".equals(airQuality.airQuality.primaryPollutant)) {
                    value = airQuality.airQuality.o3;
                } else if ("so2".equals(airQuality.airQuality.primaryPollutant)) {
                    value = airQuality.airQuality.so2;
                } else if ("no2".equals(airQuality.airQuality.primaryPollutant)) {
                    value = airQuality.airQuality.no2;
                } else if ("pm10".equals(airQuality.airQuality.primaryPollutant)) {
                    value = airQuality.airQuality.pm10;
                } else {
                    value = airQuality.airQuality.pm25;
                }
            } else {
                value = airQuality.airQuality.aqi;
            }
            mItemAQI.setInfo(ApiManager.formatValue(value));
        } else {
            mItemAQI.setInfo("N/A");
        }
    }

    /**
     * Fills each row from the current forecast. Missing UV starts a background observation fetch,
     * which can also fill in missing pressure and visibility.
     */
    public final void bindDetails(AdapterContext location, Weather weather) {
        if (weather.current != null && weather.current.forecast != null) {
            Forecast forecast = weather.current.forecast;
            mItemFeelsLike.setInfo(UnitConverter.getInstance().formatTemperature(forecast.feelsLike));
            mItemHumidity.setInfo(Double.isNaN(forecast.humidity)
                    ? "N/A" : ApiManager.formatValue(forecast.humidity * 100.0) + "%");
            mItemVisibility.setInfo(UnitConverter.getInstance().formatVisibility(forecast.visibility));

            PressureUnit pressureUnit = Settings.instance.getPressureUnit();
            // inHg, mmHg and mbar use the alternate formatter; every other unit uses the standard
            // one.
            if (pressureUnit != PressureUnit.INHG && pressureUnit != PressureUnit.MMHG && pressureUnit != PressureUnit.MBAR) {
                mItemPressure.setInfo(UnitConverter.getInstance().formatPressure(forecast.pressure));
            } else {
                mItemPressure.setInfo(UnitConverter.getInstance().formatPressureAlt(forecast.pressure));
            }

            if (Double.isNaN(forecast.uvIndex)) {
                // Creates the shared repository lazily on first use.
                if (ObservationRepository.instance == null) {
                    ObservationRepository.instance = new ObservationRepository();
                }
                ObservationRepository repository = ObservationRepository.instance;
                ObservationFetcher.ObservationListener listener = new ObservationFetcher.ObservationListener() {
                    @Override
                    public void onObservation(double uv, String json) {
                        // Runs when the fetch completes and fills UV, plus pressure and visibility
                        // only when the forecast lacked them.
                        if (Double.isNaN(uv)) {
                            mItemUV.setInfo("N/A");
                        } else {
                            mItemUV.setInfo(ApiManager.formatValue(uv));
                        }

                        if (!TextUtils.isEmpty(json)) {
                            if (Double.isNaN(forecast.pressure)) {
                                try {
                                    JSONObject o = new JSONObject(json).getJSONObject("vt1observation");
                                    // altimeter is in inHg, converted to mbar
                                    double pressure = o.getDouble("altimeter") * 33.8638866667;
                                    if (!Double.isNaN(pressure)) {
                                        // Uses the same unit split as the forecast pressure above.
                                        if (pressureUnit != PressureUnit.INHG && pressureUnit != PressureUnit.MMHG
                                                && pressureUnit != PressureUnit.MBAR) {
                                            mItemPressure.setInfo(UnitConverter.getInstance().formatPressure(pressure));
                                        } else {
                                            mItemPressure.setInfo(UnitConverter.getInstance().formatPressureAlt(pressure));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (Double.isNaN(forecast.visibility)) {
                                try {
                                    JSONObject o = new JSONObject(json).getJSONObject("vt1observation");
                                    double vis = o.getDouble("visibility");
                                    if (!Double.isNaN(vis)) {
                                        mItemVisibility.setInfo(UnitConverter.getInstance().formatVisibility(vis));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                };
                new ObservationFetcher.FetchTask(repository, location, listener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mItemUV.setInfo(ApiManager.formatValue(forecast.uvIndex));
            }
            // Placeholder text, overwritten when air quality loads through onAirQualityLoaded.
            mItemAQI.setInfo("123");

            UnitConverter converter = UnitConverter.getInstance();
            // Wind speed is taken as m/s; 10 m/s is 36 kph, about 22.4 mph, or about 19.4 knots.
            double windSpeed = forecast.windSpeed;
            String speed = "N/A";
            if (!Double.isNaN(windSpeed)) {
                SpeedUnit speedUnit = converter.settings.getSpeedUnit();
                if (speedUnit == SpeedUnit.KPH) {
                    speed = ApiManager.formatValue(windSpeed * 3.6) + "kph";
                } else if (speedUnit == SpeedUnit.MPH) {
                    speed = ApiManager.formatValue(windSpeed * 2.23693629) + "mph";
                } else if (speedUnit == SpeedUnit.KMH) {
                    speed = ApiManager.formatValue(windSpeed * 3.6) + "km/h";
                } else if (speedUnit == SpeedUnit.Knots) {
                    speed = ApiManager.formatValue(windSpeed * 1.9438444924406) + "knots";
                } else if (speedUnit == SpeedUnit.Beaufort) {
                    // Beaufort force from the speed in m/s
                    int beaufort;
                    // Each bound is the top speed of its force, in m/s; anything above 32.6 is
                    // force 12.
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
                    // Any other unit shows the raw m/s value.
                    speed = ApiManager.formatValue(windSpeed) + " m/s";
                }
            }
            mItemWind.setInfo(speed);
            double deg = Double.NaN;
            // A numeric bearing takes priority; the compass text is used only when the bearing is
            // NaN.
            if (!Double.isNaN(forecast.windBearing)) {
                deg = forecast.windBearing;
            } else if (!TextUtils.isEmpty(forecast.windDirection)) {
                switch (forecast.windDirection) {
                    case "N": {
                        // North maps to 360 rather than 0; the rotation looks the same either way.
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
                        deg = 310;
                        break;
                    }
                    case "NNW": {
                        deg = 335;
                        break;
                    }
                }
            }
            // An unknown direction string leaves deg as NaN, so the icon keeps its current
            // rotation.
            if (!Double.isNaN(deg)) {
                mItemWind.getIvIcon().setRotation((float) deg);
            }

            if (location != null && location.isValid()) {
                String countryCode = location.countryCode;
                // Country codes are compared in lower case against the supported list.
                boolean isCountrySupport = !TextUtils.isEmpty(countryCode) && Arrays.asList(ApiManager.LIST_SUPPORT_COUNTRY).contains(countryCode.toLowerCase());
                // AQICN is used only for unsupported countries that are neither the current
                // location nor from cache; all other cases use Open-Meteo.
                if (!isCountrySupport && !location.isCurrentLocation() && !location.isFromCache()) {
                    // Creates the shared manager lazily before loading.
                    if (PremiumManager.instance == null) {
                        PremiumManager.instance = new PremiumManager(0);
                    }
                    PremiumManager.loadAirQuality(location, WeatherProvider.AQICN, this);
                } else {
                    if (PremiumManager.instance == null) {
                        PremiumManager.instance = new PremiumManager(0);
                    }
                    PremiumManager.loadAirQuality(location, WeatherProvider.OPEN_METEO, this);
                }
            }
        }
    }
}
