/*
 * Single shared source whose only override reports TODAY_WEATHER_WUNDER as its provider;
 * everything else is inherited from AbstractCachedSource.
 */
package weather.provider;

import app.common.WeatherProvider;

public class WunderSource extends AbstractCachedSource {

    private static WunderSource instance;

    public static WunderSource getInstance() {
        if (instance == null) {
            instance = new WunderSource();
        }
        return instance;
    }

    @Override
    public WeatherProvider getSourceProvider() {
        return WeatherProvider.TODAY_WEATHER_WUNDER;
    }
}
