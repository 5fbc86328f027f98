/*
 * Permission-request screen inside a host activity. It fills an EmptyView with a title, an icon
 * and a "next" button, and picks the summary text from the current permission state. The button
 * either requests location permission or, when LocationHelper already reports it held, opens this
 * app's system settings page. The host activity is finished when any location permission is seen
 * on resume or when the grant callback fires; a denial only refreshes the summary.
 */
package mobi.meldalio.weather.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import butterknife.BindView;

import app.alerts.LocationHelper;

import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.EmptyView;

public class LocationPermissionFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.emptyView)
    EmptyView mEmptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.setup2_fragment;
    }

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    protected void loadContent() {
        updateSummary();
    }

    @Override
    protected void initViews(View view) {
        mEmptyView.setTitle(R.string.grant_permissions);
        mEmptyView.setButtonText(R.string.next);
        mEmptyView.setOnClickButtonListener(this);
        mEmptyView.setIcon(R.drawable.ic_permission);
    }

    /**
     * When hasLocationPermission is false the button requests the permission. When it is already
     * true, the button opens this app's settings page instead. Clicks from any other view id are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            if (LocationHelper.hasLocationPermission(activity)) {
                openAppSettings();
            } else {
                LocationHelper.requestLocationPermission(activity, onDeniedListener, onGrantedListener);
            }
        }
    }

    /**
     * Passed to requestLocationPermission as the grant callback, so a grant closes the host
     * activity.
     */
    private PermissionGrantedCallback onDeniedListener = new PermissionGrantedCallback() {
        @Override
        public void onPermissionGranted(String[] perms) {
            activity.finish();
        }
    };

    /**
     * Passed as the denial callback. The screen stays open, and the summary is recomputed so its
     * wording matches the new permission state.
     */
    private PermissionDeniedCallback onGrantedListener = new PermissionDeniedCallback() {
        @Override
        public void onPermissionDenied(String[] perms) {
            updateSummary();
        }
    };

    private void openAppSettings() {
        // The "package:" URI names this app, so the system opens its app-details page. NEW_TASK
        // lets that page start in its own task.
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settingsIntent);
    }

    private void updateSummary() {
        // Both strings take the app name as their format argument. The _2 variant is chosen when
        // hasLocationPermission is true.
        if (LocationHelper.hasLocationPermission(activity)) {
            mEmptyView.setSummary(getString(R.string.location_permission_2, getString(R.string.appName)));
        }
        else {
            mEmptyView.setSummary(getString(R.string.location_permission, getString(R.string.appName)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is checked on each resume, so coming back from the settings page with a location
        // permission granted closes the screen.
        if (LocationHelper.hasAnyLocationPermission()) {
            activity.finish();
        }
    }
}
