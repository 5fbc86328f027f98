/*
 * Holds one saved widget render state: the main WeatherInfo, two backup DataPoints, air quality,
 * pollen and a secondary hourly WeatherInfo, a resolved flag named after each optional source, a
 * save time, an identity string and a Base64 photo that is decoded to a Bitmap on demand.
 */
package mobi.meldalio.weather.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.Keep;

import mobi.meldalio.weatherapi.airquality.model.AirQuality;
import mobi.meldalio.weatherapi.model.DataPoint;
import mobi.meldalio.weatherapi.model.WeatherInfo;
import mobi.meldalio.weatherapi.pollencount.model.PollenCount;

@Keep
public final class WidgetRenderSnapshot$Data {
        public String photo;

        public WeatherInfo weather;
        public DataPoint openMeteoBackup;
        public DataPoint weatherApiBackup;

        public AirQuality air;
        public PollenCount pollen;
        public WeatherInfo secondaryHourly;
        public boolean openMeteoResolved;
        public boolean weatherApiResolved;
        public boolean airResolved;
        public boolean pollenResolved;
        public boolean secondaryHourlyResolved;
        public long savedAt;
        public String identity;

        /**
         * Gives null when photo is null or is not valid Base64, because Base64.decode then throws
         * IllegalArgumentException, which is a RuntimeException. BitmapFactory also returns null
         * for bytes that are not a decodable image.
         */
        public Bitmap photoBitmap() {
            if (photo == null) return null;
            try {
                byte[] bytes = Base64.decode(photo, Base64.NO_WRAP);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (RuntimeException e) {
                return null;
            }
        }
      }
