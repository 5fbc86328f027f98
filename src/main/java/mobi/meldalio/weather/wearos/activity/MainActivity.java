/*
 * Start screen of the watch: loadData chooses between locating the device, sending the user to the
 * place picker and loading the stored place's forecast, which then fills a list through
 * WeatherAdapter. Three views take turns: the loading view while a request runs, the list when
 * data came, and the no-data view with an error text otherwise. updateCurrentLocation ends in
 * refreshData once the place has been updated from a fresh position, with a forced reload.
 */
package mobi.meldalio.weather.wearos.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import app.alerts.LocationHelper;
import app.alerts.PlaceManager;
import app.common.ForecastCallback;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.adapter.WeatherAdapter;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.WeatherData;
import x4.LocationHolder;

/**
 * The watch's start screen: the forecast of the place picked last (LocationHolder.getFirst), as
 * a list of sections. With no place picked and no location permission it opens the place picker.
 */
public class MainActivity extends BaseActivity {

    WearableRecyclerView mWearableRecyclerView;
    View mLoadingView;
    View mNoDataView;
    TextView mTvNoData;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any screens above an existing MainActivity in the task,
        // so returning from the picker does not stack a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.wear_main_activity;
    }

    @Override
    public void initViews() {
        mWearableRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mWearableRecyclerView.requestFocus();
    }

    @Override
    public void loadData() {
        Location2 place = LocationHolder.instance.getFirst();
        // Only a place with neither a known place nor coordinates counts as unset; anything else
        // has enough to load a forecast.
        if (place.isPlaceUnknown() && !place.hasCoordinates()) {
            if (LocationHelper.hasAnyLocationPermission()) {
                updateCurrentLocation();
            } else {
                SearchPlaceActivity.start(this);
            }
        } else {
            refreshData(false);
        }
    }

    /**
     * Loads the forecast of the place picked last; force asks the source again instead of taking
     * a cached forecast that is still fresh.
     */
    public void refreshData(boolean force) {
        final Location2 place = LocationHolder.instance.getFirst();
        // The error view is hidden at the start of every load, so a retry after a failure shows
        // only the loading view.
        mLoadingView.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        ForecastDispatcher.getInstance().fetchForecastDefault(force, place, new ForecastCallback() {
            @Override
            public void onStart(Location2 location) {
            }

            @Override
            public void onComplete(Location2 location, WeatherData data) {
                mLoadingView.setVisibility(View.GONE);
                // A null forecast means the load failed, and showNoData hides the list as well.
                if (data == null) {
                    showNoData();
                } else {
                    mWearableRecyclerView.setVisibility(View.VISIBLE);
                    // A new adapter per load replaces all four sections at once, built with the
                    // same place object the request was made for.
                    mWearableRecyclerView.setAdapter(new WeatherAdapter(MainActivity.this, place, data));
                }
            }
        });
    }

    /**
     * Takes a fresh position for the current-location place, updates the place from it (name,
     * zone, country) and loads its forecast again.
     */
    @SuppressLint("MissingPermission")
    public void updateCurrentLocation() {
        final Location2 place = LocationHolder.instance.findById("-1");
        // Without permission no position request is made and the no-data view shows.
        if (!LocationHelper.hasAnyLocationPermission()) {
            showNoData();
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        // The null cancellation token means the request cannot be cancelled from here; a failed
        // task and a null location both end in the no-data view.
        LocationServices.getFusedLocationProviderClient(this)
                .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                .addOnCompleteListener(task -> {
                    Location location = task.isSuccessful() ? task.getResult() : null;
                    if (location == null) {
                        showNoData();
                        return;
                    }
                    // Once the place has been updated the forecast is loaded with force true, so a
                    // cached forecast is not reused.
                    PlaceManager.getInstance().applyLocationToPlace(this, location, place, updated -> refreshData(true));
                });
    }

    /**
     * Resets all three views to the error state; used on a null forecast, without permission and
     * without a position.
     */
    private void showNoData() {
        mLoadingView.setVisibility(View.GONE);
        mWearableRecyclerView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        mTvNoData.setText(R.string.oops_summary);
    }
}
