package standin;

/** The stand-in hosts, each registered under the outside host names it answers for. */
final class Hosts {

    static void registerAll() {
        StandInServer.register("api.open-meteo.com", new OpenMeteoHost());
        StandInServer.register("api.weather.com", new WeatherComHost());
        StandInServer.register("api.accuweather.com", new AccuWeatherHost());
        StandInServer.register("api.brightsky.dev", new BrightSkyHost());
    }
}
