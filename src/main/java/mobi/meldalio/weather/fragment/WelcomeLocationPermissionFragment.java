/*
 * First-run screen that asks for location access. With location off, the button asks the system to
 * turn it on using request code 102, and onActivityResult continues once it is on. With location
 * on, it requests permission, or opens the app's settings page if permission is already held.
 * Getting permission clears the turn-off-current-place flag and finishes setup through
 * SplashActivity. Refusing it, or tapping the ignore link, sets the flag, reloads places and opens
 * place search.
 */
package mobi.meldalio.weather.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;

import butterknife.BindView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.SearchPlaceActivity;
import mobi.meldalio.weather.activity.SplashActivity;
import mobi.meldalio.weather.view.EmptyView;

import app.alerts.LocationHelper;
import app.alerts.PlaceManager;
import app.util2.PlaceLocator;
import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;

public class WelcomeLocationPermissionFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.emptyView)
    EmptyView mEmptyView;

    /**
     * Both callbacks are handed to LocationHelper.requestLocationPermission; this one finishes
     * setup with the current place turned on.
     */
    private PermissionGrantedCallback permissionCallback = new PermissionGrantedCallback() {
        @Override
        public void onPermissionGranted(String[] permissions) {
            ExtendedWeatherFragment.setTurnOffCurrentPlace(false);
            SplashActivity.completeSetup(activity);
        }
    };
    /**
     * Even on denial, any location permission already held finishes setup as if granted; only with
     * none is the current place turned off and place search opened.
     */
    private PermissionDeniedCallback settingsCallback = new PermissionDeniedCallback() {
        @Override
        public void onPermissionDenied(String[] permissions) {
            if (LocationHelper.hasAnyLocationPermission()) {
                ExtendedWeatherFragment.setTurnOffCurrentPlace(false);
                SplashActivity.completeSetup(activity);
            } else {
                ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
                PlaceManager.getInstance().reloadPlaces();
                openPlaceSearch();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.setup2_fragment;
    }

    @Override
    protected void readArguments(Bundle arguments) {
    }

    @Override
    protected void loadContent() {
        // BaseFragment calls this after initViews, so mEmptyView is already bound and configured.
        showPermissionText();
    }

    @Override
    protected void initViews(View view) {
        mEmptyView.setTitle(R.string.grant_permissions);
        mEmptyView.setButtonText(R.string.next);
        mEmptyView.setOnClickButtonListener(this);
        mEmptyView.setIcon(R.drawable.ic_permission);

        SpannableString content = new SpannableString(getString(R.string.ignore));
        // The span runs from 0 to the text's length, so the whole word is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mEmptyView.getTvLink().setText(content);
        mEmptyView.getTvLink().setVisibility(View.VISIBLE);
        // Same path as a denial with no location permission.
        mEmptyView.getTvLink().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
                PlaceManager.getInstance().reloadPlaces();
                openPlaceSearch();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // activity is set in onCreate; results that arrive while it is null are skipped.
        if (activity == null) return;
        // 102 is the location settings resolution request
        if (requestCode == 102) {
            // If location is still off after the dialog, nothing changes and the user can press
            // the button again.
            if (!PlaceLocator.isLocationEnabled(activity)) return;
            // With permission, only the summary is refreshed; without it, the permission request
            // starts.
            if (LocationHelper.hasLocationPermission(activity)) {
                showPermissionText();
            } else {
                LocationHelper.requestLocationPermission(activity, permissionCallback, settingsCallback);
            }
        }
    }

    private void openPlaceSearch() {
        // Opens place search for a result with request code 100.
        SearchPlaceActivity.startForResult(activity, SearchPlaceActivity.class, 100, true);

    }

    private void showPermissionText() {
        String permissionMessage;
        // The wording depends on whether permission is already held; both strings take the app
        // name as an argument.
        if (LocationHelper.hasLocationPermission(activity)) {
            permissionMessage = getString(R.string.location_permission_2, getString(R.string.appName));
        } else {
            permissionMessage = getString(R.string.location_permission, getString(R.string.appName));
        }
        mEmptyView.setSummary(permissionMessage);

        SpannableString content = new SpannableString(getString(R.string.privacy));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mEmptyView.getTvLink2().setText(content);
        mEmptyView.getTvLink2().setVisibility(View.VISIBLE);
        // The second link opens the privacy page in a browser.
        mEmptyView.getTvLink2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://appvendor.example/privacy.html"));
                startActivity(browserIntent);
            }
        });
    }

    private void openAppSettings() {
        // A package: URI opens the settings screen on this app's details page, where permissions
        // can be changed.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the button with id R.id.btn is handled.
        switch (view.getId()) {
            case R.id.btn:
                if (PlaceLocator.isLocationEnabled(activity)) {
                    if (LocationHelper.hasLocationPermission(activity)) {
                        openAppSettings();
                    } else {
                        LocationHelper.requestLocationPermission(activity, permissionCallback, settingsCallback);
                    }
                } else {
                    // The settings check runs only when location is off.
                    LocationHelper.checkLocationSettings2(activity, new OnCompleteListener<LocationSettingsResponse>() {
                        @Override
                        public void onComplete(Task<LocationSettingsResponse> task) {
                            try {
                                // Success needs no action; only RESOLUTION_REQUIRED opens the
                                // system dialog, and other codes and launch failures are ignored.
                                LocationSettingsResponse response = task.getResult(ApiException.class);
                            } catch (ApiException exception) {
                                switch (exception.getStatusCode()) {
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        try {
                                            ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                                            resolvableApiException.startResolutionForResult(activity, 102);
                                        } catch (Exception e) {
                                        }
                                        break;
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
