/*
 * Maps a synthetic warning's kind to English wording and per-source codes, filling most
 * descriptions from its peak value. Any kind other than the five named gets winter storm wording,
 * and the headline is always the event plus "in effect".
 */
package standin;

import java.util.Locale;

import standin.SyntheticWeather.Warning;

/** The words of a synthetic warning, as the weather hosts word their alerts. */
final class WeatherWarnings {

    /** Headline, event name, description and the sources' codes of one warning. */
    static final class Text {
        String headline, event, description;
        String twcPhenomenon;    // weather.com phenomena code
        String accuType;         // AccuWeather alert type
        boolean warning;         // a warning, else an advisory or watch
    }

    private WeatherWarnings() {
    }

    static Text text(Warning w) {
        Text t = new Text();
        switch (w.kind) {
            case "WIND":
                t.event = "Wind Warning";
                t.twcPhenomenon = "HW";
                t.accuType = "WIN";
                t.warning = w.peak >= 25;
                t.description = String.format(Locale.ROOT, "Strong winds with gusts up to %.0f km/h are expected.", w.peak * 3.6);
                break;
            case "RAIN":
                t.event = "Heavy Rain Warning";
                t.twcPhenomenon = "FA";
                t.accuType = "RAI";
                t.warning = w.peak >= 6;
                t.description = String.format(Locale.ROOT, "Heavy rain up to %.0f mm per hour may cause local flooding.", w.peak);
                break;
            case "THUNDERSTORM":
                t.event = "Severe Thunderstorm Warning";
                t.twcPhenomenon = "SV";
                t.accuType = "TST";
                t.warning = true;
                t.description = "Thunderstorms with lightning, heavy rain and strong gusts are expected.";
                break;
            case "HEAT":
                t.event = "Heat Advisory";
                t.twcPhenomenon = "HT";
                t.accuType = "HTY";
                t.warning = false;
                t.description = String.format(Locale.ROOT, "Temperatures up to %.0f °C are expected. Drink plenty of water.", w.peak);
                break;
            case "COLD":
                t.event = "Extreme Cold Warning";
                t.twcPhenomenon = "EC";
                t.accuType = "CLD";
                t.warning = true;
                t.description = String.format(Locale.ROOT, "Temperatures down to %.0f °C are expected.", w.peak);
                break;
            default:
                t.event = "Winter Storm Warning";
                t.twcPhenomenon = "WS";
                t.accuType = "SNO";
                t.warning = true;
                t.description = String.format(Locale.ROOT, "Heavy snow up to %.0f cm per hour is expected.", w.peak);
                break;
        }
        t.headline = t.event + " in effect";
        return t;
    }
}
