/*
 * Dialog click handler that ignores which button was pressed and always opens the app's system
 * settings page through PermissionHelper, with the search screen as context.
 */
package mobi.meldalio.weather.wearos.activity;

import android.content.DialogInterface;

import app.graphics.PermissionHelper;

/**
 * The button of the "grant permissions" dialog: opens the app's system settings, where the
 * location permission can be given.
 */
public final class OpenSettingsListener implements DialogInterface.OnClickListener {

    private final SearchPlaceActivity activity;

    public OpenSettingsListener(SearchPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionHelper.openAppSettings(activity);
    }
}
