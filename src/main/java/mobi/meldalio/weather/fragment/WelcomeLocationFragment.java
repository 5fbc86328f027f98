/*
 * Setup screen that shows a location-disabled message and a turn-on button. If location is already
 * on, the button goes straight to checkLocationAndProceed. Otherwise it runs the location settings
 * check, and when the result needs user action it starts the resolution dialog with request code
 * 102, which onActivityResult looks for. checkLocationAndProceed finishes the host activity once a
 * location permission is held, or at once where location is not supported; otherwise it requests
 * permission with the two callbacks below.
 */
package mobi.meldalio.weather.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.alerts.LocationHelper;
import app.graphics.DeviceUtils;
import app.util2.PlaceLocator;

import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.BaseActivity;
import mobi.meldalio.weather.activity.LocationPermissionActivity;
import mobi.meldalio.weather.view.EmptyView;

public class WelcomeLocationFragment extends BaseFragment implements View.OnClickListener {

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
    }

    @Override
    protected void initViews(View view) {
        mEmptyView.setTitle(R.string.location_disable);
        mEmptyView.setButtonText(R.string.turn_on);
        mEmptyView.setOnClickButtonListener(this);
        mEmptyView.setSummary(getString(R.string.location_disable_summary));
        mEmptyView.setIcon(R.drawable.ic_location_off);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 102 is handled, and only when location is now enabled; if it is still off,
        // the screen stays as it was.
        if (requestCode == 102) {
            if (PlaceLocator.isLocationEnabled(activity)) {
                checkLocationAndProceed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            if (PlaceLocator.isLocationEnabled(activity)) {
                checkLocationAndProceed();
            } else {
                LocationHelper.checkLocationSettings2(activity, new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        // getResult throws ApiException when the settings do not satisfy the
                        // request. A successful response is not used, and status codes other than
                        // RESOLUTION_REQUIRED are ignored, leaving the screen unchanged.
                        try {
                            LocationSettingsResponse response = task.getResult(ApiException.class);
                        } catch (ApiException exception) {
                            switch (exception.getStatusCode()) {
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        // Failures to start the dialog, including a failed cast or
                                        // intent send, are swallowed.
                                        resolvable.startResolutionForResult(activity, 102);
                                    } catch (Exception e) {
                                        // Ignore the error.
                                    }
                                    break;
                            }
                        }
                    }

                });
            }

        }
    }

    private void checkLocationAndProceed() {
        if (DeviceUtils.isLocationSupported()) {
            if (!LocationHelper.hasAnyLocationPermission()) {
                LocationHelper.requestLocationPermission(activity,
                        onDeniedListener, onGrantedListener);
            } else {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Passed to requestLocationPermission as the grant callback, so granting closes the host
     * activity.
     */
    private PermissionGrantedCallback onDeniedListener = new PermissionGrantedCallback() {
        @Override
        public void onPermissionGranted(String[] perms) {
            activity.finish();
        }
    };

    /**
     * Passed as the denial callback, and does nothing when activity is null. If LocationHelper
     * still reports hasLocationPermission, a rationale is shown; otherwise
     * LocationPermissionActivity is launched.
     */
    private PermissionDeniedCallback onGrantedListener = new PermissionDeniedCallback() {
        @Override
        public void onPermissionDenied(String[] perms) {
            if (activity != null) {
                if (LocationHelper.hasLocationPermission(activity)) {
                    LocationHelper.showPermissionRationale(activity);
                } else {
                    BaseActivity.launchActivity(activity, LocationPermissionActivity.class);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
