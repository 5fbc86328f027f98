/*
 * Keeps one WunderSource, created by getInstance7 on its first call and returned on later calls.
 */
package weather.provider;

public class OtherWeatherProvider extends TwcProvider{
    private static WunderSource instance;

    public static WunderSource getInstance7() {
        if (instance == null) {
            instance = new WunderSource();
        }
        return instance;
    }
}
