/*
 * Provides static helpers for UTC date strings, solar times, compact number text and sharing an
 * image file. Sunrise and sunset come from SunriseSunsetCalculator's official times for the
 * calendar date that a given instant falls on in a named time zone, and getSolarTimeLabels and
 * isNight build on them. saveShareImage writes a bitmap as a JPEG into the cache directory, and
 * shareFile sends a file to other apps through a FileProvider chooser.
 */
package app.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeAndShareUtils {
    /**
     * Formats a time in milliseconds as a UTC date string.
     */
    public static String formatUtc(long currentTimeMillis) {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale is; for example, 0 formats
        // as 1970-01-01 00:00:00.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(currentTimeMillis);
    }

    /**
     * Parses a UTC date string; returns 0 when it can't be parsed.
     */
    public static long parseUtc(String time) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The text is read as UTC whatever the device zone is, so parseUtc(formatUtc(t)) gives
            // back t with its milliseconds dropped.
            Date date = simpleDateFormat.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Saves the bitmap as a JPEG in the cache directory.
     *
     * @return the file, or null on failure.
     */
    public static File saveShareImage(Context context, Bitmap bitmap) {
        try {
            // The name is fixed, so each call overwrites the previous share image in the cache
            // directory.
            File file = new File(context.getCacheDir(), "photo_share.jpg");
            file.deleteOnExit();
            OutputStream outputStream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; the stream is flushed and closed after
            // compress has written the whole image.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns three labels in the given zone, in yyyy-MM-dd HH:mm:ss form: one hour before
     * timeMillis, timeMillis itself, and one hour after. The first label is empty when it falls
     * before sunrise, and the last when it falls after sunset. For example, at 18:30 with sunset
     * at 19:00 the result is 17:30, 18:30 and an empty string.
     */
    public static String[] getSolarTimeLabels(double lat,
                                              double lng,
                                              long timeMillis,
                                              String timezone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        long[] sunMillis = getSunTimeMillis(lat, lng, timeMillis, timezone);
        long sunriseTime = sunMillis[0];
        long sunsetTime = sunMillis[1];

        calendar.setTimeInMillis(timeMillis);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if (!TextUtils.isEmpty(timezone)) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        String[] labelList = new String[3];
        // Calendar is lenient, so hour -1 rolls back to 23:00 on the previous day, and a later
        // hour of 24 rolls forward to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 1);
        if (calendar.getTimeInMillis() < sunriseTime) {
            labelList[0] = "";
        } else {
            labelList[0] = format.format(calendar.getTime());
        }

        // Moving the hour back up restores the input time for the middle label.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
        labelList[1] = format.format(calendar.getTime());

        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
        if (calendar.getTimeInMillis() > sunsetTime) {
            labelList[2] = "";
        } else {
            labelList[2] = format.format(calendar.getTime());
        }

        return labelList;
    }


    /**
     * Trims leading whitespace first, so "  Paris" gives "P". Null, empty or blank text gives an
     * empty string.
     */
    public static String firstCharacter(String text) {
        if (TextUtils.isEmpty(text)) return "";

        text = text.trim();
        if (TextUtils.isEmpty(text)) return "";
        return String.valueOf(text.charAt(0));
    }

    /**
     * Formats the zone's offset at the current moment, so the result follows whatever daylight
     * saving is in effect now. An unknown zone id falls back to GMT, as TimeZone.getTimeZone does.
     */
    public static String getTimezoneOffset(String location) {
        DateFormat simpleDateFormat = new SimpleDateFormat("ZZZZZ", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(location));
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Returns {sunrise, sunset} as epoch milliseconds for the calendar date that currentTimeMillis
     * falls on in timeZone. Both values are instants, so they compare directly with other epoch
     * times.
     */
    public static long[] getSunTimeMillis(double lat,
                                          double lng,
                                          long currentTimeMillis,
                                          String timeZone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        calendar.setTimeInMillis(currentTimeMillis);
        Location location = new Location(String.valueOf(lat), String.valueOf(lng));
        SunriseSunsetCalculator sunCalculator = new SunriseSunsetCalculator(location, TimeZone.getTimeZone(timeZone));
        long utcSunrise = sunCalculator.getOfficialSunriseCalendarForDate(calendar).getTimeInMillis();
        long utcSunset = sunCalculator.getOfficialSunsetCalendarForDate(calendar).getTimeInMillis();
        long[] sunTimesMillis = new long[]{utcSunrise, utcSunset};
        return sunTimesMillis;
    }

    /**
     * Counts as night when the time is before today's sunrise, or at or after today's sunset,
     * while still before tomorrow's sunrise. With sunrise at 06:00 and sunset at 18:00, both 05:00
     * and 18:00 are night and 12:00 is not. Any exception during the calculation yields false.
     */
    public static boolean isNight(double lat,
                                  double lng,
                                  long currentTimeMillis,
                                  String timeZone) {
        try {
            boolean isNight = false;
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            Calendar today = Calendar.getInstance(tz);
            today.setTimeInMillis(currentTimeMillis);
            Location location = new Location(String.valueOf(lat), String.valueOf(lng));
            SunriseSunsetCalculator sunCalculator = new SunriseSunsetCalculator(location, tz);
            long utcSunrise = sunCalculator.getOfficialSunriseCalendarForDate(today).getTimeInMillis();
            long utcSunset = sunCalculator.getOfficialSunsetCalendarForDate(today).getTimeInMillis();
            // Moving the calendar one day ahead supplies tomorrow's date for the second
            // calculation.
            today.add(Calendar.DAY_OF_MONTH, 1);
            Location tomorrowLocation = new Location(String.valueOf(lat), String.valueOf(lng));
            SunriseSunsetCalculator tomorrowCalculator = new SunriseSunsetCalculator(tomorrowLocation, tz);
            long utcTomorrowSunrise = tomorrowCalculator.getOfficialSunriseCalendarForDate(today).getTimeInMillis();
            long utcTomorrowSunset = tomorrowCalculator.getOfficialSunsetCalendarForDate(today).getTimeInMillis();
            // outside today's daylight and before tomorrow's sunrise
            if ((currentTimeMillis < utcSunrise || currentTimeMillis >= utcSunset) &&
                    currentTimeMillis < utcTomorrowSunrise) {
                isNight = true;
            }
            return isNight;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Formats a number in compact form, e.g. 1200 as 1.2k.
     */
    public static String formatCompact(Number n) {
        // Worked numbers: 1200 has log10 3.08, floor 3 and base 1, and 1200 / 1000 = 1.2, so it
        // gives 1.2k; 2,500,000 gives base 2 and 2.5M. Values below 1000 take the grouped branch,
        // so 950 gives 950. Zero and negative values take that branch too, because log10 then
        // yields negative infinity or NaN.
        char[] c = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long numValue = n.longValue();
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        if (value >= 3 && base < c.length) {
            return new DecimalFormat("#0.0").format(
                    numValue / Math.pow(10, base * 3)) + c[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    /**
     * Does nothing when the file is null or does not exist.
     */
    public static void shareFile(Context context, String title, File file) {
        if (file == null) return;
        if (!file.exists()) return;

        // The authority must match a FileProvider declared in the manifest as the package name
        // plus .share.provider, and the file must lie inside one of that provider's configured
        // paths, or getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".share.provider",
                file);
        // create the share intent
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The read grant lets the receiving app open the content Uri without needing storage
        // permission of its own.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setDataAndType(imageUri, context.getContentResolver().getType(imageUri));
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // createChooser shows the app picker under title on every call, even when a default app
        // for this type has been chosen before.
        context.startActivity(Intent.createChooser(sendIntent, title));
    }
}
