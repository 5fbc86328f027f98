/*
 * Checks the texts and numbers that WeatherFormatter builds from raw readings under each unit
 * index set on AppSettings. Every case sets the index and formats the same input, so the expected
 * strings carry the conversions. Missing input (NaN, zero or an empty Reading) gives a fixed
 * placeholder instead of a number. Singletons are reset after each test, so unit choices do not
 * leak.
 */
package app.alerts;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.WeatherMath;
import mobi.meldalio.weather.TestSupport;
import weather.model.Reading;

/** The texts the cards show for readings (°F, m/s, mbar, miles, mm) in each unit setting. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void temperatureInEachUnit() {
        AppSettings settings = AppSettings.getInstance();
        WeatherFormatter format = WeatherFormatter.getInstance();
        // Index 0 keeps Fahrenheit: 71.6 rounds to 72.
        settings.setTemperatureValue(0);
        assertEquals("72°", format.getTemperatureValueText(71.6));
        assertEquals("72°F", format.getTemperatureWithUnit(71.6));
        settings.setTemperatureValue(1);
        // Index 1 converts to Celsius: (71.6 − 32) × 5 / 9 = 22.0.
        assertEquals("22°", format.getTemperatureValueText(71.6));
        assertEquals("22°C", format.getTemperatureWithUnit(71.6));
        // Rounded after the conversion: 33.8 °F is 1 °C.
        assertEquals(1, format.getRoundedTemperature(33.8));
        // NaN shows a single placeholder character instead of a number.
        assertEquals("\u2022", format.getTemperatureValueText(Double.NaN));
    }

    @Test
    public void windSpeedInEachUnit() {
        AppSettings settings = AppSettings.getInstance();
        WeatherFormatter format = WeatherFormatter.getInstance();
        // Each entry is indexed by unit for 10 m/s: × 3.6 = 36 (indexes 0 and 2 differ only in
        // label), × 2.237 ≈ 22 mph, Beaufort 5, and × 1.944 ≈ 19 knots.
        String[] expected = {"36 kph", "22 mph", "36 km/h", "10 m/s", "5 Beaufort", "19 knots"};
        for (int unit = 0; unit < expected.length; unit++) {
            settings.setSpeedValue(unit);
            assertEquals(expected[unit], format.getWindSpeedText(10));
            // The number the charts plot agrees with the text, up to rounding, for every force.
            for (double speed = 0; speed < 35; speed += 0.1) {
                String text = format.getWindSpeedText(speed);
                // Takes the number before the first space, so every text must read as a number, a
                // space and then the unit.
                assertEquals(text, Long.parseLong(text.substring(0, text.indexOf(' '))),
                        Math.round(format.getWindSpeedValue(speed)));
            }
        }
        settings.setSpeedValue(4);
        assertEquals("3 Beaufort", format.getWindSpeedText(5.4));
        // Beaufort force 4 starts at exactly 5.5 m/s.
        assertEquals("4 Beaufort", format.getWindSpeedText(5.5));
        assertEquals("N/A", format.getWindSpeedText(Double.NaN));
    }

    @Test
    public void windDirectionFromLabelOrBearing() {
        Context context = RuntimeEnvironment.getApplication();
        WeatherFormatter format = WeatherFormatter.getInstance();
        Reading reading = new Reading();
        // The compass label (read through getDescription) wins over the bearing (getVisibility).
        reading.setDescription("SSW");
        // A bearing of 90° would read East, but the label is present and wins.
        reading.setVisibility(90);
        assertEquals("South-southwest", format.getWindDirectionText(context, reading));
        reading.setDescription("VRB");
        // A label outside the compass names is shown unchanged.
        assertEquals("VRB", format.getWindDirectionText(context, reading));
        reading.setDescription(null);
        // With no label, the bearing is used: 90° is East.
        assertEquals("East", format.getWindDirectionText(context, reading));
        reading.setVisibility(350);
        // 350° is close enough to 0° to count as North.
        assertEquals("North", format.getWindDirectionText(context, reading));
        reading.setVisibility(Double.NaN);
        // With neither a label nor a bearing, the result is still North.
        assertEquals("North", format.getWindDirectionText(context, reading));
        // A negative bearing wraps around: −45° is read as 315°.
        assertEquals("Northwest", WeatherMath.windDirectionName(context, -45));
        assertEquals("North", WeatherMath.windDirectionName(context, 355));
    }

    @Test
    public void pressureInEachUnit() {
        AppSettings settings = AppSettings.getInstance();
        WeatherFormatter format = WeatherFormatter.getInstance();
        // Indexed by unit, for 1000 mbar: × 0.02953 = 29.53 inHg, 14.50 psi, 1.00 bar, 750.06
        // rounded to 750 mmHg, and 100.00 kPa.
        String[] expected = {"1000 mb", "29.53 inHg", "14.50 psi", "1.00 bar", "750 mmHg", "100.00 kPa"};
        for (int unit = 0; unit < expected.length; unit++) {
            settings.setPressureValue(unit);
            assertEquals(expected[unit], format.getPressureText(1000));
        }
        assertEquals("N/A", format.getPressureText(Double.NaN));
    }

    @Test
    public void distanceInEachUnit() {
        AppSettings settings = AppSettings.getInstance();
        WeatherFormatter format = WeatherFormatter.getInstance();
        settings.setDistanceValue(0);
        // The input is in miles: 10 × 1.609 = 16.09, which shows as 16 km.
        assertEquals("16 km", format.getDistanceText(10));
        settings.setDistanceValue(1);
        assertEquals("10 mi", format.getDistanceText(10));
        // Zero distance counts as missing.
        assertEquals("N/A", format.getDistanceText(0));
    }

    @Test
    public void precipitationAsChanceOrAmount() {
        AppSettings settings = AppSettings.getInstance();
        WeatherFormatter format = WeatherFormatter.getInstance();
        Reading reading = new Reading();
        // Chance through setRainfall, total amount (mm) through setAvgTemp, rain and snow amounts
        // through setMaxTemp and setMinTemp, as the sources fill them.
        reading.setRainfall(40);
        reading.setAvgTemp(2.54);
        // By default the chance is shown, even when an amount is also present.
        assertEquals("40%", format.getPrecipitationText(reading));
        settings.setRainDisplay(1);
        // Display index 1 switches to the total amount.
        assertEquals("2.54 mm", format.getPrecipitationText(reading));
        settings.setRain(1);
        // Rain index 1 converts to inches: 2.54 / 25.4 = 0.1.
        assertEquals("0.1 in", format.getPrecipitationText(reading));

        // Without a chance the amount shows; without a total, rain plus snow.
        settings.setRain(0);
        settings.setRainDisplay(0);
        Reading parts = new Reading();
        parts.setMaxTemp(1);
        parts.setMinTemp(0.5);
        // With no chance and no total, rain 1 plus snow 0.5 gives 1.5 mm.
        assertEquals("1.5 mm", format.getPrecipitationText(parts));
        // An empty reading gives an empty string, not "N/A".
        assertEquals("", format.getPrecipitationText(new Reading()));
    }
}
