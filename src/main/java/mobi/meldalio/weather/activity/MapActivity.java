/*
 * Drives a Google Maps MapView that shows one tile overlay for the selected weather layer, with a
 * SeekBar whose progress is the frame index. onResume rebuilds the layer bar from
 * MapLayerOrderActivity's active layers. Selecting a layer picks its WeatherMapType and
 * WeatherLayer and loads a TileTimeline asynchronously; setTimeline then sizes the slider and
 * shows the starting frame. Every progress change, whether from the user or from the play Handler,
 * goes through showFrame, which swaps the overlay for a new tile provider at that index. Lifecycle
 * calls are forwarded to the MapView by hand, and tiles can be drawn only after onMapReady has
 * stored the map.
 */
package mobi.meldalio.weather.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import app.alerts.AppSettings;
import app.alerts.PlaceManager;
import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;
import app.util2.TimeFormat;
import app.weather.model.TileTimeline;
import app.weather.tiles.AirQualityLayer;
import app.weather.tiles.EcRadarLayer;
import app.weather.tiles.MapLayer;
import app.weather.tiles.NwsRadarLayer;
import app.weather.tiles.RadarSource;
import app.weather.tiles.RainViewerLayer;
import app.weather.tiles.TwcLayer;
import app.weather.tiles.WeatherLayer;
import app.weather.tiles.WeatherMapType;
import billing.PremiumManager;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.weather.MapLayerLegendView;
import weather.model.Location2;

/**
 * The radar map of a place: the user's visible map layers (MapLayerOrderActivity) as a bar, the
 * chosen layer's tiles on the map with its legend, and a time slider over the layer's frames.
 * Radar comes from the source picked in the settings; "extra_try_it" opens the TWC radar as a
 * free try, which leaves the source unchanged. A free user with the TWC radar is sent to premium.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Milliseconds between animation steps, which is also the first delay after play is pressed.
     */
    private static final long FRAME_DELAY = 600;

    /** The settings' radar list, in the order of getRadarIndex. */
    public static String[] getRadarNames(Context context) {
        return context.getResources().getStringArray(R.array.radar_names);
    }

    /**
     * Maps a source to its row in the picker. Any source not listed falls to row 0, which it
     * shares with TWC_RADAR.
     */
    public static int getRadarIndex(RadarSource source) {
        switch (source) {
            case RAIN_VIEWER:
                return 1;
            case NWS_RADAR:
                return 2;
            case WEATHER_CA_RADAR:
                return 3;
            case TWC_RADAR:
            default:
                return 0;
        }
    }

    /**
     * selectedIndex is the row shown as checked, and the callback receives the picked row. The
     * cancel button only closes the dialog.
     */
    public static void showRadarPicker(Context context, int selectedIndex, MaterialDialog.ListCallbackSingleChoice callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.radar_source)
                .items(getRadarNames(context))
                .itemsCallbackSingleChoice(selectedIndex, callback)
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Opens the map for the place. As the settings' radar row: a free user new to the premium
     * radar gets its free try.
     */
    public static void startForPlace(final Activity activity, Location2 place) {
        final Intent intent = new Intent(activity, MapActivity.class).putExtra("extra_placeinfo", place);
        // All three conditions are needed for the try offer: a TWC_RADAR source, no premium, and
        // the new-user flag. The flag defaults to false, so without a stored true the dialog never
        // appears.
        if (AppSettings.getInstance().getRadarSource() == RadarSource.TWC_RADAR && !PremiumManager.getInstance().isPremium()
                && PreferenceStore.getInstance().getBoolean("isNewUserForNewRadar", false)) {
            // The map opens only if the positive button is tapped. The try extra makes initViews
            // clear the new-user flag, so the offer appears only once.
            showTryItFreeDialog(activity, (dialog, which) -> activity.startActivity(intent.putExtra("extra_try_it", true)));
        } else {
            // Without the offer the map opens directly; a free user on TWC_RADAR is then sent to
            // premium by initViews.
            activity.startActivity(intent);
        }
    }

    /**
     * Only the positive button runs callback; the negative one just closes the dialog.
     */
    public static void showTryItFreeDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .title(R.string.try_new_radar)
                .content(context.getString(R.string.try_new_radar_summary))
                .positiveText(R.string.try_it_free)
                .negativeText(R.string.cancel)
                .onPositive(callback)
                .show();
    }

    private MapView mapView;
    private MapLayerLegendView legendView;
    private LinearLayout viewLayers;
    private SeekBar seekBar;
    private ImageButton btnPlay;
    private TextView tvTime;
    private TextView tvNoData;
    private AVLoadingIndicatorView avLoading;

    private Location2 placeInfo;
    private RadarSource radarSource;
    private MapLayer layer;
    private WeatherLayer weatherLayer;
    private WeatherMapType mapType;
    /**
     * Null while a layer is loading or when it has no frames; showFrame and setPlaying do nothing
     * then.
     */
    private TileTimeline timeline;
    private GoogleMap googleMap;
    /**
     * At most one overlay is kept: each new frame removes the previous one before adding its own.
     */
    private TileOverlay tileOverlay;
    private boolean playing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (playing && timeline != null) {
                // Wraps around. With max 9 (10 frames), progress 9 becomes (9 + 1) % 10 = 0.
                // setProgress fires onProgressChanged, which draws the frame.
                seekBar.setProgress((seekBar.getProgress() + 1) % (seekBar.getMax() + 1));
                // Reposts itself only while playing; setPlaying also removes any pending post, so
                // a stop takes effect at once.
                handler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.map_activity;
    }

    @Override
    protected void initViews() {
        mapView = findViewById(R.id.mapView);
        legendView = findViewById(R.id.legendView);
        viewLayers = findViewById(R.id.viewLayers);
        seekBar = findViewById(R.id.seekBar);
        btnPlay = findViewById(R.id.btnPlay);
        tvTime = findViewById(R.id.tvTime);
        tvNoData = findViewById(R.id.tvNoData);
        avLoading = findViewById(R.id.avLoading);

        // Without a place extra the current place is used. It can still be null, which leaves the
        // title, the camera and the time zone unset.
        placeInfo = getIntent().getParcelableExtra("extra_placeinfo");
        if (placeInfo == null) {
            placeInfo = PlaceManager.getInstance().getCurrentPlace();
        }
        radarSource = AppSettings.getInstance().getRadarSource();
        if (getIntent().getBooleanExtra("extra_try_it", false)) {
            // The free try is one look at the TWC radar, offered once: the source stays as it was.
            PreferenceStore.getInstance().putBoolean("isNewUserForNewRadar", false);
            radarSource = RadarSource.TWC_RADAR;
        } else if (radarSource == RadarSource.TWC_RADAR && !PremiumManager.getInstance().isPremium()) {
            // Outside the try the TWC radar is premium, as the premium data sources are.
            PremiumActivity.start(this);
            // finish does not stop initViews; the rest of the setup below still runs before the
            // screen closes.
            finish();
        }
        if (placeInfo != null) {
            mToolbar.setTitle(placeInfo.getCityName());
        }
        mToolbar.inflateMenu(R.menu.map);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_layers) {
                    startActivity(new Intent(MapActivity.this, MapLayerOrderActivity.class));
                    return true;
                }
                return false;
            }
        });

        // MapView needs onCreate before getMapAsync. Passing null gives it no saved state, so the
        // camera is set fresh in onMapReady.
        mapView.onCreate(null);
        mapView.getMapAsync(this);
    }

    @Override
    protected void setupListeners() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A play request while no timeline is loaded is turned into a stop by setPlaying.
                setPlaying(!playing);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Called for user drags and for setProgress calls alike, so playback and
                // setTimeline both draw through here.
                showFrame(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Dragging stops playback so the timer does not move the thumb during the drag.
                setPlaying(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The layer bar follows the order and visibility set in MapLayerOrderActivity.
        setupLayerBar();
    }

    @Override
    protected void onPause() {
        // Stops the frame timer so no Handler posts run while the screen is hidden.
        setPlaying(false);
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Centres the map on the place at zoom 6; without coordinates the map keeps its default
        // camera.
        if (placeInfo != null && placeInfo.hasCoordinates()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(placeInfo.getLatitude(), placeInfo.getLongitude()), 6f));
        }
        // A timeline may have loaded before the map was ready; now that tiles can be added, its
        // current frame is drawn.
        showFrame(seekBar.getProgress());
    }

    private void setupLayerBar() {
        // Cleared first because this runs on every resume, so buttons never pile up.
        viewLayers.removeAllViews();
        List<MapLayer> layers = new ArrayList<>();
        for (MapLayer item : MapLayerOrderActivity.getActiveLayers()) {
            // Only layers with a tile source get a button.
            if (getMapType(item) != null) {
                layers.add(item);
            }
        }
        for (final MapLayer item : layers) {
            TextView button = (TextView) getLayoutInflater().inflate(R.layout.map_layer_item, viewLayers, false);
            button.setText(MapLayerOrderActivity.getLayerTitle(item));
            button.setTag(item);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLayer(item);
                }
            });
            viewLayers.addView(button);
        }
        if (layers.isEmpty()) {
            return;
        }
        // Keeps the previous layer if it still has a button, or else takes the first. On the first
        // resume layer is null, so the first is chosen.
        selectLayer(layers.contains(layer) ? layer : layers.get(0));
    }

    private void selectLayer(MapLayer selected) {
        // Matches buttons by tag identity, which works because MapLayer is an enum.
        for (int i = 0; i < viewLayers.getChildCount(); i++) {
            View child = viewLayers.getChildAt(i);
            child.setSelected(child.getTag() == selected);
        }
        // A tap on the layer already loaded only updates the highlight. A layer still loading, or
        // one that found no frames, is loaded again.
        if (selected == layer && timeline != null) {
            return;
        }
        setPlaying(false);
        layer = selected;
        mapType = getMapType(selected);
        weatherLayer = getWeatherLayer(selected, radarSource);
        legendView.setLayer(selected, false);
        // The timeline and overlay are cleared first so that frames of the previous layer are not
        // drawn while the new one loads.
        timeline = null;
        removeTiles();
        tvNoData.setVisibility(View.GONE);
        avLoading.setVisibility(View.VISIBLE);
        // Captured so that a late result for a layer the user has since left is dropped.
        final MapLayer requested = selected;
        weatherLayer.load(new WeatherLayer.LoadListener() {
            @Override
            public void onLoaded(TileTimeline loaded) {
                // The same check stops UI updates once the screen is closing.
                if (isFinishing() || requested != layer) {
                    return;
                }
                avLoading.setVisibility(View.GONE);
                setTimeline(loaded);
            }
        }, mapType);
    }

    private void setTimeline(TileTimeline loaded) {
        timeline = loaded;
        // With no timeline or no times, timeline is nulled first, so the progress change that
        // setMax(0) may cause draws nothing; the no-data text then shows.
        if (loaded == null || loaded.getTimes().isEmpty()) {
            timeline = null;
            tvNoData.setVisibility(View.VISIBLE);
            tvTime.setText("");
            seekBar.setMax(0);
            return;
        }
        // WMS radar adds the latest image after its past frames, so there is one frame more.
        int frames = Math.max(loaded.getTimes().size(), loaded.getPastCount() + 1);
        // Example: 10 times with pastCount 10 give 11 frames (max 10); 12 times with pastCount 8
        // give 12 frames (max 11).
        seekBar.setMax(frames - 1);
        // Start at the latest past frame, or at the first forecast frame when there is no past.
        int start = Math.min(frames - 1, Math.max(0, loaded.getPastCount() - 1));
        // Example: pastCount 8 with 12 frames starts at 7, and pastCount 0 starts at 0. showFrame
        // is also called directly, because setProgress reports no change when the progress already
        // equals start.
        seekBar.setProgress(start);
        showFrame(start);
    }

    private void showFrame(int index) {
        if (timeline == null) {
            return;
        }
        List<Long> times = timeline.getTimes();
        // An index past the list, such as the extra WMS frame, shows the current time.
        long time = index < times.size() ? times.get(index) : System.currentTimeMillis() / 1000;
        // Layers give frame times in seconds, except AirQualityLayer's single frame in ms.
        long millis = time < 100000000000L ? time * 1000 : time;
        String zone = placeInfo != null ? placeInfo.resolveTimeZone() : null;
        tvTime.setText(TimeFormat.formatDayOfWeek(millis, zone, LocaleManager.getInstance().getLocale())
                + " " + TimeFormat.formatHourMinuteAmPm(millis, zone, LocaleManager.getInstance().getLocale()));
        if (googleMap != null) {
            // Each frame builds a fresh overlay, and the old one is removed first so only one
            // frame's tiles are on the map.
            removeTiles();
            tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(createTileProvider(index)));
        }
    }

    private void removeTiles() {
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
    }

    private UrlTileProvider createTileProvider(int index) {
        // Each source class builds its own provider. A layer that is none of the four listed is
        // cast to TwcLayer, which matches every other return of getWeatherLayer.
        if (weatherLayer instanceof RainViewerLayer) {
            return ((RainViewerLayer) weatherLayer).createTileProvider(timeline, mapType, index);
        } else if (weatherLayer instanceof NwsRadarLayer) {
            return ((NwsRadarLayer) weatherLayer).createTileProvider(timeline, mapType, index);
        } else if (weatherLayer instanceof EcRadarLayer) {
            return ((EcRadarLayer) weatherLayer).createTileProvider(timeline, mapType, index);
        } else if (weatherLayer instanceof AirQualityLayer) {
            return ((AirQualityLayer) weatherLayer).createTileProvider(timeline, mapType, index);
        }
        return ((TwcLayer) weatherLayer).createTileProvider(timeline, mapType, index);
    }

    private void setPlaying(boolean play) {
        // Playing needs a loaded timeline, so a play request before loading leaves the button
        // showing play.
        playing = play && timeline != null;
        btnPlay.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        // Any pending step is removed first, so repeated calls never run two timers.
        handler.removeCallbacks(nextFrame);
        if (playing) {
            handler.postDelayed(nextFrame, FRAME_DELAY);
        }
    }

    /** The tile product of a layer, or null when no tile source serves it. */
    private static WeatherMapType getMapType(MapLayer item) {
        // PRESSURE and any layer not listed return null, so they get no button in the layer bar.
        switch (item) {
            case REFLECTIVITY:
            case PRECIPITATION:
                return WeatherMapType.RADAR;
            case TEMPERATURE:
                return WeatherMapType.TEMPERATURE;
            case WIND:
                return WeatherMapType.WIND;
            case CLOUDS:
                return WeatherMapType.CLOUDS;
            case HUMIDITY:
                return WeatherMapType.DEW_POINT;
            case UV_INDEX:
                return WeatherMapType.UV_INDEX;
            case AIR_QUALITY:
                return WeatherMapType.AIR_QUALITY;
            case PRESSURE:
            default:
                return null;
        }
    }

    /** Radar comes from the chosen radar source; the forecast layers from the TWC tile server. */
    public static WeatherLayer getWeatherLayer(MapLayer item, RadarSource radarSource) {
        // Air quality ignores the radar source. Every other layer except REFLECTIVITY uses
        // TwcLayer, including PRECIPITATION, even though it shares the RADAR map type.
        if (item == MapLayer.AIR_QUALITY) {
            return AirQualityLayer.getInstance();
        }
        if (item != MapLayer.REFLECTIVITY) {
            return TwcLayer.getInstance();
        }
        // Example: REFLECTIVITY with NWS_RADAR gives NwsRadarLayer; a source not listed falls back
        // to TwcLayer.
        switch (radarSource) {
            case RAIN_VIEWER:
                return RainViewerLayer.getInstance();
            case NWS_RADAR:
                return NwsRadarLayer.getInstance();
            case WEATHER_CA_RADAR:
                return EcRadarLayer.getInstance();
            case TWC_RADAR:
            default:
                return TwcLayer.getInstance();
        }
    }
}
