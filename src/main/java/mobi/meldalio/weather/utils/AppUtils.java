/*
 * Tells whether the phone's maker is one of a fixed list, matched exactly after lower-casing.
 */
package mobi.meldalio.weather.utils;

import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * App-level device checks.
 */
public class AppUtils {

    /** Makers whose phones stop apps in the background unless the user allows them to auto-start. */
    private static final List<String> AUTO_START_MAKERS = Arrays.asList(
            "xiaomi", "oppo", "vivo", "letv", "honor", "huawei", "asus", "oneplus", "meizu");

    /** True on phones where widgets only stay up to date once the app may auto-start. */
    public static boolean isAutoStartDevice() {
        String maker = Build.MANUFACTURER;
        // Locale.ROOT keeps lower-casing independent of the user's language, so a maker string
        // such as "XIAOMI" matches "xiaomi" under any locale.
        return maker != null && AUTO_START_MAKERS.contains(maker.toLowerCase(Locale.ROOT));
    }
}
