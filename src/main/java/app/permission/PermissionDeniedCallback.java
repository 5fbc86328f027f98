/*
 * Used with Permissions.Request.onDenied; it runs at most once for each start call, and never when
 * all permissions are held.
 */
package app.permission;

/**
 * Called with the permissions of a request that are still not held after it.
 */
public interface PermissionDeniedCallback {

    void onPermissionDenied(String[] permissions);
}
