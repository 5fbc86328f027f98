package standin;

/** The stand-in hosts, each registered under the outside host names it answers for. */
final class Hosts {

    static void registerAll() {
        StandInServer.register("api.weather.com", new GeoHosts.WeatherComLocation(new WeatherComHost()));
        StandInServer.register("geocode.arcgis.com", new GeoHosts.ArcGis());
        StandInServer.register("nominatim.openstreetmap.org", new GeoHosts.Nominatim());
        StandInServer.register("api.timezonedb.com", new GeoHosts.TimeZoneDb());
        StandInServer.register("ipinfo.io", new GeoHosts.IpInfo());
        StandInServer.register("api.open-meteo.com", new OpenMeteoHost());
        StandInServer.register("api.accuweather.com", new AccuWeatherHost());
        StandInServer.register("api.brightsky.dev", new BrightSkyHost());
    }
}
