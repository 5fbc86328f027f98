/*
 * Runs TwcProvider's requests and parsing but reports the subclass's getSourceProvider as
 * getProvider, so results are filed under that source.
 */
package weather.provider;

import app.common.WeatherProvider;

/**
 * The weather.com data under another source's name: the requests and parsing of TwcProvider, with
 * the answers cached under getSourceProvider.
 */
public abstract class AbstractCachedSource extends TwcProvider {

    public abstract WeatherProvider getSourceProvider();

    @Override
    public WeatherProvider getProvider() {
        return getSourceProvider();
    }
}
