/*
 * Shows an empty-state screen that asks for the location permission. onViewCreated sets the title,
 * button text, icon and click listener, and onReady fills in the summary. Tapping the button
 * either requests the permission, handing over the two callback objects, or, when PermissionHelper
 * reports a permanent denial, opens the app's system settings page. X() finishes the hosting
 * activity once the permission is held. mEmptyView is assigned by the matching view binding class,
 * not here.
 */
package mobi.meldalio.weather.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import mobi.meldalio.weather.R;
import app.graphics.PermissionHelper;
import mobi.meldalio.weather.view.EmptyView;

public class WelcomePermissionFragment extends BaseFragment implements View.OnClickListener {

    EmptyView mEmptyView;

    private com.github.raldeto.permissive.a_2 grantedCallback = new PermissionGrantedCallback(this);

    private com.github.raldeto.permissive.b_2 deniedCallback = new PermissionDeniedCallback(this);

    @Override
    protected void onInitialize(Bundle savedInstanceState) {

    }

    /**
     * Builds a "package:" URI from this app's package name so the settings screen opens on this
     * app's own details entry; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    private void openAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Both summary strings are formatted with the app name; the second variant is chosen on
     * permanent denial, in step with onClick switching from a permission request to opening
     * settings.
     */
    final void updateSummary() {
        if (PermissionHelper.isPermanentlyDenied(activity)) {
            mEmptyView.setSummary(getString(R.string.location_permission_2, a(R.string.appName)));
        } else {
            mEmptyView.setSummary(getString(R.string.location_permission, a(R.string.appName)));
        }
    }

    @Override
    public void W() {
        super.W();
    }

    @Override
    public void X() {
        super.X();
        // Leave the welcome screen once the permission has been granted
        if (PermissionHelper.hasLocationPermission()) {
            activity.finish();
        }
    }

    @Override
    protected void onViewCreated(View view) {
        mEmptyView.setTitle(R.string.grant_permissions);
        mEmptyView.setButtonText(R.string.allow);
        mEmptyView.setOnClickButtonListener(this);
        mEmptyView.setIcon(R.drawable.ic_permission);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the one with id btn are ignored.
        if (view.getId() == R.id.btn) {
            // The permission can then only be changed from the system settings
            if (PermissionHelper.isPermanentlyDenied(activity)) {
                openAppSettings();
            } else {
                PermissionHelper.requestLocationPermission(activity, grantedCallback, deniedCallback);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setup2_fragment;
    }

    @Override
    protected void onReady() {
        updateSummary();
    }
}
