/*
 * Each enabled provider gets its own listener and reports separately, so a callback sees GPS and
 * network fixes as separate one-position results instead of the single fused stream the library
 * gives.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play services' fused location, which can't run here: positions come from Android's
 * LocationManager (its GPS and network providers), which a run or a test sets. Like the fused
 * provider, it hands a cached position to a new update request at once, then reports each new fix.
 * A missing location permission fails the task with a SecurityException, as the library does.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    /** How long getCurrentLocation waits for a fix before it answers null. */
    static final long CURRENT_LOCATION_TIMEOUT_MILLIS = 30 * 1000;

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** Shared by every client, so a callback can be removed through another client instance. */
    private static final Map<LocationCallback, List<LocationListener>> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> enabledProviders() {
        List<String> enabled = new ArrayList<>();
        LocationManager manager = manager();
        for (String provider : PROVIDERS) {
            if (manager != null && manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    /** The newest last-known position of the enabled providers, or null. */
    private Location newestKnown() {
        Location newest = null;
        for (String provider : enabledProviders()) {
            Location location = manager().getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(newestKnown());
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The cached position when there is one, else the next fix of an enabled provider; null when
     * location is off, the token is cancelled, or no fix comes within the timeout.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        // The priority is never read here, unlike the library, which uses it to choose how the fix
        // is found.
        try {
            Location known = newestKnown();
            List<String> providers = enabledProviders();
            if (known != null || providers.isEmpty()) {
                return Tasks.forResult(known);
            }
            final TaskCompletionSource<Location> source = new TaskCompletionSource<>();
            final LocationManager manager = manager();
            final Handler handler = new Handler(Looper.getMainLooper());
            final LocationListener listener = new SimpleListener() {
                @Override
                public void onLocationChanged(Location location) {
                    manager.removeUpdates(this);
                    source.trySetResult(location);
                }
            };
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
            final Runnable giveUp = new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(listener);
                    source.trySetResult(null);
                }
            };
            handler.postDelayed(giveUp, CURRENT_LOCATION_TIMEOUT_MILLIS);
            if (token != null) {
                token.onCanceledRequested(new OnTokenCanceledListener() {
                    @Override
                    public void onCanceled() {
                        handler.removeCallbacks(giveUp);
                        giveUp.run();
                    }
                });
            }
            return source.getTask();
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        try {
            removeLocationUpdates(callback);
            final Looper target = looper != null ? looper : Looper.getMainLooper();
            LocationManager manager = manager();
            List<LocationListener> listeners = new ArrayList<>();
            for (String provider : enabledProviders()) {
                LocationListener listener = new SimpleListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }
                };
                // Only the interval and minimum distance reach LocationManager; the request's
                // priority and waitForAccurateLocation are ignored, unlike the library, which
                // honours them.
                manager.requestLocationUpdates(provider, request.getIntervalMillis(),
                        request.getMinUpdateDistanceMeters(), listener, target);
                listeners.add(listener);
            }
            synchronized (LISTENERS) {
                LISTENERS.put(callback, listeners);
            }
            final Location known = newestKnown();
            if (known != null) {
                new Handler(target).post(new Runnable() {
                    @Override
                    public void run() {
                        boolean active;
                        synchronized (LISTENERS) {
                            active = LISTENERS.containsKey(callback);
                        }
                        if (active) {
                            callback.onLocationResult(LocationResult.create(Collections.singletonList(known)));
                        }
                    }
                });
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> listeners;
        synchronized (LISTENERS) {
            listeners = LISTENERS.remove(callback);
        }
        if (listeners != null) {
            for (LocationListener listener : listeners) {
                manager().removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }

    /** A LocationListener with empty provider-state methods, for API levels that require them. */
    private abstract static class SimpleListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
