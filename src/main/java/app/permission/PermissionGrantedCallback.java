/*
 * Used with Permissions.Request.onGranted; it gets the whole requested array, including
 * permissions that were already held.
 */
package app.permission;

/**
 * Called when every permission of a request is held.
 */
public interface PermissionGrantedCallback {

    void onPermissionGranted(String[] permissions);
}
