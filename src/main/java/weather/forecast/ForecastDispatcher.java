/*
 * Routes forecast work for a place to one of many provider singletons, picked from the source
 * currently chosen in WeatherConfig. Each of the four dispatch methods (fetchForecast,
 * fetchForecastWithLimit, hasForecast, refreshForecast) reads that setting afresh and walks the
 * same chain of comparisons, so a change of setting applies on the next call. Several national
 * services serve only places inside their own country, checked through the Location2 region tests,
 * and every other place is sent to FlexSource instead. For a given setting and place, all four
 * methods pick the same class, so the fetch, the cache check and the refresh all reach one source.
 * addPlace and removePlace are thin entry points onto fetchForecast and refreshForecast.
 */
package weather.forecast;

import weather.provider.CmaProvider;
import weather.provider.DwdProvider;
import weather.provider.EcmwfProvider;
import weather.provider.AemetProvider;
import weather.provider.JmaProvider;
import weather.provider.AerisProvider;
import weather.provider.OpenMeteoProvider;
import weather.provider.AppleWeatherKitProvider;
import weather.provider.SmhiProvider;
import weather.provider.BomWeatherProvider;
import weather.provider.TwcWeatherProvider;
import weather.provider.AccuWeatherProvider;
import weather.provider.DmiSource;
import weather.provider.WunderSource;
import weather.provider.FlexSource;
import weather.provider.VisualCrossingProvider;
import weather.provider.FmiForecastProvider;
import weather.provider.WeatherApiProvider;
import weather.provider.DarkSkyProvider;
import weather.provider.WeatherCaProvider;
import weather.provider.HereWeatherProvider;
import weather.provider.WeatherNewsProvider;
import weather.provider.HereWeatherProvider2;
import weather.provider.OtherWeatherProvider;
import weather.provider.MeteoFranceProvider;
import weather.provider.XiaomiWeatherProvider;
import weather.provider.MeteoSwissProvider;
import weather.provider.YrNoForecastProvider;
import weather.provider.MetieForecastProvider;
import weather.provider.NationalWeatherServiceProvider;
import weather.provider.NwsWeatherParser;
import weather.provider.AccuWeatherProvider2;
import weather.provider.ForecaProvider;
import weather.provider.OpenWeatherMapProvider;
import weather.provider.TwcProvider;
import weather.provider.WeatherBitProvider;
import weather.provider.OpenMeteoProvider2;

import weather.model.Location2;

import app.common.WeatherProvider;
import app.common.WeatherConfig;
import app.common.ForecastCallback;

/**
 * Holds no state besides the shared instance; every decision comes from the current setting and
 * the location passed in.
 */
public class ForecastDispatcher {

    /**
     * Created on the first getInstance call and reused afterwards; nothing in this class resets
     * it.
     */
    private static ForecastDispatcher instance;

    /**
     * Builds the dispatcher lazily the first time it is asked for, then returns that same object
     * on every later call.
     */
    public static ForecastDispatcher getInstance() {
        if (instance == null) {
            instance = new ForecastDispatcher();
        }
        return instance;
    }

    /**
     * Fetches the forecast of a place just added (or added again after it changed) from the
     * configured source, in the background.
     */
    public void addPlace(Location2 location) {
        // Goes straight to fetchForecast, so a new place uses the same source choice and country
        // checks as any other fetch; with a setting no branch matches, nothing is requested.
        fetchForecast(location);
    }

    /**
     * Drops the cached forecast of a place being removed (or changed), so it is not answered from
     * the cache again.
     */
    public void removePlace(Location2 location) {
        // Goes through refreshForecast, which hands the place to the refresh step of the source
        // chosen by the current setting; a setting that no branch matches does nothing here.
        refreshForecast(location);
    }

    /**
     * Starts a forecast fetch for one place without a callback, unlike fetchForecastWithLimit.
     * Sources whose API takes a count are called through fetchWithLimit with 15, the same value
     * fetchForecastDefault and the cache checks use; the others go through a plain fetchForecast.
     * Example: with the setting ACCUWEATHER the call becomes
     * AccuWeatherProvider2.getInstance().fetchWithLimit(location, 15), while TODAY_WEATHER_ACCU
     * reaches the other class, AccuWeatherProvider.
     */
    public void fetchForecast(Location2 location) {
        // The setting is read on each call rather than kept in a field, so switching source takes
        // effect on the very next dispatch.
        WeatherConfig config = WeatherConfig.requireInstance();
        WeatherProvider provider = config.getProvider();

        // Branches compare with ==, so each one matches a single exact constant; the tests run in
        // order and stop at the first match.
        if (provider == WeatherProvider.FORECAST_IO) {
            DarkSkyProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.WEATHER_UNDERGROUND) {
            // This source is reached through getInstance7, not getInstance as for the rest; the
            // other three methods use the same accessor for it.
            OtherWeatherProvider.getInstance7().fetchWithLimit(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_WUNDER) {
            WunderSource.getInstance().fetchWithLimit(location, 15);
        } else if (provider == WeatherProvider.THE_WEATHER_CHANNEL) {
            // THE_WEATHER_CHANNEL and WEATHER_COMPANY_DATA both land on TwcWeatherProvider, so
            // both settings share that one object; TODAY_WEATHER_NEW uses the different
            // TwcProvider.
            TwcWeatherProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.HERE_NEW_NEW) {
            HereWeatherProvider2.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.WEATHER_COMPANY_DATA) {
            // Same object as THE_WEATHER_CHANNEL two branches up, so a fetch under either setting
            // reaches identical code.
            TwcWeatherProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.ACCUWEATHER) {
            AccuWeatherProvider2.getInstance().fetchWithLimit(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_NEW) {
            TwcProvider.getInstance().fetchWithLimit(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_ACCU) {
            AccuWeatherProvider.getInstance().fetchWithLimit(location, 15);
        } else if (provider == WeatherProvider.YRNO) {
            // YRNO and YRNO_OLD both go to YrNoForecastProvider, in this method and in the other
            // three.
            YrNoForecastProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.YRNO_OLD) {
            YrNoForecastProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.HERE) {
            HereWeatherProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.TODAY_WEATHER_FLEX) {
            FlexSource.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.FORECA) {
            ForecaProvider.getInstance().fetchWithLimit(location, 15);
        }

        else if (provider == WeatherProvider.AERIS) {
            AerisProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.OPEN_WEATHER_MAP) {
            OpenWeatherMapProvider.getInstance().fetchWithLimit(location, 15);
        } else if (provider == WeatherProvider.WEATHER_BIT) {
            WeatherBitProvider.getInstance().fetchWithLimit(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER) {
            XiaomiWeatherProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.WEATHER_NEWS) {
            WeatherNewsProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.OPENMETEO) {
            OpenMeteoProvider2.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.APPLE_WEATHERKIT) {
            AppleWeatherKitProvider.getInstance().fetchForecast(location);
        }

        else if (provider == WeatherProvider.ECMWF) {
            EcmwfProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.KNMI) {
            // KNMI is served by OpenMeteoProvider, while the OPENMETEO setting above uses
            // OpenMeteoProvider2; the two are kept apart in all four methods.
            OpenMeteoProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.CMA) {
            CmaProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.WEATHER_API) {
            WeatherApiProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.VISUAL_CROSSING) {
            VisualCrossingProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.DWD) {
            DwdProvider.getInstance().fetchForecast(location);
        } else if (provider == WeatherProvider.METEOSWISS) {
            // Country-bound services follow one pattern from here on: the place is tested first
            // and only a match reaches the national source. Example: with METEOSWISS, a place for
            // which isSwitzerland() is true goes to MeteoSwissProvider, and any other place goes
            // to FlexSource, so it still gets a forecast.
            if (location.isSwitzerland()) {
                MeteoSwissProvider.getInstance().fetchForecast(location);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.METIE) {
            if (location.isUkOrIreland()) {
                MetieForecastProvider.getInstance().fetchForecast(location);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.FMI) {
            if (location.isFinland()) {
                FmiForecastProvider.getInstance().fetchForecast(location);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.DMI) {
            if (location.isDenmark()) {
                DmiSource.getInstance().fetchForecast(location);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL) {
            // Both US settings require isUnitedStates(); NATIONAL_WEATHER_SERVICE_OFFICIAL uses
            // NwsWeatherParser and NATIONAL_WEATHER_SERVICE uses NationalWeatherServiceProvider,
            // each with the count 15, while their FlexSource fallback takes no count.
            if (location.isUnitedStates()) {
                NwsWeatherParser.getInstance().fetchWithLimit(location, 15);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE) {
            if (location.isUnitedStates()) {
                NationalWeatherServiceProvider.getInstance().fetchWithLimit(location, 15);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.SMHI) {
            if (location.isSweden()) {
                SmhiProvider.getInstance().fetchForecast(location);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.WEATHER_CA) {
            if (location.isCanada()) {
                WeatherCaProvider.getInstance().fetchForecast(location);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.BOM) {
            if (location.isAustralia()) {
                BomWeatherProvider.getInstance().fetchWithLimit(location, 15);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.AEMET) {
            if (location.isSpain()) {
                AemetProvider.getInstance().fetchWithLimit(location, 15);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.METEO_FRANCE) {
            if (location.isFrance()) {
                MeteoFranceProvider.getInstance().fetchForecast(location);
            } else {
                FlexSource.getInstance().fetchForecast(location);
            }
        } else if (provider == WeatherProvider.JMA) {
            // JMA has no region test, so every place is sent to JmaProvider whatever its country.
            JmaProvider.getInstance().fetchForecast(location);
        }
        // else: do nothing
    }

    /**
     * Requests weather for one place and reports back through callback, using the same source
     * choice as fetchForecast. insertHour is passed through unchanged to every source. limit
     * reaches only sources whose requestWeather takes a count; the others receive just insertHour,
     * location and callback. Example: with FORECA, fetchForecastWithLimit(true, place, 7, cb)
     * calls ForecaProvider.requestWeather(true, place, 7, cb), while with AERIS the 7 is not
     * passed on. If no branch matches the setting, no request is made, and nothing in this method
     * calls the callback itself.
     */
    public void fetchForecastWithLimit(boolean insertHour, Location2 location, int limit,
                                       ForecastCallback callback) {
        WeatherConfig config = WeatherConfig.requireInstance();
        WeatherProvider provider = config.getProvider();

        if (provider == WeatherProvider.FORECAST_IO) {
            // DarkSkyProvider takes no count here, so limit is dropped for FORECAST_IO.
            DarkSkyProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.WEATHER_UNDERGROUND) {
            // Passes the caller's limit through, as do the Wunder, both Accu, TwcProvider, Foreca,
            // OpenWeatherMap, WeatherBit and official NWS branches.
            OtherWeatherProvider.getInstance7().requestWeather(insertHour, location, limit, callback);
        } else if (provider == WeatherProvider.TODAY_WEATHER_WUNDER) {
            WunderSource.getInstance().requestWeather(insertHour, location, limit, callback);
        } else if (provider == WeatherProvider.TODAY_WEATHER_ACCU) {
            AccuWeatherProvider.getInstance().requestWeather(insertHour, location, limit, callback);
        } else if (provider == WeatherProvider.THE_WEATHER_CHANNEL) {
            TwcWeatherProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.TODAY_WEATHER_FLEX) {
            FlexSource.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.HERE_NEW_NEW) {
            HereWeatherProvider2.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.WEATHER_COMPANY_DATA) {
            // Same TwcWeatherProvider object as THE_WEATHER_CHANNEL, so both settings send
            // identical requests.
            TwcWeatherProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.ACCUWEATHER) {
            AccuWeatherProvider2.getInstance().requestWeather(insertHour, location, limit, callback);
        } else if (provider == WeatherProvider.TODAY_WEATHER_NEW) {
            TwcProvider.getInstance().requestWeather(insertHour, location, limit, callback);
        }
        else if (provider == WeatherProvider.YRNO) {
            YrNoForecastProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.YRNO_OLD) {
            YrNoForecastProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.HERE) {
            HereWeatherProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.FORECA) {
            ForecaProvider.getInstance().requestWeather(insertHour, location, limit, callback);
        }

        else if (provider == WeatherProvider.AERIS) {
            AerisProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.OPEN_WEATHER_MAP) {
            OpenWeatherMapProvider.getInstance().requestWeather(insertHour, location, limit, callback);
        } else if (provider == WeatherProvider.WEATHER_BIT) {
            WeatherBitProvider.getInstance().requestWeather(insertHour, location, limit, callback);
        } else if (provider == WeatherProvider.TODAY_WEATHER) {
            XiaomiWeatherProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.WEATHER_NEWS) {
            WeatherNewsProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.OPENMETEO) {
            OpenMeteoProvider2.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.APPLE_WEATHERKIT) {
            AppleWeatherKitProvider.getInstance().requestWeather(insertHour, location, callback);
        }

        else if (provider == WeatherProvider.ECMWF) {
            EcmwfProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.KNMI) {
            // KNMI again resolves to OpenMeteoProvider, not OpenMeteoProvider2, matching
            // fetchForecast.
            OpenMeteoProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.CMA) {
            CmaProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.WEATHER_API) {
            WeatherApiProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.VISUAL_CROSSING) {
            VisualCrossingProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.DWD) {
            DwdProvider.getInstance().requestWeather(insertHour, location, callback);
        } else if (provider == WeatherProvider.METEOSWISS) {
            // A place outside the country falls back to FlexSource.requestWeather, which takes no
            // count, so limit never reaches the fallback.
            if (location.isSwitzerland()) {
                MeteoSwissProvider.getInstance().requestWeather(insertHour, location, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.METIE) {
            if (location.isUkOrIreland()) {
                MetieForecastProvider.getInstance().requestWeather(insertHour, location, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.FMI) {
            if (location.isFinland()) {
                FmiForecastProvider.getInstance().requestWeather(insertHour, location, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL) {
            if (location.isUnitedStates()) {
                NwsWeatherParser.getInstance().requestWeather(insertHour, location, limit, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE) {
            if (location.isUnitedStates()) {
                // Here the count is the literal 15, not limit, so a caller's limit has no effect
                // for NATIONAL_WEATHER_SERVICE; the BOM and AEMET branches below do the same.
                // Example: limit 7 with this setting and a US place still sends 15.
                NationalWeatherServiceProvider.getInstance().requestWeather(insertHour, location, 15, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.SMHI) {
            if (location.isSweden()) {
                SmhiProvider.getInstance().requestWeather(insertHour, location, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.WEATHER_CA) {
            if (location.isCanada()) {
                WeatherCaProvider.getInstance().requestWeather(insertHour, location, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.BOM) {
            if (location.isAustralia()) {
                // As with NATIONAL_WEATHER_SERVICE, BomWeatherProvider receives 15 whatever limit
                // the caller passed.
                BomWeatherProvider.getInstance().requestWeather(insertHour, location, 15, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.METEO_FRANCE) {
            if (location.isFrance()) {
                MeteoFranceProvider.getInstance().requestWeather(insertHour, location, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.AEMET) {
            if (location.isSpain()) {
                AemetProvider.getInstance().requestWeather(insertHour, location, 15, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.DMI) {
            if (location.isDenmark()) {
                DmiSource.getInstance().requestWeather(insertHour, location, callback);
            } else {
                FlexSource.getInstance().requestWeather(insertHour, location, callback);
            }
        } else if (provider == WeatherProvider.JMA) {
            // JMA again skips any region test, matching the other three methods.
            JmaProvider.getInstance().requestWeather(insertHour, location, callback);
        }
        // else: do nothing
    }

    /**
     * Fixes the count at 15, the same number the other dispatch methods hand to count-taking
     * sources, so callers without their own limit line up with fetchForecast and the cache checks.
     */
    public void fetchForecastDefault(boolean insertHour, Location2 location, ForecastCallback callback) {
        fetchForecastWithLimit(insertHour, location, 15, callback);
    }

    /**
     * Answers with the chosen source's own cache test for the place: sources that take a count are
     * asked isCacheStale(location, 15), the rest isCacheExpired(location). The boolean is passed
     * back unchanged, so its meaning is whatever that test returns. Unlike the other dispatch
     * methods, a setting that no branch matches still gets an answer, from FlexSource, so every
     * path returns a value. Example: with SMHI and a place outside Sweden, the result is
     * FlexSource.getInstance().isCacheExpired(location).
     */
    public boolean hasForecast(Location2 location) {
        WeatherConfig config = WeatherConfig.requireInstance();
        WeatherProvider provider = config.getProvider();

        if (provider == WeatherProvider.FORECAST_IO) {
            // FORECAST_IO uses the plain isCacheExpired test, like its fetch, which takes no
            // count.
            return DarkSkyProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.WEATHER_UNDERGROUND) {
            // Uses getInstance7, the same accessor as the fetch and refresh branches, so it checks
            // the same object that fetched.
            return OtherWeatherProvider.getInstance7().isCacheStale(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_WUNDER) {
            return WunderSource.getInstance().isCacheStale(location, 15);
        } else if (provider == WeatherProvider.ACCUWEATHER) {
            return AccuWeatherProvider2.getInstance().isCacheStale(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_NEW) {
            return TwcProvider.getInstance().isCacheStale(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_ACCU) {
            return AccuWeatherProvider.getInstance().isCacheStale(location, 15);
        } else if (provider == WeatherProvider.YRNO) {
            return YrNoForecastProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.YRNO_OLD) {
            return YrNoForecastProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.HERE) {
            return HereWeatherProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.FORECA) {
            return ForecaProvider.getInstance().isCacheStale(location, 15);
        }

        else if (provider == WeatherProvider.HERE_NEW_NEW) {
            return HereWeatherProvider2.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.TODAY_WEATHER_FLEX) {
            // TODAY_WEATHER_FLEX asks FlexSource directly, the same object the country-bound
            // settings fall back to, so a fallback place and a FLEX place are checked by one
            // object.
            return FlexSource.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.THE_WEATHER_CHANNEL) {
            return TwcWeatherProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.AERIS) {
            return AerisProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.WEATHER_COMPANY_DATA) {
            return TwcWeatherProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.OPEN_WEATHER_MAP) {
            return OpenWeatherMapProvider.getInstance().isCacheStale(location, 15);
        } else if (provider == WeatherProvider.WEATHER_BIT) {
            return WeatherBitProvider.getInstance().isCacheStale(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER) {
            return XiaomiWeatherProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.WEATHER_NEWS) {
            return WeatherNewsProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.OPENMETEO) {
            return OpenMeteoProvider2.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.APPLE_WEATHERKIT) {
            return AppleWeatherKitProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.ECMWF) {
            return EcmwfProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.KNMI) {
            return OpenMeteoProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.CMA) {
            return CmaProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.WEATHER_API) {
            return WeatherApiProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.VISUAL_CROSSING) {
            return VisualCrossingProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.DWD) {
            return DwdProvider.getInstance().isCacheExpired(location);
        } else if (provider == WeatherProvider.METEOSWISS) {
            if (location.isSwitzerland()) {
                return MeteoSwissProvider.getInstance().isCacheExpired(location);
            } else {
                // The region test must match the one in fetchForecast and refreshForecast;
                // otherwise a place would be fetched from one source and checked against another
                // source's cache.
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.METIE) {
            if (location.isUkOrIreland()) {
                return MetieForecastProvider.getInstance().isCacheExpired(location);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.FMI) {
            if (location.isFinland()) {
                return FmiForecastProvider.getInstance().isCacheExpired(location);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL) {
            if (location.isUnitedStates()) {
                return NwsWeatherParser.getInstance().isCacheStale(location, 15);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE) {
            if (location.isUnitedStates()) {
                return NationalWeatherServiceProvider.getInstance().isCacheStale(location, 15);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.SMHI) {
            if (location.isSweden()) {
                return SmhiProvider.getInstance().isCacheExpired(location);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.WEATHER_CA) {
            if (location.isCanada()) {
                return WeatherCaProvider.getInstance().isCacheExpired(location);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.BOM) {
            if (location.isAustralia()) {
                return BomWeatherProvider.getInstance().isCacheStale(location, 15);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.AEMET) {
            if (location.isSpain()) {
                return AemetProvider.getInstance().isCacheStale(location, 15);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.METEO_FRANCE) {
            if (location.isFrance()) {
                return MeteoFranceProvider.getInstance().isCacheExpired(location);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.DMI) {
            if (location.isDenmark()) {
                return DmiSource.getInstance().isCacheExpired(location);
            } else {
                return FlexSource.getInstance().isCacheExpired(location);
            }
        } else if (provider == WeatherProvider.JMA) {
            // JmaProvider answers for every place, with no region test.
            return JmaProvider.getInstance().isCacheExpired(location);
        }

        // Reached only when no branch above matched the setting; FlexSource answers, so the method
        // returns a value on every path.
        return FlexSource.getInstance().isCacheExpired(location);
    }

    /**
     * Passes the place to the chosen source's refresh step: refreshWithLimit(location, 15) for
     * count-taking sources, refreshForecast(location) for the others. The class picked is the same
     * one fetchForecast and hasForecast use for this setting and place, so the refresh reaches the
     * object that fetch and cache check use. If no branch matches, nothing is done. Example: with
     * BOM and a place in Australia this calls
     * BomWeatherProvider.getInstance().refreshWithLimit(location, 15); outside Australia it calls
     * FlexSource.getInstance().refreshForecast(location).
     */
    public void refreshForecast(Location2 location) {
        WeatherConfig config = WeatherConfig.requireInstance();
        WeatherProvider provider = config.getProvider();

        // The setting is read again here rather than passed in, so a refresh after a change of
        // source goes to the new source, not to the one that fetched earlier.
        if (provider == WeatherProvider.FORECAST_IO) {
            DarkSkyProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.WEATHER_UNDERGROUND) {
            // getInstance7 again, matching the fetch branch for WEATHER_UNDERGROUND.
            OtherWeatherProvider.getInstance7().refreshWithLimit(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_WUNDER) {
            WunderSource.getInstance().refreshWithLimit(location, 15);
        } else if (provider == WeatherProvider.THE_WEATHER_CHANNEL) {
            TwcWeatherProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.HERE_NEW_NEW) {
            HereWeatherProvider2.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.WEATHER_COMPANY_DATA) {
            TwcWeatherProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.ACCUWEATHER) {
            AccuWeatherProvider2.getInstance().refreshWithLimit(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_NEW) {
            TwcProvider.getInstance().refreshWithLimit(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER_ACCU) {
            AccuWeatherProvider.getInstance().refreshWithLimit(location, 15);
        } else if (provider == WeatherProvider.YRNO) {
            YrNoForecastProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.YRNO_OLD) {
            YrNoForecastProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.HERE) {
            HereWeatherProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.TODAY_WEATHER_FLEX) {
            FlexSource.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.FORECA) {
            ForecaProvider.getInstance().refreshWithLimit(location, 15);
        }

        else if (provider == WeatherProvider.AERIS) {
            AerisProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.OPEN_WEATHER_MAP) {
            OpenWeatherMapProvider.getInstance().refreshWithLimit(location, 15);
        } else if (provider == WeatherProvider.WEATHER_BIT) {
            WeatherBitProvider.getInstance().refreshWithLimit(location, 15);
        } else if (provider == WeatherProvider.TODAY_WEATHER) {
            XiaomiWeatherProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.WEATHER_NEWS) {
            WeatherNewsProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.OPENMETEO) {
            OpenMeteoProvider2.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.APPLE_WEATHERKIT) {
            AppleWeatherKitProvider.getInstance().refreshForecast(location);
        }

        else if (provider == WeatherProvider.ECMWF) {
            EcmwfProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.KNMI) {
            OpenMeteoProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.CMA) {
            CmaProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.WEATHER_API) {
            WeatherApiProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.VISUAL_CROSSING) {
            VisualCrossingProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.DWD) {
            DwdProvider.getInstance().refreshForecast(location);
        } else if (provider == WeatherProvider.METEOSWISS) {
            // Same Switzerland test as in fetchForecast, so a place fetched from FlexSource is
            // also refreshed through FlexSource.
            if (location.isSwitzerland()) {
                MeteoSwissProvider.getInstance().refreshForecast(location);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.METIE) {
            if (location.isUkOrIreland()) {
                MetieForecastProvider.getInstance().refreshForecast(location);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.FMI) {
            if (location.isFinland()) {
                FmiForecastProvider.getInstance().refreshForecast(location);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.DMI) {
            if (location.isDenmark()) {
                DmiSource.getInstance().refreshForecast(location);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL) {
            if (location.isUnitedStates()) {
                // NwsWeatherParser is refreshed with the count 15, the same value used to fetch
                // and check it.
                NwsWeatherParser.getInstance().refreshWithLimit(location, 15);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE) {
            if (location.isUnitedStates()) {
                NationalWeatherServiceProvider.getInstance().refreshWithLimit(location, 15);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.SMHI) {
            if (location.isSweden()) {
                SmhiProvider.getInstance().refreshForecast(location);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.WEATHER_CA) {
            if (location.isCanada()) {
                WeatherCaProvider.getInstance().refreshForecast(location);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.BOM) {
            if (location.isAustralia()) {
                BomWeatherProvider.getInstance().refreshWithLimit(location, 15);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.AEMET) {
            if (location.isSpain()) {
                AemetProvider.getInstance().refreshWithLimit(location, 15);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.METEO_FRANCE) {
            if (location.isFrance()) {
                MeteoFranceProvider.getInstance().refreshForecast(location);
            } else {
                FlexSource.getInstance().refreshForecast(location);
            }
        } else if (provider == WeatherProvider.JMA) {
            // JMA has no region test here either, so refresh covers places in any country.
            JmaProvider.getInstance().refreshForecast(location);
        }
        // else: do nothing
    }
}
