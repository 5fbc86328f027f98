/*
 * Map card centred on the place. The page must forward its lifecycle here, starting with onCreate,
 * which asks for the map asynchronously. Settings that arrive before the map exists, such as
 * preview mode, the current-place flag, the location listener and the place, are stored in fields
 * and applied in onMapReady; later changes are applied at once when the map is already there.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * A map centred on the place, the base of the radar. The page passes the map's lifecycle on. On
 * the current place's page the map shows the device's position and reports its changes.
 */
public class RadarView extends BaseView implements OnMapReadyCallback {

    /** Regional zoom: the place and its surroundings. */
    private static final float ZOOM = 6f;

    private MapView mapView;
    /**
     * Null until onMapReady runs; every method that uses it checks for null first.
     */
    private GoogleMap googleMap;
    private Location2 place;
    private boolean previewMode;
    private boolean current;
    private GoogleMap.OnMyLocationChangeListener myLocationListener;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.radar);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mapView = findViewById(R.id.mapView);
    }

    /**
     * Must come before onResume, onPause and the other forwarded calls, since the map view needs
     * onCreate first.
     */
    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Preview mode set before the map was ready is applied here.
        googleMap.getUiSettings().setAllGesturesEnabled(!previewMode);
        applyMyLocation();
        moveToPlace();
    }

    public void setRadarData(Location2 place, WeatherData data) {
        // Stored so that onMapReady can centre the map if it is not ready yet.
        this.place = place;
        moveToPlace();
    }

    /** A preview shows the map without taking gestures. */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(!previewMode);
        }
    }

    /** Placed right under the first card: the title row loses its top padding, as for the first. */
    public void markSecond() {
        markFirst();
    }

    /** Marks the map as the current place's: it shows the device's position. */
    public void setCurrent(boolean current) {
        this.current = current;
        applyMyLocation();
    }

    public void setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener listener) {
        this.myLocationListener = listener;
        applyMyLocation();
    }

    /**
     * Before the map exists this does nothing; onMapReady calls it again.
     */
    private void applyMyLocation() {
        if (googleMap == null) {
            return;
        }
        try {
            googleMap.setMyLocationEnabled(current);
        } catch (SecurityException e) {
            // Without a location permission the map shows no position.
        }
        // A null listener is passed on as well, which removes any listener set before.
        googleMap.setOnMyLocationChangeListener(myLocationListener);
    }

    private void moveToPlace() {
        // Places without coordinates leave the camera where it was.
        if (googleMap != null && place != null && place.hasCoordinates()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatitude(), place.getLongitude()), ZOOM));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map resumes after the card and pauses before it, mirroring each other.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
        // The map view is destroyed before the card's own cleanup.
        destroy();
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }
}
