/*
 * Shows weather for the device's current position by feeding location fixes into handleLocation,
 * which compares each fix with PlaceManager's current place. Fixes arrive from three sources:
 * LocationHelper's connection callback, its location updates (onLocationChanged), and the
 * GoogleMap my-location layer hosted in mTempMapView. If the place already has coordinates and the
 * fix is not a different location, weather reloads once the refresh interval has passed; otherwise
 * a new place name is requested. With no fix and no stored coordinates, it opens place search when
 * offline or retries through RetryHandler every 3 seconds. The MapView must receive every fragment
 * lifecycle call, and lastUpdateTime and retryCount are shared by these paths.
 */
package mobi.meldalio.weather.fragment;

import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.lang.ref.WeakReference;

import mobi.meldalio.weather.activity.SearchPlaceActivity;
import mobi.meldalio.weather.locationcache.LocationHelper;
import mobi.meldalio.weather.locationcache.PlaceManager;
import mobi.meldalio.weather.locationcache.SessionManager;
import mobi.meldalio.weather.util.Logger;
import mobi.meldalio.weather.util.Preferences;
import weather.data.core.AppConfig;
import weather.data.core.model.Place;
import lib.location.core.callback.ConnectionListener;
import lib.location.core.callback.LocationListener;
import mobi.meldalio.weatherapi.utils.NetworkUtils;

public class WeatherFragmentCurrently extends WeatherFragment
    implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    com.google.android.gms.location.LocationListener,
    ResultCallback<LocationSettingsResult>,
    GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {

  /**
   * Assigned by WeatherFragmentCurrently_ViewBinding; onCreateView uses it right after
   * super.onCreateView, so the binding must have run by then.
   */
  MapView mTempMapView;
  private GoogleMap mMap;
  /**
   * Time of the last weather reload or the last pause; a reload only happens once now minus this
   * value exceeds AppConfig's refresh interval.
   */
  private long lastUpdateTime;
  /**
   * Counts retryLocationRequest attempts; handleLocation schedules a retry only while this is at
   * most 5, and retryLocationRequest gives up when it reaches 5.
   */
  private int retryCount = 0;
  /**
   * Posted by handleLocation with a 3000 ms delay; it shows the loading view again before
   * retrying.
   */
  private Runnable retryRunnable = () -> {
    if (mLoadingView != null) {
      mLoadingView.setVisibility(View.VISIBLE);
    }
    retryLocationRequest();
  };

  /**
   * Fragment arguments are kept by the framework, so position and place survive recreation.
   */
  public static WeatherFragment newInstance(int position, Place placeInfo) {
    WeatherFragmentCurrently f = new WeatherFragmentCurrently();
    Bundle b = new Bundle();
    b.putInt("arg_position", position);
    b.putParcelable("arg_placeinfo", placeInfo);
    f.setArguments(b);
    return f;
  }

  @Override public void onStart() {
    super.onStart();

    // The Maps SDK requires MapView to receive each host lifecycle event, which these overrides
    // forward.
    mTempMapView.onStart();
  }

  @Override public void onStop() {
    mTempMapView.onStop();
    super.onStop();
  }

  @Override public void onDestroyView() {
    mTempMapView.onDestroy();
    super.onDestroyView();
  }

  @Override public void onLowMemory() {
    super.onLowMemory();
    mTempMapView.onLowMemory();
  }

  /**
   * Turns off the my-location layer, disconnects location updates and cancels a pending retry, so
   * nothing runs while paused; stamping lastUpdateTime delays the next automatic reload by one
   * refresh interval.
   */
  @Override public void onPause() {
    super.onPause();
    mTempMapView.onPause();

    if (locationHelper.isInitialized()) {
      if (mMap != null) {
        mMap.setMyLocationEnabled(false);
      }
    }

    locationHelper.disconnect();

    lastUpdateTime = System.currentTimeMillis();

    if (retryHandler != null && retryRunnable != null) {
      retryHandler.removeCallbacks(retryRunnable);
    }
  }

  @Override public void onResume() {
    super.onResume();
    SessionManager.getInstance().onResume();

    // Reconnects before the map resumes; the my-location layer comes back only once onStartLoading
    // has initialized the helper.
    locationHelper.connect();

    mTempMapView.onResume();

    if (locationHelper.isInitialized()) {
      if (mMap != null) {
        mMap.setMyLocationEnabled(true);
      }
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Null on first creation; otherwise it holds the map state that onSaveInstanceState nested
    // under "arg_map_view_temp".
    Bundle tmpMapBundle = null;
    if (savedInstanceState != null) {
      tmpMapBundle = savedInstanceState.getBundle("arg_map_view_temp");
    }

    mTempMapView.onCreate(tmpMapBundle);
    return view;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  // Location request helper
  boolean isUpdatingPlaceName = false;
  LocationHelper locationHelper;

  public static void setTurnOffCurrentPlace(boolean isTurnOff) {
    Preferences.getInstance().putBoolean("prefTurnOffCurrentPlace", isTurnOff);
  }

  /**
   * Reads the flag written by setTurnOffCurrentPlace, defaulting to false.
   */
  public static boolean isTurnOffCurrentPlace() {
    return Preferences.getInstance().getBoolean("prefTurnOffCurrentPlace", false);
  }

  private void updatePlaceName(final double latitude, final double longitude) {
    if (isUpdatingPlaceName) return;
    Logger.log("updatePlaceName", "updatePlaceName");
    isUpdatingPlaceName = true;
    PlaceManager.getInstance().requestPlaceName(mActivity,
        new PlaceNameCallback(this, latitude, longitude), latitude, longitude);
  }

  /**
   * Example: lastUpdateTime 1,000,000 ms, interval 600,000, now 1,700,000 gives 700,000 > 600,000,
   * so weather reloads when isNeedUpdateWeather is true.
   */
  private void handleLocation(Location currentLocation, boolean isNeedUpdateWeather) {
    if (currentLocation == null) {
      // A null fix matters only when the place has no coordinates; with retryCount 0 and network
      // up, a new RetryHandler posts retryRunnable after 3000 ms.
      if (!mPlaceInfo.hasLocation()) {
        mLoadingView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
          SearchPlaceActivity.launch(mActivity, SearchPlaceActivity.class, 100, true);
        } else if (retryCount <= 5) {
          retryHandler = new RetryHandler(WeatherFragmentCurrently.this);
          retryHandler.postDelayed(retryRunnable, 3 * 1000);
        }
      }
      return;
    }

    final Place currentPlace = PlaceManager.getInstance().getCurrentPlace();
    double placeLat = currentPlace.getLatitude();
    double placeLng = currentPlace.getLongitude();

    // A nearby fix keeps the place and may refresh weather; a distant fix or a place without
    // coordinates triggers a place-name lookup instead.
    if (currentPlace.hasLocation() && !NetworkUtils.isDifferentLocation(currentLocation.getLatitude(),
        currentLocation.getLongitude(), placeLat, placeLng)) {

      if (isNeedUpdateWeather && System.currentTimeMillis() - lastUpdateTime
          > AppConfig.getInstance().getRefreshInterval()) {
        requestWeatherUpdate();
        lastUpdateTime = System.currentTimeMillis();
      }
    } else {
      updatePlaceNameFromLocation(currentLocation);
    }

    // Once a real fix is handled, the pending retry is cancelled and the handler dropped, which
    // makes retryLocationRequest return early.
    if (retryHandler != null) {
      retryHandler.removeCallbacks(retryRunnable);
      retryHandler = null;
    }
  }

  private void updatePlaceNameFromLocation(Location location) {
    if (location != null) {
      updatePlaceName(location.getLatitude(), location.getLongitude());
    }
  }

  private void requestWeatherUpdate() {
    Logger.logFor(WeatherFragmentCurrently.class, "onRequestWeatherUpdate");
    loadWeather(true);
  }
  @Override public void onConnectionFailed(ConnectionResult bundle) {

  }

  /**
   * Resolvable settings problems open the system dialog under request code 102; SUCCESS needs no
   * action.
   */
  @Override public void onResult(LocationSettingsResult locationSettingsResult) {
    final Status status = locationSettingsResult.getStatus();
    int statusCode = status.getStatusCode();
    switch (statusCode) {
      case LocationSettingsStatusCodes.SUCCESS:

        break;
      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
      case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
        try {
          status.startResolutionForResult(mActivity, 102);
        } catch (IntentSender.SendIntentException e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * Holds the fragment weakly so queued messages don't keep it alive; runnables posted through
   * postDelayed run directly and bypass handleMessage.
   */
  public static class RetryHandler extends Handler {
    private WeakReference<WeatherFragmentCurrently> fragmentRef;

    public RetryHandler(WeatherFragmentCurrently fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      WeatherFragmentCurrently fragment = fragmentRef.get();
      if (fragment != null && !fragment.getPlaceInfo().hasLocation()) {
        fragment.retryLocationRequest();
      }
    }
  }

  RetryHandler retryHandler;

  //Handle location changed
  private ConnectionListener connectionListener = new CurrentPlaceConnectionListener(this);
  private LocationListener locationListener = new CurrentPlaceLocationListener(this);

  @Override
  public void onMyLocationChange(Location location) {
    Logger.log("onMyLocationChange", "");
    if (location != null) {
      // Handled without a weather reload; the my-location layer is then switched off, so this acts
      // once per onResume or onMapReady.
      handleLocation(location, false);
      if (locationHelper.isInitialized()) {
        if (mMap != null) {
          mMap.setMyLocationEnabled(false);
        }
      }
    }
  }

  @Override public void onMapReady(GoogleMap googleMap) {
    mMap = googleMap;
    if (mMap != null) {
      mMap.setOnMyLocationChangeListener(this);

      // Enabled only after the permission check in onStartLoading has initialized the helper.
      if (locationHelper.isInitialized()) {
        mMap.setMyLocationEnabled(true);
      }
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here because onResume and onPause dereference it.
    locationHelper = new LocationHelper();
  }

  @Override public void onConnected(Bundle bundle) {
    handleLocation(locationHelper.getLastLocation(), false);
    Logger.log("onConnected", "onConnected");
  }

  @Override public void onConnectionSuspended(int i) {
    Logger.log("onConnectionSuspended", "");
  }

  @Override protected void onStartLoading() {
    super.onStartLoading();

    // Without location permission the map is never requested, so mMap stays null and only stored
    // coordinates are used.
    if (locationHelper.checkPermission(mActivity)) {
      locationHelper.init(mActivity, this, connectionListener, locationListener);
      mTempMapView.getMapAsync(this);
    }

    // A place with coordinates but an empty name gets its name looked up.
    if (TextUtils.isEmpty(mPlaceInfo.getName()) && mPlaceInfo.hasLocation()) {
      updatePlaceName(mPlaceInfo.getLatitude(), mPlaceInfo.getLongitude());
    }
  }

  public void retryLocationRequest() {
    // A null handler means a fix was already handled or no retry was scheduled.
    if (retryHandler == null || locationHelper == null) return;
    retryCount++;
    retryHandler.removeCallbacks(retryRunnable);
    // Give up after the fifth attempt
    if (retryCount == 5) {
      showLocationError();
      return;
    }

    if (locationHelper.isConnected()) {
      Location location = locationHelper.getLastLocation();
      // No cached fix yet: subscribe to updates, then handleLocation(null) may schedule the next
      // retry.
      if (location == null) {
        locationHelper.requestLocationUpdates(WeatherFragmentCurrently.this);
      }
      handleLocation(location, false);
    } else {
      // Not connected: reconnect and subscribe; onConnected and onLocationChanged continue the
      // flow.
      locationHelper.connect();
      locationHelper.requestLocationUpdates(WeatherFragmentCurrently.this);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Copies the saved state into a nested bundle that onCreateView hands back to
    // mTempMapView.onCreate.
    Bundle memoryBundle = new Bundle(outState);
    outState.putBundle("arg_map_view_temp", memoryBundle);
  }

  protected boolean shouldShowMap() {
    return true;
  }

  @Override public void onLocationChanged(Location location) {
    // Only these updates pass true, so only they can trigger a timed weather reload.
    handleLocation(location, true);
  }
}
