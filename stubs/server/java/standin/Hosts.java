/*
 * registerAll() maps each outside host name to the object that answers its requests. The Weather
 * Company host is wrapped in a location layer and then a radar-tile layer. Three photo storage
 * hosts share the same Storage class, each through its own instance.
 */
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
        StandInServer.register("tilecache.rainviewer.com", new RadarHosts.RainViewerTiles());
        StandInServer.register("api.aerisapi.com", new AerisHost());
        StandInServer.register("weatherkit.apple.com", new WeatherKitHost());
        StandInServer.register("api.weather.bom.gov.au", new BomHost());
        StandInServer.register("api.darksky.net", new DarkSkyHost());
        StandInServer.register("www.dmi.dk", new DmiHost());
        StandInServer.register("opendata.fmi.fi", new FmiHost());
        StandInServer.register("pw.foreca.com", new ForecaHost());
        StandInServer.register("weather.api.here.com", new HereHost());
        StandInServer.register("webservice.meteofrance.com", new MeteoFranceHost());
        StandInServer.register("app-prod-ws.meteoswiss-app.ch", new MeteoSwissHost());
        StandInServer.register("location.forecastapp.example", new MeteoSwissHost.Lookup());
        StandInServer.register("metwdb-openaccess.ichec.ie", new MetieHost());
        StandInServer.register("api.weather.gov", new WeatherGovHost());
        StandInServer.register("forecast.weather.gov", new MapClickHost());
        StandInServer.register("data.epa.gov", new EpaHost());
        StandInServer.register("pro.openweathermap.org", new OpenWeatherMapHost());
        StandInServer.register("weather.visualcrossing.com", new VisualCrossingHost());
        StandInServer.register("api.weatherapi.com", new WeatherApiHost());
        StandInServer.register("api.weatherbit.io", new WeatherbitHost());
        StandInServer.register("app.weather.gc.ca", new WeatherCaHost());
        StandInServer.register("galaxy.wni.com", new WeatherNewsHost());
        StandInServer.register("weatherapi.market.xiaomi.com", new XiaomiHost());
        StandInServer.register("api.met.no", new MetNoHost());
        StandInServer.register("opendata-download-metfcst.smhi.se", new SmhiHost());
        StandInServer.register("opendata.aemet.es", new AemetHost());
        StandInServer.register("api.example", new PhotoHosts.Backend());
        StandInServer.register("photos-sg.example", new PhotoHosts.Storage());
        StandInServer.register("photos-us.example", new PhotoHosts.Storage());
        StandInServer.register("photos-de.example", new PhotoHosts.Storage());
        StandInServer.register("forecastapp.example", new PhotoHosts.Stock());
    }
}
