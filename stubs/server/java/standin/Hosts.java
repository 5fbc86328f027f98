package standin;

/** The stand-in hosts, each registered under the outside host names it answers for. */
final class Hosts {

    static void registerAll() {
        StandInServer.register("api.weather.com", new RadarHosts.TwcTileServer(new GeoHosts.WeatherComLocation(new WeatherComHost())));
        StandInServer.register("geocode.arcgis.com", new GeoHosts.ArcGis());
        StandInServer.register("nominatim.openstreetmap.org", new GeoHosts.Nominatim());
        StandInServer.register("api.timezonedb.com", new GeoHosts.TimeZoneDb());
        StandInServer.register("ipinfo.io", new GeoHosts.IpInfo());
        StandInServer.register("api.open-meteo.com", new OpenMeteoHost());
        StandInServer.register("api.accuweather.com", new AccuWeatherHost());
        StandInServer.register("api.brightsky.dev", new BrightSkyHost());
        StandInServer.register("air-quality-api.open-meteo.com", new AirHosts.OpenMeteoAirQuality());
        StandInServer.register("api.waqi.info", new AirHosts.Waqi());
        StandInServer.register("api.breezometer.com", new AirHosts.BreezoMeterPollen());
        StandInServer.register("api.rainviewer.com", new RadarHosts.RainViewer());
        StandInServer.register("api.example", new PhotoHosts.Backend());
        StandInServer.register("photos-sg.example", new PhotoHosts.Storage());
        StandInServer.register("photos-us.example", new PhotoHosts.Storage());
        StandInServer.register("photos-de.example", new PhotoHosts.Storage());
        StandInServer.register("forecastapp.example", new PhotoHosts.Stock());
    }
}
