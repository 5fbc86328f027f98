/*
 * Resolves launch Intents for a clock app and a calendar app so the UI can open them. The
 * constructor looks up defaults once per instance: first it probes a table of known clock
 * activities, then a list of clock packages, then a list of calendar packages, and stores what it
 * finds through the two setters. The getters prefer a package name kept in AppSettings when that
 * app is installed and has a launch intent. Otherwise they return the stored default, which stays
 * null when nothing was found.
 */
package app.alerts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;

import app.graphics.DeviceUtils;

public class AppLauncherIntents {
    private static AppLauncherIntents instance;
    /**
     * Package names tried in order only when no activity from the clockActivities table resolves;
     * the first package with a launch intent is used.
     */
    private static ArrayList<String> clockPackages = new ArrayList<>();
    private static ArrayList<String> calendarPackages;
    /**
     * Rows of label, package and activity class. Only columns 1 and 2 are read, and the first row
     * whose activity resolves is used, so row order sets priority.
     */
    private static final String[][] clockActivities;

    private Context context;
    private Intent defaultClockIntent;
    private Intent defaultCalendarIntent;

    static {
        clockPackages.add("com.google.android.deskclock");
        clockPackages.add("com.android.deskclock");
        clockPackages.add("com.htc.android.worldclock");
        clockPackages.add("com.asus.deskclock");
        clockPackages.add("com.zdworks.android.zdclock");
        clockPackages.add("com.lenovomobile.deskclock");
        clockPackages.add("com.lenovo.deskclock");
        clockPackages.add("com.oppo.alarmclock");
        clockPackages.add("com.oneplus.deskclock");
        clockPackages.add("ch.bitspin.timely");
        clockPackages.add("com.alarmclock.xtreme.free");
        clockPackages.add("com.apalon.myclockfree");
        calendarPackages = new ArrayList<>();
        calendarPackages.add("com.google.android.calendar");
        calendarPackages.add("com.android.calendar");
        calendarPackages.add("com.samsung.android.calendar");
        clockActivities = new String[][]{
                {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                {"Standart Alarm Clock 0", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
                {"Standart Alarm Clock 1", "com.android.deskclock", "com.android.deskclock.DeskClock"},
                {"Standart Alarm Clock 2", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
                {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                {"Samsung Galaxy Tab S", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.TabletClockPackage"},
                {"Sony Ericsson Xperia Z", "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"},
                {"ASUS Tablets", "com.asus.deskclock", "com.asus.deskclock.DeskClock"},
                {"LG Alarm Clock", "com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity"}
        };
    }

    public AppLauncherIntents(Context context) {
        boolean found;
        this.context = context;
        PackageManager packageManager = context.getPackageManager();
        // A MAIN/LAUNCHER intent that gets an explicit component once a known clock activity is
        // found.
        Intent launch = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
        
        // Check for known clock apps
        int i = 0;
        // getActivityInfo throws NameNotFoundException for a component that is not installed, so
        // the loop moves on after that exception and stops at the first activity that resolves.
        // Running past the end of the table means none did, and found is false.
        while (true) {
            if (i >= clockActivities.length) {
                found = false;
                break;
            }
            String packageName = clockActivities[i][1];
            String activityName = clockActivities[i][2];
            
            try {
                ComponentName cn = new ComponentName(packageName, activityName);
                packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
                launch.setComponent(cn);
                found = true;
                break;
            } catch (PackageManager.NameNotFoundException ignored) {
                i++;
            }
        }
        
        // getLaunchIntentForPackage returns null for a package that is missing or has no launcher
        // activity, so each list stops at its first non-null result. Any exception here is
        // swallowed, and the defaults already set stay as they are.
        try {
            if (!found) {
                for (String pkg : clockPackages) {
                    Intent appIntent = packageManager.getLaunchIntentForPackage(pkg);
                    if (appIntent != null) {
                        setDefaultCalendarIntent(appIntent);
                        break;
                    }
                }
            } else {
                setDefaultCalendarIntent(launch);
            }
            
            // Check for calendar apps
            for (int j = 0; j < calendarPackages.size(); j++) {
                String calPkg = calendarPackages.get(j);
                Intent calIntent = packageManager.getLaunchIntentForPackage(calPkg);
                if (calIntent != null) {
                    setDefaultClockIntent(calIntent);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the instance on the first call with the context given then. Later calls ignore their
     * argument and return the cached instance, whose defaults come from that first lookup.
     */
    public static AppLauncherIntents getInstance(Context context) {
        if (instance == null) {
            instance = new AppLauncherIntents(context);
        }
        return instance;
    }

    /**
     * A package chosen in settings wins only if it is installed and has a launch intent. An empty
     * setting, a missing app or a null launch intent falls back to the default found at
     * construction, which may be null.
     */
    public Intent getClockIntent() {
        String packageName = AppSettings.getInstance().getCalendar();
        if (!TextUtils.isEmpty(packageName) && DeviceUtils.isAppInstalled(context, packageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                return launchIntent;
            }
        }
        return defaultClockIntent;
    }

    /**
     * Same order as getClockIntent, using the other setting and the other default.
     */
    public Intent getCalendarIntent() {
        String packageName = AppSettings.getInstance().getClock();
        if (!TextUtils.isEmpty(packageName) && DeviceUtils.isAppInstalled(context, packageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                return launchIntent;
            }
        }
        return defaultCalendarIntent;
    }

    public void setDefaultClockIntent(Intent intent) {
        defaultClockIntent = intent;
    }

    public void setDefaultCalendarIntent(Intent intent) {
        defaultCalendarIntent = intent;
    }
}
