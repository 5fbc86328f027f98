/*
 * Static helpers that hold no state: they convert dp and sp to pixels through the display metrics,
 * scale widget sizes by an enum level or by a percentage, measure text, and read
 * Build.VERSION.SDK_INT or Build.MANUFACTURER to pick platform behaviour. Many public methods only
 * forward to one implementation, such as scale or scaleByProgress. Changing that implementation
 * therefore changes every method that forwards to it. Nothing is cached, so each check reads the
 * build values again on every call.
 */
package app.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Unit conversion, widget size scaling and Android version checks.
 */
public class DeviceUtils {

    /** Size change per step of a widget size level; the middle level is the unscaled size. */
    private static final float SCALE_STEP = 0.2f;

    /** Makers whose notification shades replace the stock one. */
    private static final String[] CUSTOM_ROM_MAKERS = {"xiaomi", "huawei", "honor", "oppo", "vivo", "realme"};

    public static float dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density, so at density 2.0 a value of 16 dp
        // gives 32 px. The context must be able to supply resources.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        // sp also applies the user's font scale: at density 2.0 and font scale 1.3, 10 sp gives 26
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPixels(Context context, float dp) {
        // Forwards to dpToPx, so both names always give the same result.
        return dpToPx(context, dp);
    }

    public static float spToPixels(Context context, float sp) {
        return spToPx(context, sp);
    }

    /**
     * Scales a size by a widget size level (the text or icon size chosen on a seek bar). The
     * levels are the constants of the level enum, smallest first; each step away from the middle
     * one changes the size by 20%, so with five levels the factors are 0.6, 0.8, 1, 1.2 and 1.4.
     */
    public static float scale(Enum<?> level, float size) {
        // getDeclaringClass is used because a constant with its own body is an anonymous subclass,
        // and that subclass has no constants of its own.
        int count = level.getDeclaringClass().getEnumConstants().length;
        // The offset from the middle level. With five levels the middle is (5 - 1) / 2 = 2, so
        // ordinal 0 gives -2 and ordinal 4 gives +2. With an even count the middle falls between
        // two levels: four levels give -1.5, -0.5, 0.5 and 1.5, which are factors 0.7, 0.9, 1.1
        // and 1.3.
        float steps = level.ordinal() - (count - 1) / 2f;
        // Ordinal 3 of five with size 14 gives 14 * (1 + 1 * 0.2) = 16.8. An enum of eleven or
        // more levels gives a factor of 0 or below at its low end.
        return size * (1f + steps * SCALE_STEP);
    }

    public static float scaleSize(Enum<?> level, float size) {
        // Every scale variant below forwards here, so they all share the 20% step.
        return scale(level, size);
    }

    public static float scaledSize(Enum<?> level, float size) {
        return scale(level, size);
    }

    public static float scaleForSize(Enum<?> level, float size) {
        return scale(level, size);
    }

    public static float scaleForStyle(Enum<?> level, float size) {
        return scale(level, size);
    }

    public static float applyScale(Enum<?> level, float size) {
        return scale(level, size);
    }

    public static float applyTextStyle(Enum<?> level, float size) {
        return scale(level, size);
    }

    /**
     * Scales a height by the chart-height seek bar, whose progress is a percentage: 100 keeps
     * the height, 50 halves it.
     */
    public static float scaleByProgress(float height, int progress) {
        // Nothing is clamped. Progress 0 gives 0, and values over 100 enlarge: height 200 at
        // progress 150 gives 300.
        return height * progress / 100f;
    }

    public static float scaleChartHeight(int height, int progress) {
        // The int height is widened to float before scaling, so the result is not rounded.
        return scaleByProgress(height, progress);
    }

    /** The widget side of scaleByProgress: the chart-height percentage stored in its config. */
    public static float adjustHeight(float height, int progress) {
        return scaleByProgress(height, progress);
    }

    public static float adjustSize(float height, int progress) {
        return scaleByProgress(height, progress);
    }

    /** Width in pixels of text drawn at textSize pixels in the default typeface. */
    public static float textWidth(String text, float textSize) {
        // A new anti-aliased Paint is made on each call. Only the size is set, so the width is for
        // the default typeface.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    public static boolean isAtLeastLollipop() {
        // LOLLIPOP is API level 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Android 6: runtime permissions and bitmap notification icons. */
    public static boolean isModernDevice() {
        // M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid7() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroid12() {
        // S is API level 31.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /** Android 10 brought the system-wide dark theme that the app and its icons can follow. */
    public static boolean supportsSystemTheme() {
        return isAndroidQOrLater();
    }

    public static boolean isModernTheme() {
        return supportsSystemTheme();
    }

    /**
     * Location is asked for at run time from Android 6 on; before that it is granted at install,
     * so there is no permission step to show.
     */
    public static boolean isLocationSupported() {
        return isModernDevice();
    }

    /** Before Android 12 a custom notification layout fills the whole notification. */
    public static boolean isNativeBar() {
        return !isAndroid12();
    }

    public static boolean isCustomRom() {
        // Lower-casing with Locale.ROOT keeps the match the same whatever the device locale. A
        // null manufacturer becomes empty, so the method returns false.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String customMaker : CUSTOM_ROM_MAKERS) {
            // This is a substring test, so any manufacturer string that contains one of the listed
            // names counts as a match.
            if (maker.contains(customMaker)) {
                return true;
            }
        }
        return false;
    }

    /** From Android 14 the user can swipe away an ongoing notification, which fires its delete intent. */
    public static boolean isOngoingSupported() {
        // UPSIDE_DOWN_CAKE is API level 34.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /** From Android 12 notifications are drawn in the system template and colours. */
    public static boolean isNotificationThemeUnsupported() {
        return isAndroid12();
    }

    /**
     * From Android 13 posting notifications needs a permission that a new install does not hold
     * yet, so the bar notification starts off there.
     */
    public static boolean shouldDisableBarNotification() {
        // TIRAMISU is API level 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Background location is granted on the app's settings screen ("Allow all the time"), which
     * this opens.
     */
    public static void openBackgroundLocationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // It is started from an activity, so unlike PermissionHelper.openAppSettings it needs no
        // new-task flag.
        activity.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only for basic package info. NameNotFoundException means the package is
            // not installed or, on newer Android, not visible to this app.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
