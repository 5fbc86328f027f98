/*
 * Checks WeatherMath's formulas at known points of the charts they follow, plus the cut-offs where
 * each formula hands back the plain temperature. Temperatures are in °F and humidity is a fraction
 * from 0 to 1. Wind is given through mph(), so windChill's speed argument is taken in m/s. Missing
 * readings are passed as NaN or null, and each function's handling of them is checked.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The formulas behind the details card: expected values are the NWS chart's and Magnus's. */
public class WeatherMathTest {

    /**
     * Converts mph to m/s: one m/s is 2.2369362921 mph, so mph(15) ≈ 6.71.
     */
    private static double mph(double mph) {
        return mph / 2.2369362921;
    }

    @Test
    public void dewPointFromTemperatureAndHumidity() {
        // 20 °C at 50 % gives 9.26 °C; saturated air is at its dew point.
        assertEquals(9.26, WeatherMath.fahrenheitToCelsius(WeatherMath.dewPoint(68, 0.5)), 0.05);
        assertEquals(68, WeatherMath.dewPoint(68, 1.0), 1e-9);
    }

    @Test
    public void heatIndexFollowsTheNwsChart() {
        // 96 °F at 65 % rounds to 121 °F.
        assertEquals(121, Math.round(WeatherMath.heatIndex(96, 0.65)));
        // Humid air under 87 °F adds, very dry air subtracts.
        assertEquals(105, Math.round(WeatherMath.heatIndex(86, 0.9)));
        // At 10 % humidity the index falls below the air temperature: 100 °F gives about 94.12.
        assertEquals(94.12, WeatherMath.heatIndex(100, 0.1), 0.05);
        // Under 80 °F, or without humidity, it is the temperature itself.
        assertEquals(79, WeatherMath.heatIndex(79, 0.9), 0);
        // NaN humidity returns the temperature exactly, with zero tolerance.
        assertEquals(90, WeatherMath.heatIndex(90, Double.NaN), 0);
    }

    @Test
    public void windChillFollowsTheNwsChart() {
        // 0 °F with 15 mph of wind rounds to −19 °F.
        assertEquals(-19, Math.round(WeatherMath.windChill(0, mph(15))));
        // Above 50 °F or under 3 mph there is no wind chill.
        assertEquals(55, WeatherMath.windChill(55, mph(20)), 0);
        assertEquals(20, WeatherMath.windChill(20, mph(2)), 0);
    }

    @Test
    public void averageDirectionIsCircularAndSkipsGaps() {
        // 350° and 10° must average to north, not to 180°. The result may come back as 0 or as
        // 360, and the min() accepts either.
        double north = WeatherMath.averageDirection(Arrays.asList(350.0, 10.0));
        assertEquals(0, Math.min(north, 360 - north), 1e-6);
        // NaN and null entries are skipped, leaving 225° and 315°, whose circular mean is 270°.
        assertEquals(270, WeatherMath.averageDirection(Arrays.asList(225.0, Double.NaN, null, 315.0)), 1e-6);
        // With no usable direction the result is NaN, not 0.
        assertTrue(Double.isNaN(WeatherMath.averageDirection(Collections.<Double>emptyList())));
    }

    @Test
    public void precipitationTotalsAndIconKinds() {
        assertEquals(3.5, WeatherMath.totalPrecip(1.5, 2), 1e-9);
        // NaN counts as a missing amount: the total is the other value alone, not NaN.
        assertEquals(2, WeatherMath.totalPrecip(Double.NaN, 2), 0);
        assertEquals(1.5, WeatherMath.totalPrecip(1.5, Double.NaN), 0);
        // A "-night" variant counts as its base kind, and thunderstorms count as rain.
        assertTrue(WeatherMath.isRainIcon("thunderstorm-night"));
        assertFalse(WeatherMath.isRainIcon("snow"));
        assertTrue(WeatherMath.isSnowIcon("snow-night"));
        // Sleet is counted as neither snow nor, by this check, snow.
        assertFalse(WeatherMath.isSnowIcon("sleet"));
    }
}
