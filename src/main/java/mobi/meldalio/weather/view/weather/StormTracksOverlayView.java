/*
 * Draws storm tracks onto a map as map objects rather than by painting this view. setStormTracks
 * sorts each track's points into history, current and forecast groups and downsamples its shape
 * rings into TrackGroup entries, then clearOverlays and rebuildOverlays replace every polygon,
 * polyline and marker on the attached map. rebuildOverlays splits each track line where it crosses
 * the antimeridian, smooths it with Catmull-Rom curves and draws it in runs of equal colour and
 * history flag, recording the drawn coordinates per track. handleMapClick measures taps against
 * those recorded lines and points and passes the nearest track to showTrackDialog. Overlays are
 * only built once setGoogleMap has supplied a map.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.meldalio.weather.R;

import unnamed.AlertDialog;
import unnamed.AlertDialogBuilder;
import unnamed.BitmapDescriptor;
import unnamed.BitmapDescriptors;
import unnamed.Cap;
import unnamed.ColorUtils;
import unnamed.MapDelegate;
import unnamed.MapException;
import unnamed.MapHandle;
import unnamed.Marker;
import unnamed.MarkerOptions;
import unnamed.ParcelUtils;
import unnamed.Polygon;
import unnamed.PolygonDelegate;
import unnamed.PolygonDelegateProxy;
import unnamed.PolygonOptions;
import unnamed.Polyline;
import unnamed.PolylineDelegate;
import unnamed.PolylineDelegateProxy;
import unnamed.PolylineOptions;
import unnamed.Projection;
import unnamed.StormTrack;
import unnamed.StormTrackClickListener;
import unnamed.StormTracksResponse;
import unnamed.ThemeMode;
import unnamed.ThemeSettings;
import unnamed.TrackClickHandler;
import unnamed.TrackColors;
import unnamed.TrackGroup;
import unnamed.TrackInfoContent;
import unnamed.TrackPoint;
import unnamed.TrackState;

public class StormTracksOverlayView extends View {

    /**
     * The last response passed to setStormTracks; it is compared by reference to skip rebuilding
     * when the same object arrives again.
     */
    public StormTracksResponse stormTracksData;
    /**
     * Starts as an empty list so iteration works before any response arrives; replaced by a copy
     * of the response's tracks.
     */
    public List<StormTrack> stormTrackList = Collections.emptyList();

    /**
     * Translucent colours for the track shape polygons, with alpha 100 and 135 out of 255.
     */
    public static final int fillColor = Color.argb(100, 176, 190, 205);
    public static final int strokeColor = Color.argb(135, 218, 230, 242);

    /**
     * One entry per track of the current response, rebuilt by setStormTracks; rebuildOverlays and
     * handleMapClick both read it, and an empty list makes both return early.
     */
    public final ArrayList<TrackGroup> trackOverlays = new ArrayList<>();

    public final ArrayList<Polygon> polygons = new ArrayList<>();
    public final ArrayList<Polyline> polylines = new ArrayList<>();
    /**
     * Per track, a copy of the coordinates of each drawn polyline run; handleMapClick hit-tests
     * against these instead of querying the map objects.
     */
    public final HashMap<StormTrack, List<List<LatLng>>> trackPolylineMap = new HashMap<>();
    public final ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Both marker maps are filled only for markers the map actually returned, and are cleared
     * together with the markers list.
     */
    public final HashMap<Marker, StormTrack> markerTrackMap = new HashMap<>();
    public final HashMap<Marker, TrackPoint> markerPointMap = new HashMap<>();
    /**
     * Keyed by "color:radius:isCurrent" so each distinct dot style is rendered to a bitmap only
     * once.
     */
    public final HashMap<String, BitmapDescriptor> iconCache = new HashMap<>();

    public MapHandle googleMap;
    public StormTrackClickListener clickListener;
    /**
     * Number of interpolated points produced between each pair of track points; a point at index k
     * of a segment lands at index k * 24 of the smoothed line.
     */
    private static final int CURVE_SUBDIVISIONS_PER_SEGMENT = 24;

    public StormTracksOverlayView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // The view is not clickable and stays invisible until setStormTracks finds at least one
        // track.
        setClickable(false);
        setVisibility(INVISIBLE);
    }

    /**
     * Creates all shape polygons first, then for each group its polylines and dots. It adds to the
     * object lists without removing anything, so callers run clearOverlays first to avoid
     * duplicates.
     */
    public final void rebuildOverlays() {
        if (googleMap == null || trackOverlays.isEmpty()) return;

        float density = getResources().getDisplayMetrics().density;

        for (TrackGroup group : trackOverlays)
            for (ArrayList<LatLng> ring : group.shapes) {
                // Rings with fewer than three coordinates cannot form an area and are skipped.
                if (ring.size() < 3) continue;

                PolygonOptions polyOpts = new PolygonOptions();
                for (LatLng coord : ring) {
                    polyOpts.q.add(coord);
                }
                polyOpts.u = fillColor;
                polyOpts.t = strokeColor;
                // Width is given in dp and scaled by the display density, so 1.5 becomes 3 px at
                // density 2.
                polyOpts.s = 1.5f * density;
                polyOpts.v = 30.0f;
                polyOpts.y = false;

                Polygon poly;
                try {
                    MapDelegate delegate = googleMap.delegate;
                    Parcel data = delegate.obtainParcel();
                    ParcelUtils.writeParcelable(data, polyOpts);
                    // The options are written into a parcel and sent to the map delegate; the
                    // returned binder is wrapped as a polygon delegate, using the in-process
                    // implementation when queryLocalInterface finds one and a proxy otherwise.
                    Parcel reply = delegate.transactForReply(data, 10);
                    IBinder binder = reply.readStrongBinder();
                    PolygonDelegate polygonDelegate;
                    // A null binder still produces a Polygon, holding a null delegate.
                    if (binder == null) {
                        polygonDelegate = null;
                    } else {
                        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolygonDelegate");
                        polygonDelegate = local instanceof PolygonDelegate ? (PolygonDelegate) local
                                : new PolygonDelegateProxy(binder,
                                "com.google.android.gms.maps.model.internal.IPolygonDelegate", 4);
                    }
                    // The reply parcel is recycled only after its binder has been read.
                    reply.recycle();
                    poly = new Polygon(polygonDelegate);
                } catch (RemoteException e) {
                    // RemoteException from the map is rethrown unchecked, so a failed call stops
                    // the whole rebuild.
                    throw new MapException(8, e);
                }
                polygons.add(poly);
            }

        for (TrackGroup group : trackOverlays) {

            final StormTrack st = group.track;
            List<TrackPoint> allPoints = group.trackPoints;

            // Split the track where it crosses the 180/-180 meridian
            List<List<TrackPoint>> segments = new ArrayList<>();
            // A jump of more than 180 degrees in longitude between neighbours, such as 179 to -179
            // (a difference of 358), starts a new segment. Any segment left with fewer than two
            // points is dropped, because a line needs two ends.
            List<TrackPoint> currentSegment = new ArrayList<>();
            TrackPoint prevPt = null;
            for (TrackPoint tp : allPoints) {
                if (prevPt != null) {
                    double lonDiff = Math.abs(tp.longitude - prevPt.longitude);
                    if (lonDiff > 180.0) {
                        if (currentSegment.size() >= 2) segments.add(currentSegment);
                        currentSegment = new ArrayList<>();
                    }
                }
                currentSegment.add(tp);
                prevPt = tp;
            }
            if (currentSegment.size() >= 2) segments.add(currentSegment);

            for (List<TrackPoint> seg : segments) {
                if (seg.size() < 2) continue;

                List<LatLng> segRaw = new ArrayList<>();
                for (TrackPoint tp : seg) {
                    segRaw.add(new LatLng(tp.latitude, tp.longitude));
                }

                List<LatLng> segLine = segRaw;
                // Two-point segments are drawn straight; three or more are smoothed.
                if (segRaw.size() >= 3) {
                    // Catmull-Rom smoothing between consecutive points
                    int subdivisions = CURVE_SUBDIVISIONS_PER_SEGMENT;
                    // For five raw points this gives 1 + 4 * 24 = 97 points: the first raw point,
                    // then 24 interpolated points per gap.
                    int targetSize = 1 + ((segRaw.size() - 1) * subdivisions);
                    List<LatLng> smoothed = new ArrayList<>(targetSize);
                    smoothed.add(segRaw.get(0));

                    for (int index = 0; index < segRaw.size() - 1; index++) {
                        // At the ends the missing neighbour is replaced by the nearest real point,
                        // which keeps the curve from overshooting past the first and last points.
                        LatLng p0 = index > 0 ? segRaw.get(index - 1) : segRaw.get(index);
                        LatLng p1 = segRaw.get(index);
                        LatLng p2 = segRaw.get(index + 1);
                        LatLng p3 = index + 2 < segRaw.size() ? segRaw.get(index + 2) : p2;

                        for (int step = 1; step <= subdivisions; step++) {
                            // t runs from 1/24 to exactly 1, so the last point of each gap equals
                            // p2 and raw points reappear at every multiple of 24.
                            double t = step / (double) subdivisions;
                            double t2 = t * t;
                            double t3 = t2 * t;

                            // Uniform Catmull-Rom: 0.5 * (2p1 + (p2 - p0)t + (2p0 - 5p1 + 4p2 -
                            // p3)t² + (-p0 + 3p1 - 3p2 + p3)t³), applied separately to latitude
                            // and longitude. At t = 1 this gives p2.
                            double lat = (
                                    ((3.0 * p1.latitude) - p0.latitude - (3.0 * p2.latitude) + p3.latitude) * t3
                                            + ((((4.0 * p2.latitude) + ((2.0 * p0.latitude) - (5.0 * p1.latitude))) - p3.latitude) * t2
                                            + (((-p0.latitude + p2.latitude) * t) + (2.0 * p1.latitude)))
                            ) * 0.5;
                            double lng = (
                                    ((3.0 * p1.longitude) - p0.longitude - (3.0 * p2.longitude) + p3.longitude) * t3
                                            + ((((4.0 * p2.longitude) + ((2.0 * p0.longitude) - (5.0 * p1.longitude))) - p3.longitude) * t2
                                            + (((-p0.longitude + p2.longitude) * t) + (2.0 * p1.longitude)))
                            ) * 0.5;
                            smoothed.add(new LatLng(lat, lng));
                        }
                    }

                    segLine = smoothed;
                }

                // Multiplier from a raw point index to its index in segLine: 24 when smoothed, 1
                // when segLine is the raw list.
                int segmentsToDraw = seg.size() < 3 ? 1 : CURVE_SUBDIVISIONS_PER_SEGMENT;

                // Draw in runs of points sharing the same history flag and color
                for (int sUnit = 0; sUnit < seg.size() - 1; ) {
                    TrackPoint pt = seg.get(sUnit);
                    boolean isPast = "history".equals(pt.type);
                    // History runs are drawn thinner and with a lower zIdx (32) than other runs
                    // (33).
                    float sW = isPast ? 2.5f : 2.75f;
                    float zIdx = isPast ? 32f : 33f;

                    int tc = TrackColors.colorOf(seg.get(sUnit));
                    int endUnit = sUnit + 1;
                    // The last point never starts a run, so its own type and colour are not
                    // checked. For types history, history, current, forecast with one colour, the
                    // first run spans points 0 to 2 and the second spans points 2 to 3.
                    while (endUnit < seg.size() - 1) {
                        TrackPoint nxt = seg.get(endUnit);
                        if ("history".equals(nxt.type) != isPast) break;
                        if (TrackColors.colorOf(nxt) != tc) break;
                        endUnit++;
                    }

                    // With four smoothed points and a run from 0 to 2, this takes segLine indices
                    // 0 to 48, which is 49 points.
                    int sStartIdx = sUnit * segmentsToDraw;
                    int sEndIdx = endUnit * segmentsToDraw;
                    List<LatLng> subLine = segLine.subList(sStartIdx, sEndIdx + 1);

                    // subList is a view into segLine, so a separate copy is stored for
                    // hit-testing.
                    List<LatLng> lineCopy = new ArrayList<>(subLine);
                    List<List<LatLng>> trackPolylineBucket = trackPolylineMap.get(st);
                    if (trackPolylineBucket == null) {
                        trackPolylineBucket = new ArrayList<>();
                        trackPolylineMap.put(st, trackPolylineBucket);
                    }
                    trackPolylineBucket.add(lineCopy);

                    PolylineOptions polyOpts = new PolylineOptions();
                    for (LatLng coord : subLine) {
                        polyOpts.q.add(coord);
                    }
                    polyOpts.s = tc;
                    polyOpts.r = sW * density;
                    polyOpts.t = zIdx;
                    // Both Caps are created with the same argument, so the two ends of each run
                    // are styled alike.
                    polyOpts.x = new Cap(1);
                    polyOpts.y = new Cap(1);
                    polyOpts.z = 2;
                    polyOpts.w = false;

                    Polyline polyline;
                    try {
                        MapDelegate delegate = googleMap.delegate;
                        Parcel data = delegate.obtainParcel();
                        ParcelUtils.writeParcelable(data, polyOpts);
                        // Same transaction pattern as the polygons above, with a polyline delegate
                        // wrapping the reply binder.
                        Parcel reply = delegate.transactForReply(data, 9);
                        IBinder binder = reply.readStrongBinder();
                        PolylineDelegate polylineDelegate;
                        if (binder == null) {
                            polylineDelegate = null;
                        } else {
                            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                            polylineDelegate = local instanceof PolylineDelegate ? (PolylineDelegate) local
                                    : new PolylineDelegateProxy(binder,
                                    "com.google.android.gms.maps.model.internal.IPolylineDelegate", 4);
                        }
                        reply.recycle();
                        polyline = new Polyline(polylineDelegate);
                    } catch (RemoteException e) {
                        throw new MapException(8, e);
                    }
                    polylines.add(polyline);
                    // Advancing to endUnit rather than endUnit + 1 makes the next run start at
                    // this run's last point.
                    sUnit = endUnit;
                }
            }

            // History dots (small, in track color)
            for (TrackPoint pt : group.history) {
                // History and forecast dots get zIndex 34; the current-position dot gets 35 and a
                // larger icon, so it is drawn above them.
                addMarker(st, pt, getPointIcon(pt, false), 34f);
            }
            if (group.current != null) {
                addMarker(st, group.current, getPointIcon(group.current, true), 35f);
            }

            // Forecast dots
            for (TrackPoint pt : group.forecast) {
                addMarker(st, pt, getPointIcon(pt, false), 34f);
            }
        }
    }

    /**
     * Adds one dot at the point's position. The marker is recorded for removal and lookup only
     * when the map returns one.
     */
    public final void addMarker(StormTrack st, TrackPoint pt,
                                BitmapDescriptor icon, float zIndex) {
        MarkerOptions options = new MarkerOptions();
        options.q = new LatLng(pt.latitude, pt.longitude);
        options.t = icon;
        options.u = 0.5f;
        options.v = 0.5f;
        options.D = zIndex;
        options.y = true;
        Marker marker = googleMap.addMarker(options);
        if (marker != null) {
            markers.add(marker);
            markerTrackMap.put(marker, st);
            markerPointMap.put(marker, pt);
        }
    }

    /**
     * Returns false when nothing is hit or the map, tap or tracks are missing; otherwise it
     * returns the result of showTrackDialog for the closest track.
     */
    public final boolean handleMapClick(LatLng point) {
        if (googleMap == null || point == null || trackOverlays.isEmpty()) return showTrackDialog(null, null);

        Projection proj = googleMap.getProjection();
        Point tapPoint = proj.z(point);
        float density = getResources().getDisplayMetrics().density;
        // Taps count only within 28 dp of a line or point, which is 56 px at density 2.
        float clickThreshold = density * 28f;
        float bestDistance = clickThreshold;
        StormTrack bestTrack = null;

        for (TrackGroup group : trackOverlays) {
            // Each group starts at the threshold, so a group whose line and points are all farther
            // away can never win.
            float distance = clickThreshold;
            List<List<LatLng>> lines = trackPolylineMap.get(group.track);
            if (lines != null) {
                for (List<LatLng> line : lines) {
                    Point prev = null;
                    for (LatLng lngPoint : line) {
                        Point point2 = proj.z(lngPoint);
                        if (prev != null) {
                            // Segments spanning more than 65% of the view width on screen are
                            // ignored; on a 1080 px wide view that limit is 702 px.
                            if (Math.abs(point2.x - prev.x) <= getWidth() * 0.65f) {
                                distance = Math.min(distance, distance(tapPoint.x, tapPoint.y, prev.x, prev.y, point2.x, point2.y));
                            }
                        }
                        prev = point2;
                    }
                }
            }

            // Points are measured too, so a track with a single point and no drawn line can still
            // be tapped.
            for (TrackPoint point3 : group.trackPoints) {
                Point marker = proj.z(new LatLng(point3.latitude, point3.longitude));
                distance = Math.min(distance, distance(tapPoint.x, tapPoint.y, marker.x, marker.y));
            }

            // Strictly less keeps the earlier group when two tracks are equally close.
            if (distance < bestDistance) {
                bestDistance = distance;
                bestTrack = group.track;
            }
        }

        return showTrackDialog(bestTrack, null);
    }

    /**
     * Dots are white-outlined filled circles: radius 6 dp for the current position, 2.75 dp for
     * history and 3.5 dp for any other type.
     */
    public final BitmapDescriptor getPointIcon(TrackPoint point, boolean isCurrent) {
        int color = TrackColors.colorOf(point);
        float radius = isCurrent ? 6f : ("history".equals(point.type) ? 2.75f : 3.5f);
        String key = color + ":" + radius + ":" + isCurrent;

        BitmapDescriptor cached = iconCache.get(key);
        if (cached != null) return cached;

        float density = getResources().getDisplayMetrics().density;
        float radiusPx = radius * density;
        float strokePx = 2f * density;
        // The bitmap leaves a full stroke width on each side; with radius 3.5 dp at density 2 this
        // is ceil((7 + 4) * 2) = 22 px.
        int size = (int) Math.ceil((radiusPx + strokePx) * 2f);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(color);

        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(strokePx);
        stroke.setColor(0xFFFFFFFF);

        float center = size / 2f;
        // The fill is drawn over the stroke, so only the outer half of the white stroke shows as a
        // ring.
        canvas.drawCircle(center, center, radiusPx, stroke);
        canvas.drawCircle(center, center, radiusPx, fill);

        BitmapDescriptor descriptor = BitmapDescriptors.fromBitmap(bitmap);
        iconCache.put(key, descriptor);
        return descriptor;

    }

    /**
     * Removes every polygon, polyline and marker this view added and empties all bookkeeping,
     * leaving trackOverlays and iconCache as they are, so rebuildOverlays can recreate the objects
     * from the same groups.
     */
    public final void clearOverlays() {
        for (Polygon p : polygons) {
            try {
                // The stored delegate is read through its proxy type and sent transaction 1 with
                // an empty parcel.
                MapDelegate delegate = (PolygonDelegateProxy) p.a;
                delegate.transact(delegate.obtainParcel(), 1);
            } catch (RemoteException e) {
                throw new MapException(8, e);
            }
        }
        for (Polyline p : polylines) {
            try {
                MapDelegate delegate = (PolylineDelegateProxy) p.a;
                delegate.transact(delegate.obtainParcel(), 1);
            } catch (RemoteException e) {
                throw new MapException(8, e);
            }
        }
        // The object lists are cleared only after every object has been processed; a
        // RemoteException leaves the lists partly processed but not cleared.
        for (Marker m : markers) m.a();
        polygons.clear();
        polylines.clear();
        trackPolylineMap.clear();
        markers.clear();
        markerTrackMap.clear();
        markerPointMap.clear();
    }

    /**
     * Straight-line distance between two screen points.
     */
    public static float distance(float startX, float startY, float endX, float endY) {
        float deltaX = startX - endX;
        float deltaY = startY - endY;
        return (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    }

    /**
     * Distance from a point to the nearest point of a segment. For segment (0,0) to (10,0), tap
     * (5,3) projects to fraction 0.5 and gives 3; tap (15,4) projects to 1.5, is clamped to 1 and
     * gives sqrt(41), about 6.4.
     */
    private static float distance(float pointX, float pointY, float segmentStartX, float segmentStartY, float segmentEndX, float segmentEndY) {
        float deltaX = segmentEndX - segmentStartX;
        float deltaY = segmentEndY - segmentStartY;
        // A zero-length segment would divide by zero below, so it is measured as a single point.
        if (deltaX == 0f && deltaY == 0f) return distance(pointX, pointY, segmentStartX, segmentStartY);

        float fraction = ((pointX - segmentStartX) * deltaX) + ((pointY - segmentStartY) * deltaY);
        fraction /= (deltaX * deltaX) + (deltaY * deltaY);
        fraction = Math.max(0f, Math.min(1f, fraction));
        return distance(
                pointX,
                pointY,
                segmentStartX + fraction * deltaX,
                segmentStartY + fraction * deltaY
        );
    }

    /**
     * Returns true for any non-null track, even when no dialog is shown because no listener is set
     * or the state is inactive or finishing.
     */
    public final boolean showTrackDialog(final StormTrack track, final TrackPoint currentPoint) {
        if (track == null) return false;

        if (clickListener != null) {
            // The listener is read as a TrackClickHandler to reach its state and context.
            TrackClickHandler handler = (TrackClickHandler) clickListener;
            TrackState state = (TrackState) handler.state;
            Context context = (Context) handler.context;
            if (state.active && !state.finishing) {
                AlertDialog dialog = state.dialog;
                if (dialog != null) {
                    // Any dialog already open is dismissed first, so only one track dialog is on
                    // screen at a time.
                    dialog.dismiss();
                }
                // Dialog colours follow the app theme setting, using the dark dialog colour only
                // in DARK mode.
                boolean isDark = ThemeSettings.instance.getThemeMode() == ThemeMode.DARK;
                AlertDialogBuilder builder = new AlertDialogBuilder(context);
                builder.customView(new TrackInfoContent(context, track, isDark, currentPoint), false);
                builder.backgroundColor = context.getColor(isDark ? R.color.colorDialog : R.color.colorDialogLight);
                builder.positiveText(android.R.string.ok);
                int accentColor = context.getColor(R.color.colorAccent);
                builder.positiveColor = ColorUtils.stateListOf(builder.context, accentColor);
                builder.positiveColorSet = true;
                builder.textColor = ColorUtils.resolveColor(context, R.attr.textColorPrimary, 0);
                builder.textColorSet = true;
                // The new dialog is stored in the shared state so the next tap can dismiss it.
                state.dialog = builder.show();
            }
        }
        return true;
    }

    // ════════════════════════════════════════
    // Public API
    // ════════════════════════════════════════

    public void setGoogleMap(MapHandle map) {
        // Passing the same map again is a no-op. Otherwise the overlays are cleared before the map
        // is replaced, and a null map leaves nothing drawn.
        if (googleMap == map) return;
        clearOverlays();
        googleMap = map;
        rebuildOverlays();
    }

    public void setOnStormTrackClickListener(StormTrackClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Rebuilds groups, map objects and visibility from a new response; the same response object
     * only refreshes visibility.
     */
    public void setStormTracks(StormTracksResponse response) {
        StormTracksResponse oldResponse = stormTracksData;

        if (response == oldResponse) {
            setVisibility(trackOverlays.isEmpty() ? INVISIBLE : VISIBLE);
            return;
        }

        this.stormTracksData = response;
        // Any status other than "ok", or a null response, is treated as no tracks at all.
        List<StormTrack> tracks = response != null && "ok".equals(response.status) ? response.tracks : null;
        this.stormTrackList = tracks == null ? Collections.<StormTrack>emptyList() : new ArrayList<>(tracks);
        this.trackOverlays.clear();

        for (StormTrack st : stormTrackList) {
            ArrayList<TrackPoint> historyPts = new ArrayList<>();
            ArrayList<TrackPoint> forecastPts = new ArrayList<>();
            TrackPoint currentPt = null;

            for (TrackPoint tp : st.points) {
                if ("history".equals(tp.type)) {
                    historyPts.add(tp);
                } else if ("current".equals(tp.type) && currentPt == null) {
                    currentPt = tp;
                } else {
                    forecastPts.add(tp);
                }
            }

            // Only the last 10 history points are kept; 14 history points keep indices 4 to 13.
            ArrayList<TrackPoint> groupedHistory = historyPts.size() <= 10
                    ? new ArrayList<>(historyPts)
                    : new ArrayList<>(historyPts.subList(historyPts.size() - 10, historyPts.size()));
            ArrayList<TrackPoint> visibleForecast = new ArrayList<>(forecastPts);
            List<TrackPoint> linePoints = new ArrayList<>(groupedHistory);
            List<TrackPoint> visibleTrackPoints = new ArrayList<>();
            ArrayList<TrackPoint> nearbyPoints = new ArrayList<>(groupedHistory);

            // The current point, when present, is placed after the history and before the forecast
            // in the lists passed to the group.
            if (currentPt != null) {
                linePoints.add(currentPt);
                visibleTrackPoints.add(currentPt);
                nearbyPoints.add(currentPt);
            }
            visibleTrackPoints.addAll(visibleForecast);
            nearbyPoints.addAll(visibleForecast);

            ArrayList<ArrayList<LatLng>> polys = new ArrayList<>();
            for (int ng = 0; ng < st.shapes.size(); ng++) {
                ArrayList<double[]> ring = st.shapes.get(ng);
                // Null rings and rings with fewer than three coordinates are skipped.
                if (ring == null || ring.size() < 3) continue;

                int endIndex = ring.size() - 1;
                double[] first = ring.get(0);
                double[] last = ring.get(endIndex);
                // A ring counts as closed when its first and last coordinates are identical,
                // compared with Double.compare.
                boolean closed = first != null && last != null
                        && first.length >= 2 && last.length >= 2
                        && Double.compare(first[0], last[0]) == 0
                        && Double.compare(first[1], last[1]) == 0;

                // Rings over 4096 points are downsampled; a closing point equal to the first is skipped
                int sourcePointCount = closed ? endIndex : ring.size();
                int maxPoints = Math.max(3, 4096 - (closed ? 1 : 0));
                int step;
                if (ring.size() <= 4096) {
                    step = 1;
                } else {
                    // A closed ring of 10000 coordinates has 9999 source points and a limit of
                    // 4095, so step = ceil(9999 / 4095) = 3, keeping indices 0, 3 to 9996.
                    step = (int) Math.ceil(sourcePointCount / (float) maxPoints);
                }

                ArrayList<LatLng> pts = new ArrayList<>(Math.min(ring.size(), 4096));
                for (int i = 0; i < sourcePointCount; i += step) {
                    double[] c = ring.get(i);
                    if (c != null && c.length >= 2) {
                        // Coordinates are stored as longitude then latitude, so the order is
                        // swapped for LatLng.
                        pts.add(new LatLng(c[1], c[0]));
                    }
                }

                // The last source point is appended when the stride skipped it; in the example
                // above index 9998 is added, giving 3334 points. With step 1 it is already present
                // and is not repeated.
                double[] lastPt = ring.get(sourcePointCount - 1);
                if (!pts.isEmpty()
                        && lastPt != null
                        && (pts.get(pts.size() - 1) == null
                        || lastPt.length < 2
                        || Double.compare(pts.get(pts.size() - 1).longitude, lastPt[0]) != 0
                        || Double.compare(pts.get(pts.size() - 1).latitude, lastPt[1]) != 0)
                        && lastPt.length >= 2) {
                    pts.add(new LatLng(lastPt[1], lastPt[0]));
                }

                polys.add(pts);
            }

            trackOverlays.add(new TrackGroup(
                    st,
                    polys,
                    groupedHistory,
                    visibleForecast,
                    nearbyPoints,
                    currentPt
            ));
        }
        // After the groups are rebuilt, the old map objects are removed and new ones created, and
        // the view is shown only when at least one track exists.
        invalidate();

        clearOverlays();
        rebuildOverlays();
        setVisibility(trackOverlays.isEmpty() ? INVISIBLE : VISIBLE);
    }
}
