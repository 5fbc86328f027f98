/*
 * Configures a home-screen widget by letting the user pick a place. It reads the widget id from
 * the launch intent and finishes if there is none. A tap on a listed place binds that place id to
 * the widget, returns RESULT_OK with the widget id, and forces a widget update. The
 * current-location entry (id "-1") may first go through the location-enable or permission screens
 * (codes 102 and 103). On return it reads the last known location, names it after 2000 ms, saves
 * it as a place and loads its weather. onPlaceResult then finishes with that place. widgetId and
 * selectedPlace are shared across these steps.
 */
package mobi.meldalio.weather.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.facebook.ads.AdSize;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import lib.weather.data.WeatherCallback;
import lib.weather.data.loader.WeatherLoader;
import lib.weather.data.model.Place;
import lib.weather.data.model.WeatherInfo;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.adapter.AdsHolder;
import mobi.meldalio.weather.adapter.PlaceAdapter;
import mobi.meldalio.weather.fragment.PlacesFragment;
import mobi.meldalio.weather.manager.LocationHelper;
import mobi.meldalio.weather.manager.PermissionUtils;
import mobi.meldalio.weather.manager.PlaceManager;
import app.alerts.WidgetUpdater;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.utils.AppUtils;
import mobi.meldalio.weather.utils.Preferences;
import mobi.meldalio.weatherapi.utils.LocationUtils;

/**
 * Implements WeatherCallback so WeatherLoader.load can report back through onPlaceResult, which
 * completes the current-location flow.
 */
public class WidgetConfigureActivity extends BaseActivity implements WeatherCallback {
  @BindView(R.id.listView)
  RecyclerView mRecyclerView;

  private PlaceAdapter adapter;

  /**
   * Starts invalid. onCreate either replaces it with the id from the intent or finishes the
   * activity.
   */
  private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

  @Override
  public void onLocationChosen(Place place) {}

  @Override
  public AdSize getAdSize() {
    return AdSize.BANNER_HEIGHT_90;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.widget_configure_activity;
  }

  @Override
  protected int getTitleResId() {
    return R.string.pick_a_location;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 102 and 103 are the codes used when launching LocationDisableActivity and
    // LocationPermissionActivity. Both returns are handled alike. Work continues only if location
    // is now enabled and permission is granted; otherwise nothing happens and the list stays open.
    if (requestCode == 102
        || requestCode == 103) {
      if (LocationUtils.isLocationEnabled(mActivity)) {
        if (PermissionUtils.hasLocationPermission()) {
          showProgress();
          // Clears the setup flag so a later tap on the "-1" entry finishes directly instead of
          // going through the setup screens again.
          PlacesFragment.setNeedsLocationSetup(false);
          FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity);
          if (fusedLocationProviderClient != null && PermissionUtils.hasLocationPermission()) {
            fusedLocationProviderClient
                .getLastLocation()
                .addOnSuccessListener(
                    mActivity,
                    new OnSuccessListener<Location>() {
                      @Override
                      public void onSuccess(final Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location == null) {
                          showOopsToast();
                          return;
                        }
                        // The location is resolved to a place name only after a 2000 ms delay. If
                        // the activity finishes in the meantime, the runnable still runs.
                        Handler handler = new Handler();
                        Runnable runnable =
                            new Runnable() {
                              @Override
                              public void run() {
                                if (location != null) {
                                  LocationHelper.getInstance()
                                      .findPlaceName(
                                          mActivity,
                                          new LocationHelper.PlaceNameCallback() {
                                            @Override
                                            public void onResult(final String cityName, String timezone) {
                                              // An empty city name ends the flow with the toast,
                                              // which also hides the progress indicator. Otherwise
                                              // the new place is saved and weather is loaded.
                                              // Progress stays visible until onPlaceResult hides
                                              // it and finishes.
                                              if (!TextUtils.isEmpty(cityName)) {
                                                Place cityEntity = new Place();
                                                cityEntity.setLatitude(location.getLatitude());
                                                cityEntity.setLongitude(location.getLongitude());
                                                cityEntity.setName(cityName);
                                                cityEntity.setTimezone(timezone);
                                                PlaceManager.getInstance().addPlace(cityEntity);

                                                LocationHelper.getInstance().refresh();
                                                WeatherLoader.getInstance()
                                                    .load(
                                                        false,
                                                        cityEntity,
                                                        WidgetConfigureActivity.this);
                                              } else {
                                                showOopsToast();
                                              }
                                            }
                                          },
                                          location.getLatitude(),
                                          location.getLongitude());
                                } else {
                                  showOopsToast();
                                }
                              }
                            };
                        handler.postDelayed(runnable, 2000);
                      }
                    });
          }
        }
      }
    } else if (requestCode == 109) {
      finishWithLocation(selectedPlace.getId());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // A missing extra and an invalid id both finish without setResult. The host then receives the
    // default RESULT_CANCELED and treats the configuration as cancelled.
    if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
      widgetId =
          intent
              .getExtras()
              .getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
        finish();
      }
    } else {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // If the holder at the last adapter position is an AdsHolder, it is destroyed. Any exception,
    // such as from a null adapter, is printed and ignored so super.onDestroy() still runs.
    try {
      RecyclerView.ViewHolder h =
          mRecyclerView.a0(adapter.getItemCount() - 1);
      if (h != null && h instanceof AdsHolder) {
        AdsHolder adsHolder = ((AdsHolder) h);
        if (adsHolder != null) {
          adsHolder.destroy();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    super.onDestroy();
  }

  @Override
  public void onPlaceResult(Place place, WeatherInfo weatherEntity) {
    LocationHelper.getInstance().refresh();
    hideProgress();
    finishWithLocation(place.getId());
  }

  @Override
  protected void onSetupViews() {}

  @Override
  protected void setupPlaceList() {
    adapter =
        new PlaceAdapter(
            mActivity,
            new PlaceAdapter.OnPlaceClickListener() {
              @Override
              public void onPlaceClick(final Place place, int index) {
                // Stored before any branch so that a later result with code 109 can finish with
                // this place.
                selectedPlace = place;
                // Without agreement, the dialog callback finishes with the tapped place directly
                // and skips every location check.
                if (!AppUtils.isAgreed(mActivity)) {
                  AppUtils.showAgreeDialog(
                      mActivity,
                      new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                          finishWithLocation(place.getId());
                        }
                      });
                } else if ("-1".equals(place.getId()) && PlacesFragment.needsLocationSetup()) {
                  boolean isLocationEnabled = LocationUtils.isLocationEnabled(mActivity);
                  if (!isLocationEnabled) {
                    launchForResult(mActivity, LocationDisableActivity.class, 102);
                  } else if (!PermissionUtils.hasLocationPermission()) {
                    launchForResult(mActivity, LocationPermissionActivity.class, 103);
                  } else {
                    PlacesFragment.setNeedsLocationSetup(false);
                    LocationHelper.getInstance().refresh();
                    String currentCityId = LocationHelper.getInstance().getCurrentPlace().getId();
                    finishWithLocation(currentCityId);
                  }
                } else if ("-1".equals(place.getId())
                    && !Preferences.getInstance().getBoolean("prefCheckAllowAllTheTime", false)
                    && !PermissionUtils.hasBackgroundLocationPermission()) {
                  AppUtils.showBackgroundLocationDialog(mActivity, true);
                  Preferences appSharePreference = Preferences.getInstance();
                  appSharePreference.putBoolean("prefCheckAllowAllTheTime", true);
                } else {
                  finishWithLocation(place.getId());
                }
              }
            });

    LinearLayoutManager llm = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(llm);
    mRecyclerView.setAdapter(adapter);
  }

  /**
   * Hides the progress indicator as well, so every failure path that shows the toast also clears
   * the spinner.
   */
  private void showOopsToast() {
    hideProgress();
    Toast.makeText(mActivity, getString(R.string.oops_summary), Toast.LENGTH_SHORT).show();
  }

  /**
   * Last place tapped in the list, read back by the code-109 result branch.
   */
  private Place selectedPlace;

  /**
   * The widget-to-place mapping is stored first so the forced update reads the new place. The
   * result intent carries the widget id, as the app widget configuration contract expects.
   * finish() only schedules the close, so the update call after it still runs.
   */
  private void finishWithLocation(String locationId) {
    WeatherWidgetProvider.setWidgetPlaceId(widgetId, locationId);

    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    setResult(RESULT_OK, resultValue);
    finish();
    // Force the widget to update, which will use the data set above.
    WidgetUpdater.update(mActivity, locationId);
  }
}
