/*
 * Wraps a ResolveInfo from an activity query and reads the package and the application info
 * through its activityInfo, which is non-null only when the ResolveInfo is for an activity.
 */
package app.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

/** An installed app as a launcher lists it: its package, launcher entry and application info. */
public class AppInfo {

    private final ResolveInfo resolveInfo;

    public AppInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public String getPackageName() {
        // Throws NullPointerException if the ResolveInfo has no activityInfo.
        return resolveInfo.activityInfo.packageName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public ApplicationInfo getApplicationInfo() {
        return resolveInfo.activityInfo.applicationInfo;
    }
}
