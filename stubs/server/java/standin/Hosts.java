package standin;

/** The stand-in hosts, each registered under the outside host names it answers for. */
final class Hosts {

    static void registerAll() {
        StandInServer.register("api.weather.com", new GeoHosts.WeatherComLocation());
        StandInServer.register("geocode.arcgis.com", new GeoHosts.ArcGis());
        StandInServer.register("nominatim.openstreetmap.org", new GeoHosts.Nominatim());
        StandInServer.register("api.timezonedb.com", new GeoHosts.TimeZoneDb());
        StandInServer.register("ipinfo.io", new GeoHosts.IpInfo());
        StandInServer.register("api.example", new PhotoHosts.Backend());
        StandInServer.register("photos-sg.example", new PhotoHosts.Storage());
        StandInServer.register("photos-us.example", new PhotoHosts.Storage());
        StandInServer.register("photos-de.example", new PhotoHosts.Storage());
        StandInServer.register("forecastapp.example", new PhotoHosts.Stock());
    }
}
