/*
 * Writes a reading with a few fields set into a Parcel and reads it back through CREATOR, checking
 * that the set values survive and that an unset one comes back as NaN.
 */
package app.airquality2;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirQualityReadingTest {

    @Test
    public void survivesParcelRoundTrip() {
        AirQualityReading reading = new AirQualityReading();
        reading.setPrimaryO3(41);
        reading.setPrimaryPm10(17);
        reading.setTimestamp(1700000000000L);
        reading.setPollutant("o3");
        Parcel parcel = Parcel.obtain();
        reading.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the first byte, not from the end where writing
        // stopped.
        parcel.setDataPosition(0);
        AirQualityReading copy = AirQualityReading.CREATOR.createFromParcel(parcel);
        // getPrimary reads back the value that setPrimaryO3 stored.
        assertEquals(41, copy.getPrimary(), 0);
        assertEquals(17, copy.getPrimaryPm10(), 0);
        assertEquals(1700000000000L, copy.getTimestamp());
        // JUnit's double assertEquals treats NaN as equal to NaN, so this passes only when the
        // unset field comes back as NaN.
        assertEquals(Double.NaN, copy.getPrimaryNo2(), 0);
    }
}
