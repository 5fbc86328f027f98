/*
 * Carries no fastest interval, update count or duration, unlike the library's request.
 */
package com.google.android.gms.location;

/**
 * Stand-in for Play services location, which can't run here: what a location request asks for
 * (priority, interval, minimum distance). {@link FusedLocationProviderClient} hands the interval
 * and distance to Android's LocationManager.
 */
public final class LocationRequest {
    @Deprecated
    public static final int PRIORITY_HIGH_ACCURACY = Priority.PRIORITY_HIGH_ACCURACY;
    @Deprecated
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = Priority.PRIORITY_BALANCED_POWER_ACCURACY;

    private final int priority;
    private final long intervalMillis;
    private final float minUpdateDistanceMeters;
    private final boolean waitForAccurateLocation;

    private LocationRequest(int priority, long intervalMillis, float minUpdateDistanceMeters,
            boolean waitForAccurateLocation) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateDistanceMeters = minUpdateDistanceMeters;
        this.waitForAccurateLocation = waitForAccurateLocation;
    }

    /** Balanced power, one update an hour: the library's defaults. */
    @Deprecated
    public static LocationRequest create() {
        return new Builder(60 * 60 * 1000L).build();
    }

    public int getPriority() {
        return priority;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public float getMinUpdateDistanceMeters() {
        return minUpdateDistanceMeters;
    }

    public boolean isWaitForAccurateLocation() {
        return waitForAccurateLocation;
    }

    public static final class Builder {
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        private long intervalMillis;
        private float minUpdateDistanceMeters;
        private boolean waitForAccurateLocation;

        public Builder(long intervalMillis) {
            if (intervalMillis < 0) {
                throw new IllegalArgumentException("intervalMillis must be >= 0");
            }
            this.intervalMillis = intervalMillis;
        }

        public Builder(int priority, long intervalMillis) {
            this(intervalMillis);
            setPriority(priority);
        }

        public Builder setPriority(int priority) {
            // Any value is accepted here, unlike the library, which rejects a priority that is not
            // one of its constants.
            this.priority = priority;
            return this;
        }

        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            this.waitForAccurateLocation = waitForAccurateLocation;
            return this;
        }

        public Builder setMinUpdateDistanceMeters(float minUpdateDistanceMeters) {
            // A negative distance is accepted here, unlike the library, which rejects it.
            this.minUpdateDistanceMeters = minUpdateDistanceMeters;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis, minUpdateDistanceMeters, waitForAccurateLocation);
        }
    }
}
