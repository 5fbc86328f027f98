package mobi.meldalio.weather.wearos.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.LocationServices;

import compat.ContextUtils;

import premium.PremiumManager;

import java.util.List;
import java.util.concurrent.Executor;

import location.LocationUtils;

import mobi.meldalio.weather.wearos.WearOSApplication;

import model.AdapterContext;

import permission.PermissionUtils;

import prefs.PreferencesProvider;
import prefs.PreferencesQuery;

import core.LocationCallbackListener;
import core.LocationHolder;
import core.LocationUpdater;

import callback.LocationUpdateListener;
import callback.WorkerCallback;

public class PeriodicWorkerManager extends Worker {

    public PeriodicWorkerManager(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @SuppressLint({"MissingPermission"})
    @Override
    public final ListenableWorker.Result.c_3 doWork() {
        final Context context = c;

        try {

            Executor mainExecutor = ContextUtils.getMainExecutor(context);
            SharedPreferences preferences = PreferencesProvider.getPreferences(context);
            PreferencesQuery preferencesQuery = new PreferencesQuery(preferences, PreferencesProvider.queryKey, context.getPackageName(), mainExecutor);
            androidx.concurrent.futures.b_2.d future = androidx.concurrent.futures.b_2.a(preferencesQuery);
            // Nothing to do when the query returns no entries
            if (future.get() == null || ((List) future.get()).isEmpty()) {
                return new ListenableWorker.Result.c_3();
            }
        } catch (Exception ignored) {
            return new ListenableWorker.Result.c_3();
        }

        AdapterContext adapterContext = LocationHolder.instance.getFirst();
        PremiumManager.getInstance();
        boolean result = PremiumManager.needsUpdate(adapterContext);
        if (result) {
            PremiumManager.getInstance();
            PremiumManager.fetch(false, adapterContext, new WorkerCallback(this));
        } else {
            PreferencesProvider.getInstance(context).reset();
        }

        LocationUpdater locationUpdater;
        synchronized (LocationUpdater.lock) {
            if (LocationUpdater.instance == null) {
                LocationUpdater.instance = new LocationUpdater();
            }
            locationUpdater = LocationUpdater.instance;
        }
        LocationUpdateListener locationUpdateListener = new LocationUpdateListener(this, adapterContext);
        if (adapterContext.usesCurrentLocation()) {
            boolean hasLocationFeature = false;
            try {
                hasLocationFeature = context.getPackageManager().hasSystemFeature("android.hardware.location");
            } catch (Exception e) {
            }
            if (hasLocationFeature && LocationUtils.isLocationAvailable(context)) {
                boolean hasPermission;
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        hasPermission = PermissionUtils.checkPermission(WearOSApplication.appContext,
                                "android.permission.ACCESS_BACKGROUND_LOCATION") == 0;
                    } catch (Exception e) {
                        hasPermission = LocationUpdater.hasLocationPermission(WearOSApplication.appContext);
                    }
                } else {
                    hasPermission = LocationUpdater.hasLocationPermission(WearOSApplication.appContext);
                }
                // Request a fresh location at most once every 5 seconds
                if (hasPermission && System.currentTimeMillis() - locationUpdater.lastRequestTime >= 5000L) {
                    try {
                        locationUpdater.lastRequestTime = System.currentTimeMillis();
                        LocationServices.getFusedLocationProviderClient(context).getCurrentLocation(100, null)
                                .addOnSuccessListener(new LocationCallbackListener(locationUpdateListener))
                                .addOnFailureListener(new LocationCallbackListener(locationUpdateListener));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return new ListenableWorker.Result.c_3();
    }
}
