package standin;

import java.time.Instant;
import java.util.List;
import java.util.Locale;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for opendata.fmi.fi /wfs, the stored query
 * fmi::forecast::hirlam::surface::point::multipointcoverage for latlon=lat,lon from starttime to
 * endtime: a WFS feature collection whose positions ("lat lon epoch") and value tuples list the
 * hours, the values in the query's default parameter order.
 */
final class FmiHost implements StandInServer.Host {

    private static final String VARIANT = "fmi";
    private static final String QUERY = "fmi::forecast::hirlam::surface::point::multipointcoverage";
    private static final String PARAMETERS = "GeopHeight,Temperature,Pressure,Humidity,WindDirection,WindSpeedMS,WindUMS,"
            + "WindVMS,MaximumWind,WindGust,DewPoint,TotalCloudCover,WeatherSymbol3,LowCloudCover,MediumCloudCover,"
            + "HighCloudCover,Precipitation1h,PrecipitationAmount,RadiationGlobalAccumulation,RadiationLWAccumulation,"
            + "RadiationNetSurfaceLWAccumulation,RadiationNetSurfaceSWAccumulation,RadiationDiffuseAccumulation,LandSeaMask";

    @Override
    public Reply answer(Request request) {
        if (!"/wfs".equals(request.path)) {
            return exception(404, "Not found");
        }
        // This stub serves only this one stored query and answers any other stored query that FMI
        // offers with 400.
        if (!QUERY.equals(request.param("storedquery_id", ""))) {
            return exception(400, "Invalid stored query id");
        }
        double[] place = HostKit.latLon(request.param("latlon", null));
        if (place == null) {
            return exception(400, "Invalid latlon");
        }
        long now = System.currentTimeMillis() / 1000;
        long start, end;
        try {
            start = Instant.parse(request.param("starttime", HostKit.utc(now))).getEpochSecond();
            end = Instant.parse(request.param("endtime", HostKit.utc(now + 2 * 86400))).getEpochSecond();
        } catch (Exception e) {
            return exception(400, "Invalid time");
        }
        start = Math.max(start, now / 3600 * 3600);
        end = Math.min(end, now + 10 * 86400);
        int count = (int) Math.max(0, (end - start) / 3600 + 1);
        // The parameters and timestep options that FMI honours are ignored here. Every reply lists
        // all of PARAMETERS in fixed order, with one tuple per hour.
        List<Hour> hours = SyntheticWeather.hours(place[0], place[1], start, count, VARIANT);

        StringBuilder positions = new StringBuilder("\n");
        StringBuilder tuples = new StringBuilder("\n");
        double cumulative = 0;
        for (Hour h : hours) {
            positions.append(String.format(Locale.ROOT, "                %.5f %.5f  %d \n", place[0], place[1], h.time));
            double u = -h.windMs * Math.sin(Math.toRadians(h.windDir)), v = -h.windMs * Math.cos(Math.toRadians(h.windDir));
            cumulative += h.precipMm;
            // GeopHeight is fixed at 35, the low, medium and high cloud covers are fixed fractions
            // of total cover, and the radiation values and LandSeaMask are always 0, unlike FMI's
            // model output.
            double[] values = {35.0, h.tempC, h.pressureHpa, h.humidity, h.windDir, h.windMs, u, v, h.windMs * 1.2,
                    h.gustMs, h.dewPointC, h.cloud * 100, symbol(h.sky, h.precipMm), h.cloud * 60, h.cloud * 30, h.cloud * 10,
                    h.precipMm, cumulative, 0, 0, 0, 0, 0, 0};
            tuples.append("                ");
            for (double value : values) {
                tuples.append(String.format(Locale.ROOT, "%.2f ", value));
            }
            tuples.append("\n");
        }
        positions.append("                ");
        tuples.append("                ");

        String from = HostKit.utc(start), to = HostKit.utc(start + (count - 1) * 3600L);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<wfs:FeatureCollection timeStamp=\"" + HostKit.utc(now) + "\" numberMatched=\"1\" numberReturned=\"1\"\n"
                + "    xmlns:wfs=\"http://www.opengis.net/wfs/2.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + "    xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:om=\"http://www.opengis.net/om/2.0\"\n"
                + "    xmlns:omso=\"http://inspire.ec.europa.eu/schemas/omso/3.0\" xmlns:gml=\"http://www.opengis.net/gml/3.2\"\n"
                + "    xmlns:gmlcov=\"http://www.opengis.net/gmlcov/1.0\" xmlns:swe=\"http://www.opengis.net/swe/2.0\">\n"
                + "  <wfs:member>\n"
                + "    <omso:GridSeriesObservation gml:id=\"obs-obs-1-1\">\n"
                + "      <om:phenomenonTime><gml:TimePeriod gml:id=\"time1-1-1\"><gml:beginPosition>" + from
                + "</gml:beginPosition><gml:endPosition>" + to + "</gml:endPosition></gml:TimePeriod></om:phenomenonTime>\n"
                + "      <om:resultTime><gml:TimeInstant gml:id=\"time2-1-1\"><gml:timePosition>" + HostKit.utc(now / 21600 * 21600)
                + "</gml:timePosition></gml:TimeInstant></om:resultTime>\n"
                + "      <om:observedProperty xlink:href=\"https://opendata.fmi.fi/meta?observableProperty=forecast&amp;param="
                + PARAMETERS + "\"/>\n"
                + "      <om:result>\n"
                + "        <gmlcov:MultiPointCoverage gml:id=\"mpcv-1-1-hirlam\">\n"
                + "          <gml:domainSet>\n"
                + "            <gmlcov:SimpleMultiPoint gml:id=\"mp-1-1-hirlam\" srsName=\"http://xml.fmi.fi/gis/crs/4258\" srsDimension=\"3\">\n"
                + "              <gmlcov:positions>" + positions + "</gmlcov:positions>\n"
                + "            </gmlcov:SimpleMultiPoint>\n"
                + "          </gml:domainSet>\n"
                + "          <gml:rangeSet>\n"
                + "            <gml:DataBlock>\n"
                + "              <gml:rangeParameters/>\n"
                + "              <gml:doubleOrNilReasonTupleList>" + tuples + "</gml:doubleOrNilReasonTupleList>\n"
                + "            </gml:DataBlock>\n"
                + "          </gml:rangeSet>\n"
                + "          <gml:coverageFunction><gml:CoverageMappingRule><gml:ruleDefinition>Linear</gml:ruleDefinition>"
                + "</gml:CoverageMappingRule></gml:coverageFunction>\n"
                + "        </gmlcov:MultiPointCoverage>\n"
                + "      </om:result>\n"
                + "    </omso:GridSeriesObservation>\n"
                + "  </wfs:member>\n"
                + "</wfs:FeatureCollection>\n";
        return Reply.xml(xml);
    }

    /** FMI's WeatherSymbol3 for the weather. */
    private static int symbol(Sky sky, double precipRate) {
        int strength = precipRate < 1 ? 1 : precipRate < 3 ? 2 : 3;
        switch (sky) {
            case CLEAR:
                return 1;
            case PARTLY_CLOUDY:
                return 2;
            case FOG:
                return 91;
            case RAIN:
                return 30 + strength;
            case SLEET:
                return 70 + strength;
            case SNOW:
                return 50 + strength;
            case THUNDERSTORM:
                return 60 + strength;
            default:
                return 3;
        }
    }

    private static Reply exception(int status, String text) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ExceptionReport xmlns=\"http://www.opengis.net/ows/1.1\"><Exception exceptionCode=\"OperationParsingFailed\">"
                + "<ExceptionText>" + text + "</ExceptionText></Exception></ExceptionReport>\n";
        return new Reply(status, "application/xml", xml);
    }
}
