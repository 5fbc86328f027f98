package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play services location, which can't run here: the location requests whose
 * settings {@link SettingsClient#checkLocationSettings} checks.
 */
public final class LocationSettingsRequest {
    private final List<LocationRequest> requests;
    private final boolean alwaysShow;
    private final boolean needBle;

    private LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle) {
        this.requests = Collections.unmodifiableList(requests);
        this.alwaysShow = alwaysShow;
        this.needBle = needBle;
    }

    public List<LocationRequest> getLocationRequests() {
        return requests;
    }

    public boolean isAlwaysShow() {
        return alwaysShow;
    }

    public boolean isNeedBle() {
        return needBle;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;
        private boolean needBle;

        /**
         * There is no addAllLocationRequests here, unlike the library's builder, so requests are
         * added one at a time.
         */
        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            this.alwaysShow = show;
            return this;
        }

        public Builder setNeedBle(boolean needBle) {
            this.needBle = needBle;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(requests), alwaysShow, needBle);
        }
    }
}
