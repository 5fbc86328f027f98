/*
 * Draws a translucent OpenGL overlay of raster tiles for the current query over a map, covering
 * the visible region at a zoom clamped to 2–4, and hands the loaded tile set to a TileRenderer.
 * Callers set the query and tile source through updateQuery. loadTiles then either reuses a
 * complete tile set from the static tileSetCache through applyCachedFrame, or counts down an
 * ActiveRequest as tiles arrive from the static tileCache or from fetches on a shared TileClient.
 * A ready set becomes pendingFrame, and restoreLoadedFrame copies it into loadedTiles;
 * scheduleProjection then samples a screen grid of map coordinates and sends it, with a snapshot
 * of the tiles, to a single background executor. The generation and renderEpoch counters are
 * captured by each request and checked in the callbacks, so bumping them makes results from
 * abandoned work return early.
 */
package mobi.meldalio.weather.view.weather;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.TileDistanceComparator;
import unnamed.RenderClearTask;
import unnamed.ProjectionUploadTask;
import unnamed.TileSetCallback;
import unnamed.FrameCompleteTask;
import unnamed.ViewStateTask;
import unnamed.ProjectionTask;
import unnamed.SizedLruCache;
import unnamed.TileFetchCallback;
import unnamed.FrameReadyNotifier;
import unnamed.FrameReadyListener;
import unnamed.PrefetchCallback;
import unnamed.TileSetRequest;
import unnamed.CachedFrame;
import unnamed.DeviceTier;
import unnamed.Cancelable;
import unnamed.ActiveRequest;
import unnamed.TileCoord;
import unnamed.TileRequestEntry;
import unnamed.TileRenderer;
import unnamed.TileData;
import unnamed.TileClientConfig;
import unnamed.TileUrlSource;
import unnamed.MapProjection;
import unnamed.MapsSingleton;
import unnamed.RenderCallback;
import unnamed.TileRequest;
import unnamed.RenderRunnable;
import unnamed.TileClientBuilder;
import unnamed.TileClient;
import unnamed.CachedFrameState;
import unnamed.TileMetrics;
import unnamed.TileFetchTask;
import unnamed.TileFetchDoneTask;
import unnamed.TileRequestBuilder;
import unnamed.MapHandle;

/**
 * Lifecycle, page visibility, obscuring and scrubbing flags decide both whether tiles are fetched
 * and whether renderRunnable stays posted on the main Handler. The static caches and client are
 * shared by every instance, while grids and loaded tiles belong to one view.
 */
public class WindDirectionOverlayView extends GLSurfaceView {

    /**
     * Caps how many visible tiles loadTiles turns into entries for one ActiveRequest.
     * visibleTileCoords already trims its result to the same count of 32.
     */
    private static final int MAX_TILES_PER_REQUEST = 32;

    /**
     * Built lazily by getWindTileClient with double-checked locking. It is volatile so that the
     * unlocked first read sees a fully constructed client.
     */
    public static volatile TileClient sharedTileClient;

    public static final byte[] reservedBytes = new byte[]{84, 87, 85, 86, 84, 50, 0, 0};

    /**
     * Process-wide tile store keyed by tileKey strings, with a 64 MiB starting budget. Every
     * access in this class synchronizes on the cache object itself.
     */
    public static final SizedLruCache tileCache =
            new SizedLruCache(64 * 1024 * 1024, 2);

    /**
     * Maps a tileSetKey to a CachedFrame describing a complete tile set. It holds at most 48
     * entries before any tier cap, and is locked on itself like tileCache.
     */
    public static final LruCache tileSetCache = new LruCache(48);

    /**
     * A single thread, so ProjectionTask jobs run one at a time in submission order.
     */
    public static final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    /**
     * The limits below start at fixed maxima. Each constructor only lowers them with Math.min, so
     * a low-tier instance caps every view created afterwards in the process.
     */
    public static volatile int tileCacheBytes = 64 * 1024 * 1024;

    public static volatile int tileSetCacheSize = 48;

    public static volatile int maxMapCount = 48;

    /**
     * Read by getWindTileClient only when it first builds the shared client, so lowering it later
     * does not change an existing client.
     */
    public static volatile int maxConcurrentRequests = 32;

    public static volatile int maxQueuedRequests = 24;

    /**
     * Per-view projection grids keyed by loadedKey plus "#projection=" and gridLasInvocations. It
     * is read in scheduleProjection and emptied on size change and detach.
     */
    public final LruCache gridCache = new LruCache(48);

    /**
     * Fetches started by loadTiles. They are cancelled as a group by cancelTileTasks, and the list
     * is guarded by its own monitor.
     */
    public final ArrayList<Cancelable> tileTasks = new ArrayList<>();

    /**
     * Fetches started by prefetchTiles. They are cancelled by cancelOverlayTasks, separately from
     * the main tile fetches.
     */
    public final ArrayList<Cancelable> overlayTasks = new ArrayList<>();

    /**
     * The tile set currently handed to rendering, keyed by packTileKey. Whether it is empty gates
     * rendering, visibility and projection throughout the class.
     */
    public final ConcurrentHashMap<Long, TileData> loadedTiles = new ConcurrentHashMap<>();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final TileRenderer renderer;

    /**
     * Posted to mainHandler by scheduleRender and removed by cancelRender and
     * onDetachedFromWindow.
     */
    public final RenderRunnable renderRunnable = new RenderRunnable(8, this);

    /**
     * Incremented on each real size change. Because the value is part of the gridCache key, grids
     * built for an older size miss after a resize.
     */
    public int gridLasInvocations;

    /**
     * Map coordinates of an 80-row by 48-column screen grid, stored row-major. They are valid only
     * while gridWidth and gridHeight match the view size.
     */
    public LatLng[] gridLatLngs;

    /**
     * Query and tile-set key describing what loadedTiles currently holds.
     */
    public String loadedKey, loadedQuery;

    public MapHandle googleMap;

    /**
     * pendingQuery drives tile keys and fetching, and currentQuery must be non-null for
     * showIfReady to reveal the view. scrubQuery holds the latest query deferred while scrubbing.
     */
    public String currentQuery, pendingQuery, scrubQuery;

    /**
     * A tile set assembled from the caches by applyCachedFrame. It waits here until
     * restoreLoadedFrame promotes it for a matching query.
     */
    public CachedFrameState pendingFrame;

    /**
     * tileSource produces URLs for pendingQuery. scrubTileSource is the source held back together
     * with scrubQuery.
     */
    public TileUrlSource tileSource, scrubTileSource;

    /**
     * Captured by prefetchTiles and bumped by cancelOverlayTasks. onTileFetched drops any callback
     * whose captured value no longer matches.
     */
    public volatile int renderEpoch;

    /**
     * Each scheduleProjection call takes the next value as its ProjectionTask id. onPause also
     * advances it past any id already handed out.
     */
    public volatile int requestSerial;

    /**
     * gridWidth and gridHeight of -1 mean no grid has been built for the current size.
     */
    public int gridWidth = -1;

    public int gridHeight = -1;

    /**
     * Frame id of the promoted pendingFrame, or -1 while nothing is loaded. scheduleProjection
     * passes it to ProjectionTask.
     */
    public int loadedFrameId = -1;

    public FrameReadyListener frameReadyListener;

    public volatile int requestIntervalMs;

    /**
     * The constructor picks a DeviceTier from memory and screen size, then uses the tier to set
     * the frame interval, the renderer and the shared cache limits.
     */
    public WindDirectionOverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        new AtomicInteger();
        new AtomicInteger();
        new AtomicInteger();
        new AtomicInteger();
        new AtomicInteger();
        new AtomicInteger();
        new AtomicInteger();
        new AtomicInteger();
        new AtomicInteger();
        new AtomicLong();
        new AtomicLong();
        new AtomicLong();
        new AtomicLong();

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        Resources resources = context.getResources();

        // A null ActivityManager counts as not low-RAM with a memory class of 256, which falls
        // through to tier 1.
        boolean lowRam =
                activityManager != null && activityManager.isLowRamDevice();

        int memoryClass =
                activityManager != null
                        ? activityManager.getMemoryClass()
                        : 256;

        // The cast to long happens before multiplying, so the pixel count is computed in 64 bits.
        long pixels =
                (long) resources.getDisplayMetrics().widthPixels
                        * (long) resources.getDisplayMetrics().heightPixels;

        DeviceTier tier;

        // Examples: a memory class of 192 gives tier 0. A class of 512 on a 1080x1920 screen
        // (2,073,600 pixels, under 4,000,000) gives tier 2. A class of 256 gives tier 1, since the
        // middle test needs more than 256.
        if (lowRam || memoryClass <= 192) {

            tier = DeviceTier.fromLevel(0);

        } else if (memoryClass > 256 && pixels < 4_000_000L) {

            tier = DeviceTier.fromLevel(2);

        } else {

            tier = DeviceTier.fromLevel(1);
        }

        // The interval is 1000 ms divided by the tier frame rate, with a floor of 16 ms. For
        // example, 30 gives 33 ms, 60 gives 16 ms, and 120 gives 8 ms, which the floor raises to
        // 16.
        requestIntervalMs =
                Math.max(
                        16,
                        1000 / tier.frameRate);

        // OpenGL ES 2 with 8-bit RGBA channels and no depth or stencil buffer. Alpha is needed for
        // the translucent surface set up below.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(
                8,
                8,
                8,
                8,
                0,
                0
        );

        // A translucent surface stacked above other windows lets whatever is underneath show
        // through the pixels the renderer leaves transparent.
        getHolder().setFormat(
                android.graphics.PixelFormat.TRANSLUCENT);

        setZOrderOnTop(true);

        // Asks GLSurfaceView to keep the EGL context across onPause, so GL resources can survive a
        // pause where the device allows it.
        setPreserveEGLContextOnPause(true);

        renderer = new TileRenderer(
                context,
                tier,
                new RenderCallback(3, this));

        setRenderer(renderer);
        // Frames are drawn only when requestRender is called, or through the render tasks queued
        // below.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        // Each shared limit becomes the smaller of its current value and the tier value, so limits
        // can only shrink over the life of the process.
        tileCacheBytes =
                Math.min(
                        tileCacheBytes,
                        tier.cacheBytes);

        tileSetCacheSize =
                Math.min(
                        tileSetCacheSize,
                        tier.cacheEntries);

        maxMapCount =
                Math.min(
                        maxMapCount,
                        tier.cacheEntries);

        maxConcurrentRequests =
                Math.min(
                        maxConcurrentRequests,
                        tier.maxConcurrentRequests);

        maxQueuedRequests =
                Math.min(
                        maxQueuedRequests,
                        tier.maxQueuedRequests);

        // The trims take effect at once, so entries cached under a larger earlier budget are
        // evicted down to the new limits.
        tileCache.trimToSize(tileCacheBytes);

        tileSetCache.trimToSize(tileSetCacheSize);
    }

    /**
     * Bumped whenever the current fetch is abandoned. ActiveRequest and applyCachedFrame results
     * carrying an older value are ignored.
     */
    public volatile int generation;

    /**
     * The only request whose tile callbacks onTileLoaded accepts. It is nulled together with each
     * generation bump.
     */
    public volatile ActiveRequest activeRequest;

    public boolean pageVisible = true;

    /**
     * False until onResume. loadTiles, applyCachedFrame and scheduleRender all do nothing while it
     * is false.
     */
    public boolean resumed;

    public boolean overlayObscured;

    /**
     * Checked by loadTiles and scheduleRender. The only place here that sets it is clearOverlay,
     * which sets it to false.
     */
    public boolean suspended;

    /**
     * Keeps scheduleRender from posting renderRunnable again while a post is already outstanding.
     */
    public boolean renderScheduled;

    /**
     * While true, updateQuery defers query changes whose tile set is not fully cached.
     */
    public boolean scrubActive;

    /**
     * Stores a tile and trims straight away to tileCacheBytes, which a later constructor may have
     * lowered below the cache's own budget.
     */
    public static void cacheTile(String tileKey, TileData tileData) {
        synchronized (tileCache) {
            tileCache.put(tileKey, tileData);
            tileCache.trimToSize(tileCacheBytes);
        }
    }

    /**
     * Double-checked locking: the fast path reads the volatile field without a lock, and the
     * second check under the class lock keeps two threads from both building a client.
     */
    private static TileClient getWindTileClient() {

        TileClient existingClient = sharedTileClient;

        if (existingClient != null) {

            return existingClient;
        }

        synchronized (WindDirectionOverlayView.class) {

            TileClient currentClient =
                    sharedTileClient;

            if (currentClient != null) {

                return currentClient;
            }

            TileClientConfig clientConfig =
                    new TileClientConfig();

            clientConfig.setMaxConcurrentRequests(
                    maxConcurrentRequests);

            clientConfig.setMaxQueuedRequests(
                    maxQueuedRequests);

            // The new client starts from a builder derived from the MapsSingleton client, so it
            // inherits that client's settings except for the config replaced below.
            TileClientBuilder builder =
                    ((TileClient) MapsSingleton
                            .getInstance()
                            .client)
                            .newBuilder();

            builder.config = clientConfig;

            TileClient newClient =
                    new TileClient(builder);

            sharedTileClient =
                    newClient;

            return newClient;
        }
    }

    /**
     * Converts a latitude to a Web Mercator tile row. Example at zoom 2, latitude 0: tan(0) +
     * sec(0) = 1, log(1) = 0, so the projection is 0.5, and floor(0.5 * 4) gives row 2.
     */
    public static int latToTileY(double latitude, int zoom) {

        int tileCount = 1 << zoom;

        // ±85.05112878 is the Mercator latitude limit, where the projected value reaches 0 and 1.
        // Clamping keeps the tangent finite at the poles.
        double clampedLatitude =
                Math.max(
                        -85.05112878,
                        Math.min(
                                85.05112878,
                                latitude));

        double latitudeInRadians =
                Math.toRadians(clampedLatitude);

        double mercatorProjection =
                (1.0
                        - (Math.log(
                        Math.tan(latitudeInRadians)
                                + 1.0 / Math.cos(latitudeInRadians))
                        / Math.PI))
                        / 2.0;

        // The projection can be exactly 1.0 at the southern limit, which would give row tileCount.
        // The outer clamp maps that to the last row.
        return Math.max(
                0,
                Math.min(
                        tileCount - 1,
                        (int) Math.floor(mercatorProjection * tileCount))
        );
    }

    /**
     * Builds a key of the form query@zoom followed by :x/y for each coordinate in list order. For
     * example, query q, zoom 3 and tiles (4,2),(5,2) give q@3:4/2:5/2. A different order of the
     * same tiles gives a different key, and a null query becomes the text "null".
     */
    public static String tileSetKey(
            int zoom,
            String query,
            ArrayList<TileCoord> coords
    ) {

        StringBuilder keyBuilder =
                new StringBuilder(String.valueOf(query))
                        .append('@')
                        .append(zoom);

        for (TileCoord coord : coords) {

            keyBuilder
                    .append(':')
                    .append(coord.x)
                    .append('/')
                    .append(coord.y);
        }

        return keyBuilder.toString();
    }

    /**
     * Maps each packed tile key to its tileCache key string, which is the form CachedFrame keeps
     * for later lookups. The zoom packed into each key is ignored in favour of the zoom argument.
     */
    public static ConcurrentHashMap<Long, String> buildTileUrlMap(
            String query,
            int zoom,
            ConcurrentHashMap<Long, TileData> tiles
    ) {

        ConcurrentHashMap<Long, String> keys =
                new ConcurrentHashMap<>();

        for (Long key : tiles.keySet()) {

            // Unpacks bits 29–57 as x and bits 0–28 as y, reversing packTileKey.
            int x =
                    (int) ((key >> 29) & 0x1FFFFFFFL);

            int y =
                    (int) (key & 0x1FFFFFFFL);

            keys.put(
                    key,
                    tileKey(query, zoom, x, y)
            );
        }

        return keys;
    }

    public static String tileKey(
            String query,
            int zoom,
            int x,
            int y
    ) {

        // For example, query q, zoom 3, x 4 and y 2 give q:3/4/2. This is the string key used in
        // tileCache.
        return query + ":" + zoom + "/" + x + "/" + y;
    }

    // Zoom in the top bits, then x and y in 29 bits each
    public static long packTileKey(int zoom, int x, int y) {

        // Example: zoom 3, x 4, y 2 gives (3<<58) | (4<<29) | 2. Only y is masked, so x must lie
        // in 0 to 2^29-1 to stay out of the zoom bits.
        return ((long) zoom << 58)
                | ((long) x << 29)
                | (y & 0x1FFFFFFFL);
    }

    /**
     * Each lock is taken and released in turn, never nested. The flag chooses between emptying
     * tileCache and trimming it to 16 MiB; tile-set entries are always dropped.
     */
    public static void clearTileCaches(boolean cancelActiveTiles) {

        synchronized (tileSetCache) {
            tileSetCache.evictAll();
        }

        synchronized (tileCache) {

            if (cancelActiveTiles) {

                tileCache.evictAll();

            } else {

                tileCache.trimToSize(16 * 1024 * 1024);
            }
        }
    }

    public final void cancelOverlayTasks() {
        // The epoch is bumped before cancelling. Callbacks from fetches that finish during or
        // after cancellation then fail the epoch check in onTileFetched.
        renderEpoch++;
        synchronized (overlayTasks) {
            for (Iterator<Cancelable> t = overlayTasks.iterator(); t.hasNext(); ) {
                t.next().cancel();
            }
            overlayTasks.clear();
        }
    }

    /**
     * Only cancels and forgets the tasks. Callers bump generation and null activeRequest
     * themselves, so callbacks that still arrive are rejected.
     */
    public final void cancelTileTasks() {
        synchronized (tileTasks) {
            for (Iterator<Cancelable> t = tileTasks.iterator(); t.hasNext(); ) {
                t.next().cancel();
            }
            tileTasks.clear();
        }
    }

    /**
     * Drops every query, frame and request, cancels fetches and the render post, and clears the GL
     * state on the renderer thread before hiding the view.
     */
    public final void clearOverlay() {
        currentQuery = null;
        pendingQuery = null;
        loadedQuery = null;
        loadedKey = null;
        pendingFrame = null;
        tileSource = null;
        loadedFrameId = -1;
        // The generation moves before cancelling, so any callback racing with the cancel already
        // carries a stale value.
        generation++;
        cancelTileTasks();
        activeRequest = null;
        loadedTiles.clear();
        scrubTileSource = null;
        scrubQuery = null;
        scrubActive = false;
        suspended = false;
        cancelRender();
        TileRenderer r = renderer;
        // Queued with queueEvent so it runs on the GL thread. requestRender then draws the cleared
        // state before the view becomes GONE.
        queueEvent(new RenderClearTask(r, 1));
        requestRender();
        setVisibility(GONE);
    }

    /**
     * Returns true if a pending frame for this query was promoted, or if this query is already
     * loaded with tiles. A frame for a different query stays in pendingFrame.
     */
    public final boolean restoreLoadedFrame(String query) {
        CachedFrameState frame = pendingFrame;

        ConcurrentHashMap<Long, TileData> tiles = loadedTiles;

        if (frame != null) {
            String key = (String) frame.key;
            ConcurrentHashMap<Long, TileData> frameTiles = (ConcurrentHashMap<Long, TileData>) frame.tiles;
            String frameQuery = (String) frame.query;

            if (query != null && query.equals(frameQuery)) {
                pendingFrame = null;
                // The tiles are replaced in the existing map with clear and putAll rather than by
                // swapping the reference, so any holder of loadedTiles sees the new set.
                tiles.clear();
                tiles.putAll(frameTiles);
                loadedFrameId = frame.frameId;
                loadedQuery = frameQuery;
                loadedKey = key;
                frameTiles.size();
                AtomicInteger counter = TileMetrics.counter;
                // Promotion starts a projection for the new key, then shows the view if it is not
                // obscured.
                scheduleProjection(key);
                showIfReady();
                return true;
            }
        }
        if (query != null && query.equals(loadedQuery) && !tiles.isEmpty()) {
            return true;
        }
        return false;
    }

    public final void onTileLoaded(
            ActiveRequest request,
            TileCoord coord,
            TileData data,
            boolean error
    ) {
        boolean complete;
        // Locking on the request serializes counting between synchronous cache hits and fetch
        // callbacks for the same request.
        synchronized(request) {
            // Results are dropped when either the generation moved on or a newer request replaced
            // this one.
            if (request.generation != generation) return;
            if (request != activeRequest) return;

            if (data != null) {
                long key = packTileKey(request.zoom, coord.x, coord.y);
                request.tiles.put(key, data);
            }

            if (error) {
                request.failedCount++;
            }

            // Every call counts down, whether it brought data, an error or neither. Reaching zero
            // marks the request complete.
            request.pendingCount--;
            complete = (request.pendingCount == 0);
        }
        if (!complete) return;
        // Posted outside the lock, so completion work runs later on the view's message queue and
        // not inside a fetch callback.
        post(new FrameCompleteTask(this, request, 2));
    }

    /**
     * Records one tile of a prefetched tile set. When the last tile reports in, it caches the set
     * if complete and fires the set's callback once.
     */
    public final void onTileFetched(
            int renderEpoch,
            int zoom,
            String query,
            String tileSetKey,
            int expected,
            TileCoord coord,
            TileData data,
            ConcurrentHashMap<Long, TileData> tiles,
            AtomicInteger pending,
            AtomicBoolean failed,
            TileSetCallback callback
    ) {

        // A stale epoch returns before counting down, so after cancelOverlayTasks the set's
        // callback is never invoked.
        if (renderEpoch != this.renderEpoch) {

            return;
        }

        if (data != null) {

            long key =
                    packTileKey(
                            zoom,
                            coord.x,
                            coord.y);

            tiles.put(
                    key,
                    data);
        }

        if (pending.decrementAndGet() != 0) {

            return;
        }

        // A set counts as complete only if no tile failed and a tile was stored for every expected
        // coordinate. For example, 6 coordinates with one null URL set the failure flag, so
        // nothing is cached and the callback gets false.
        boolean complete =
                !failed.get()
                        && tiles.size() == expected;

        if (complete) {

            CachedFrame frame =
                    new CachedFrame(
                            tileSetKey,
                            zoom,
                            buildTileUrlMap(
                                    query,
                                    zoom,
                                    tiles));

            synchronized (tileSetCache) {

                tileSetCache.put(
                        tileSetKey,
                        frame);

                tileSetCache.trimToSize(
                        tileSetCacheSize);
            }
        }

        callback.complete(complete);
    }

    /**
     * Fast path: when the query is already both pending and loaded with tiles, only the source is
     * swapped and the view is shown. Nothing is cancelled or refetched.
     */
    public final void updateQuery(String query, TileUrlSource tileSource) {
        int loadedSize = loadedTiles.size();
        AtomicInteger counter = TileMetrics.counter;
        if (query != null && query.equals(pendingQuery) && query.equals(loadedQuery) && this.tileSource != null && !loadedTiles.isEmpty()) {
            this.tileSource = tileSource;
            showIfReady();
            return;
        }
        boolean queryChanged;
        boolean cachedFrameReady = false;
        // Outside scrubbing, the new query is applied at once and a ViewStateTask is posted to
        // follow it up.
        if (!scrubActive) {
            queryChanged = pendingQuery == null ? query != null : !pendingQuery.equals(query);
            this.tileSource = tileSource;
            scrubQuery = null;
            scrubTileSource = null;
            currentQuery = query;
            pendingQuery = query;
            // Bumping the generation and nulling activeRequest makes callbacks of the cancelled
            // fetches no-ops in onTileLoaded.
            generation++;
            cancelTileTasks();
            activeRequest = null;
            if (queryChanged) {
                int unused1 = loadedTiles.size();
            }
            // The old frame stays visible while the new one loads. The view is hidden only when
            // nothing is loaded.
            if (loadedTiles.isEmpty()) {
                cancelRender();
                setVisibility(INVISIBLE);
            }
            post(new ViewStateTask(this, 1));
            return;
        }
        // With a null query or no map, cachedFrameReady stays false, so the query is deferred.
        if (query == null || googleMap == null) ;
        else {
            int zoom = Math.max(2, Math.min(4, (int) Math.floor(googleMap.getCameraPosition().zoom)));
            // Uses the same zoom clamp and coordinate order as loadTiles, so the key matches what
            // a later load would look up.
            String tileSetKey = tileSetKey(zoom, query, visibleTileCoords(zoom));
            CachedFrame cachedTiles;
            synchronized (tileSetCache) {
                cachedTiles = (CachedFrame) tileSetCache.get(tileSetKey);
            }
            if (cachedTiles != null) {
                synchronized (tileCache) {
                    Iterator keys = cachedTiles.tileKeys.values().iterator();
                    // The loop stops with cachedFrameReady false at the first tile key missing
                    // from tileCache. It sets the flag only after every key has been found.
                    do {
                        if (!keys.hasNext()) {
                            cachedFrameReady = true;
                            break;
                        }
                    } while (tileCache.get((String) keys.next()) != null);
                }
            }
        }
        // While scrubbing, switch only when every tile of the frame is already cached
        if (!cachedFrameReady) {
            // Only the latest deferred query is kept. setScrubActive(false) replays it.
            scrubQuery = query;
            scrubTileSource = tileSource;
            AtomicInteger deferredCounter = TileMetrics.counter;
            return;
        }
        scrubQuery = null;
        scrubTileSource = null;
        queryChanged = pendingQuery == null ? query != null : !pendingQuery.equals(query);
        this.tileSource = tileSource;
        currentQuery = query;
        pendingQuery = query;
        generation++;
        cancelTileTasks();
        activeRequest = null;
        if (queryChanged) {
            int unused1 = loadedTiles.size();
        }
        if (loadedTiles.isEmpty()) {
            cancelRender();
            setVisibility(INVISIBLE);
        }
        post(new ViewStateTask(this, 1));
    }

    /**
     * Starts loading the visible tile set for pendingQuery. It reuses a fully cached set when
     * possible, otherwise serves tiles from tileCache and fetches the rest.
     */
    public final void loadTiles() {

        TileUrlSource tileSource = this.tileSource;

        if (!resumed || !pageVisible || suspended || tileSource == null) {

            return;
        }

        if (googleMap == null) {

            return;
        }

        // The camera zoom is floored and clamped: 3.7 gives 3, 1.2 gives 2, and 6.0 gives 4.
        int zoom =
                Math.max(
                        2,
                        Math.min(
                                4,
                                (int) Math.floor(googleMap.getCameraPosition().zoom)
                        )
                );

        // Any earlier request is abandoned before the new one is built, so two requests never
        // count toward the same frame.
        generation++;

        cancelTileTasks();
        activeRequest = null;

        ArrayList<TileCoord> coords =
                visibleTileCoords(zoom);

        int requestGeneration =
                generation;

        String tileSetKey =
                tileSetKey(
                        zoom,
                        pendingQuery,
                        coords
                );

        CachedFrame cachedFrame;

        synchronized (tileSetCache) {

            cachedFrame =
                    (CachedFrame) tileSetCache.get(tileSetKey);
        }

        // A cached set goes through applyCachedFrame, which may call back into loadTiles if one of
        // its tiles has since been evicted.
        if (cachedFrame != null) {

            applyCachedFrame(
                    requestGeneration,
                    cachedFrame
            );

            return;
        }

        ArrayList<TileRequestEntry> misses =
                new ArrayList<>();

        int requestCount =
                Math.min(
                        MAX_TILES_PER_REQUEST,
                        coords.size()
                );

        for (int i = 0; i < requestCount; i++) {

            TileCoord coord =
                    coords.get(i);

            String url =
                    tileSource.urlFor(
                            zoom,
                            coord.x,
                            coord.y
                    );

            // Coordinates without a URL are skipped. The request then expects only the remaining
            // tiles, so the finished frame can have gaps.
            if (url == null) {
                continue;
            }

            String key =
                    tileKey(
                            pendingQuery,
                            zoom,
                            coord.x,
                            coord.y
                    );

            misses.add(
                    new TileRequestEntry(
                            coord,
                            url,
                            key
                    )
            );
        }

        // With no usable URLs, no request is created and activeRequest stays null.
        if (misses.isEmpty()) {

            return;
        }

        int totalMisses =
                misses.size();

        boolean hasExistingTiles =
                !loadedTiles.isEmpty();

        ActiveRequest request =
                new ActiveRequest(
                        requestGeneration,
                        zoom,
                        totalMisses,
                        pendingQuery,
                        tileSetKey,
                        hasExistingTiles
                );

        // This must be set before the loop, because cache hits below go through onTileLoaded,
        // which rejects any request that is not active.
        activeRequest = request;

        for (TileRequestEntry entry : misses) {

            TileCoord coord = entry.coord;
            String url = entry.url;

            TileData cachedTile;

            synchronized (tileCache) {

                cachedTile =
                        (TileData) tileCache.get(entry.key);
            }

            // Cache hits count down at once on this thread. If every tile is cached, the last hit
            // posts FrameCompleteTask before any fetch starts.
            if (cachedTile != null) {

                onTileLoaded(
                        request,
                        coord,
                        cachedTile,
                        false
                );
                continue;
            }

            TileRequestBuilder requestBuilder =
                    new TileRequestBuilder();

            requestBuilder.url(url);

            TileRequest tileRequest =
                    new TileRequest(requestBuilder);

            TileClient client =
                    getWindTileClient();

            TileFetchTask task =
                    new TileFetchTask(client, tileRequest);

            // Tracked before starting, so cancelTileTasks can reach a task even while it is still
            // starting.
            synchronized (tileTasks) {

                tileTasks.add(task);
            }

            TileFetchDoneTask callback =
                    new TileFetchDoneTask(
                            this,
                            request,
                            coord,
                            entry,
                            10
                    );

            task.start(callback);
        }
        misses.size();
    }

    /**
     * Stops the posted render loop, queues a ViewStateTask for the GL thread and returns to
     * on-demand rendering.
     */
    public final void cancelRender() {
        renderScheduled = false;
        mainHandler.removeCallbacks(renderRunnable);
        queueEvent(new ViewStateTask(this, 0));
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Fills the caches for several query tile sets over the current view. The callback is driven
     * through one TileSetCallback per request, which share a pending counter and failure flag.
     * Empty input, no map or no visible tiles report false at once.
     */
    public final void prefetchTiles(ArrayList<TileSetRequest> requests, PrefetchCallback callback) {
        if (requests.isEmpty() || googleMap == null) {
            callback.complete(false);
            return;
        }
        // The epoch is captured once, so a later cancelOverlayTasks invalidates every callback of
        // this prefetch together.
        int epoch = renderEpoch;
        int zoom = Math.max(2, Math.min(4, (int) Math.floor(googleMap.getCameraPosition().zoom)));
        ArrayList<TileCoord> coords = visibleTileCoords(zoom);
        if (coords.isEmpty()) {
            callback.complete(false);
            return;
        }
        AtomicInteger pending = new AtomicInteger(requests.size());
        AtomicBoolean failed = new AtomicBoolean(false);
        int idx = 0;
        while (idx < requests.size()) {
            TileSetRequest request = requests.get(idx);
            TileSetCallback tileSetCallback = new TileSetCallback(this, failed, pending, epoch, callback);
            String tileSetKey = tileSetKey(zoom, request.query, coords);
            synchronized (tileSetCache) {
                // A set already in tileSetCache completes as successful without touching tiles.
                if (tileSetCache.get(tileSetKey) != null) {
                    tileSetCallback.complete(true);
                    idx++;
                    continue;
                }
            }
            ConcurrentHashMap<Long, TileData> tiles = new ConcurrentHashMap<>();
            // Each tile set has its own countdown over all visible coordinates and its own failure
            // flag, passed to onTileFetched.
            AtomicInteger missingTiles = new AtomicInteger(coords.size());
            AtomicBoolean missingFailure = new AtomicBoolean(false);
            int j = 0;
            while (j < coords.size()) {
                TileCoord coord = coords.get(j);
                String url = request.source.urlFor(zoom, coord.x, coord.y);
                String key = tileKey(request.query, zoom, coord.x, coord.y);
                // A missing URL marks the set as failed but still counts down, so the set can
                // still reach its final callback.
                if (url == null) {
                    missingFailure.set(true);
                    onTileFetched(epoch, zoom, request.query, tileSetKey, coords.size(), coord, null, tiles, missingTiles, missingFailure, tileSetCallback);
                } else {
                    TileData cached;
                    synchronized (tileCache) {
                        cached = (TileData) tileCache.get(key);
                    }

                    if (cached != null) {
                        onTileFetched(epoch, zoom, request.query, tileSetKey, coords.size(), coord, cached, tiles, missingTiles, missingFailure, tileSetCallback);
                    } else {
                        TileClient client = getWindTileClient();
                        TileRequestBuilder requestBuilder = new TileRequestBuilder();
                        requestBuilder.url(url);
                        TileRequest tileRequest = new TileRequest(requestBuilder);
                        TileFetchTask task = new TileFetchTask(client, tileRequest);
                        synchronized (overlayTasks) {
                            overlayTasks.add(task);
                        }
                        task.start(new TileFetchCallback(this, missingFailure, epoch, zoom, request, tileSetKey, coords, coord, tiles, missingTiles, tileSetCallback, key));
                    }
                }
                j++;
            }
            idx++;
        }
        requests.size();
        coords.size();
        requests.size();
        coords.size();
    }

    /**
     * Projects the loaded tiles onto the screen. A grid cached for this key and size is uploaded
     * directly; otherwise a new screen grid of map coordinates is sent to the background executor.
     */
    public final void scheduleProjection(final String loadedKey) {

        if (loadedTiles.isEmpty()) {

            return;
        }

        if (googleMap == null) {

            return;
        }

        // Projection needs a laid-out view, since the grid is sampled from its pixel size.
        if (getWidth() <= 0 || getHeight() <= 0) {

            return;
        }

        String gridKey =
                loadedKey
                        + "#projection="
                        + gridLasInvocations;

        float[] cachedGrid =
                (float[]) gridCache.get(gridKey);

        if (cachedGrid != null) {

            // The upload runs on the GL thread through queueEvent, and requestRender then draws
            // with the cached grid.
            queueEvent(
                    new ProjectionUploadTask(
                            this,
                            cachedGrid,
                            1
                    )
            );

            requestRender();
            return;
        }

        MapProjection projection =
                googleMap.getProjection();

        float bearing =
                (float) Math.toRadians(
                        googleMap.getCameraPosition().bearing
                );

        int width =
                getWidth();

        int height =
                getHeight();

        int requestGeneration =
                generation;

        int requestId =
                ++requestSerial;

        LatLng[] projectionPoints =
                gridLatLngs;

        // The 80x48 coordinate grid is rebuilt only when missing or when the view size differs
        // from the one it was built for.
        if (projectionPoints == null
                || gridWidth != width
                || gridHeight != height) {

            projectionPoints =
                    new LatLng[80 * 48];

            for (int y = 0; y < 80; y++) {

                // Rows span the full height. For a height of 800, row 79 maps to pixel 799 and row
                // 40 to round(799*40/79) = 405.
                int screenY =
                        Math.round(
                                (height - 1f)
                                        * y
                                        / 79f);

                for (int x = 0; x < 48; x++) {

                    // Columns span the full width. For a width of 480, column 47 maps to pixel
                    // 479.
                    int screenX =
                            Math.round(
                                    (width - 1f)
                                            * x
                                            / 47f);

                    projectionPoints[
                            y * 48 + x
                            ] =
                            projection.fromScreenLocation(
                                    new Point(
                                            screenX,
                                            screenY));
                }
            }

            gridLatLngs = projectionPoints;
            gridWidth = width;
            gridHeight = height;
        }

        // The background task gets a copy, so later clear and putAll calls on loadedTiles during a
        // frame swap do not affect it.
        ConcurrentHashMap<Long, TileData> snapshot =
                new ConcurrentHashMap<>(loadedTiles);

        String rebuildKey = gridKey;

        decodeExecutor.execute(
                new ProjectionTask(
                        this,
                        requestId,
                        projectionPoints,
                        snapshot,
                        loadedFrameId,
                        bearing,
                        requestGeneration,
                        rebuildKey
                )
        );
    }

    /**
     * Stops posting renders and drops the per-view projection grids before the surface is
     * detached.
     */
    @Override
    public final void onDetachedFromWindow() {

        renderScheduled = false;
        mainHandler.removeCallbacks(renderRunnable);

        gridCache.evictAll();

        gridLatLngs = null;

        super.onDetachedFromWindow();
    }

    /**
     * Abandons in-flight fetches and any deferred scrub query. Unlike leaving scrub mode, this
     * does not replay the deferred query.
     */
    @Override
    public final void onPause() {

        scrubActive = false;
        scrubQuery = null;
        scrubTileSource = null;
        resumed = false;

        generation++;
        requestSerial++;

        cancelTileTasks();
        activeRequest = null;

        cancelRender();

        super.onPause();
    }

    @Override
    public final void onResume() {

        // super.onResume runs first so the GL thread is running before any work is posted.
        super.onResume();

        resumed = true;

        if (!pageVisible) {

            return;
        }

        // With a source set, follow-up goes through a posted ViewStateTask. Otherwise the view
        // only tries to restart rendering.
        if (tileSource != null) {

            post(
                    new ViewStateTask(
                            this,
                            1
                    )
            );

            return;
        }

        scheduleRender();
    }

    /**
     * On a real size change, the old projection grids become invalid: the counter bump makes old
     * gridCache keys miss, and the grid fields are reset to unbuilt.
     */
    @Override
    public final void onSizeChanged(
            int width,
            int height,
            int oldWidth,
            int oldHeight
    ) {

        super.onSizeChanged(
                width,
                height,
                oldWidth,
                oldHeight
        );

        // Repeated callbacks with the same size do nothing, so cached grids survive them.
        if (width == oldWidth
                && height == oldHeight) {

            return;
        }

        gridLasInvocations++;

        gridLatLngs = null;
        gridWidth = -1;
        gridHeight = -1;

        gridCache.evictAll();

        post(
                new ViewStateTask(
                        this,
                        2
                )
        );
    }

    /**
     * Returning false means this view never consumes a touch event.
     */
    @Override
    public final boolean onTouchEvent(
            MotionEvent event
    ) {

        return false;
    }

    @Override
    public final void onWindowVisibilityChanged(
            int visibility
    ) {

        super.onWindowVisibilityChanged(
                visibility
        );

        if (visibility == VISIBLE) {

            scheduleRender();

        } else {

            cancelRender();
        }
    }

    /**
     * Every check must pass. Each call queues a ViewStateTask for the GL thread, but
     * renderRunnable is posted to the main Handler at most once until cancelRender clears the
     * flag.
     */
    public final void scheduleRender() {
        if (loadedTiles.isEmpty() || !resumed || !pageVisible || overlayObscured || suspended || getWindowVisibility() != VISIBLE) {
            return;
        }
        queueEvent(new ViewStateTask(this, 3));
        if (!renderScheduled) {
            renderScheduled = true;
            // Removing before posting leaves at most one copy of the runnable in the queue.
            mainHandler.removeCallbacks(renderRunnable);
            mainHandler.post(renderRunnable);
        }
    }

    /**
     * Reveals the view only when it is not obscured, a query is set and tiles are loaded, then
     * asks for rendering.
     */
    public final void showIfReady() {
        if (overlayObscured || currentQuery == null || loadedTiles.isEmpty()) {
            return;
        }
        setVisibility(VISIBLE);
        scheduleRender();
    }

    /**
     * Turns a cached tile-set description into a pendingFrame by looking up each tile in
     * tileCache. Nothing happens if the view is paused, the page is hidden or a newer generation
     * exists.
     */
    public final void applyCachedFrame(
            int requestGeneration,
            CachedFrame cachedFrame
    ) {

        if (!resumed
                || !pageVisible
                || requestGeneration != generation) {

            return;
        }

        ConcurrentHashMap<Long, TileData> tiles =
                new ConcurrentHashMap<>();

        synchronized (tileCache) {

            for (Object item :
                    cachedFrame.tileKeys.entrySet()) {

                Map.Entry entry = (Map.Entry) item;

                TileData tileData =
                        (TileData) tileCache.get(
                                (String) entry.getValue()
                        );

                // One evicted tile invalidates the whole set. The entry is dropped so the
                // recursive loadTiles misses the tile-set cache and fetches tiles instead of
                // looping back here. The tileSetCache lock is taken inside the tileCache lock.
                if (tileData == null) {

                    synchronized (tileSetCache) {

                        tileSetCache.remove(
                                cachedFrame.key
                        );
                    }

                    loadTiles();
                    return;
                }

                tiles.put(
                        (Long) entry.getKey(),
                        tileData
                );
            }
        }

        pendingFrame =
                new CachedFrameState(
                        pendingQuery,
                        cachedFrame.key,
                        cachedFrame.zoom,
                        tiles);
        tiles.size();

        FrameReadyListener listener =
                frameReadyListener;

        // A listener decides when to promote the frame. Without one, it is promoted immediately.
        if (listener != null) {

            ((FrameReadyNotifier) listener).notifyFrameReady(
                    pendingQuery
            );

        } else {

            restoreLoadedFrame(
                    pendingQuery
            );
        }
    }

    public void setFrameReadyListener(FrameReadyListener frameReadyListener) {
        this.frameReadyListener = frameReadyListener;
    }

    /**
     * Must be set before loading. visibleTileCoords dereferences the map without a null check, so
     * every caller here checks it first.
     */
    public void setGoogleMap(MapHandle googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Repeated values do nothing. Obscuring stops rendering and hides the view, and clearing the
     * flag shows it again only if showIfReady conditions hold.
     */
    public void setOverlayObscured(boolean obscured) {
        if (overlayObscured == obscured) {
            return;
        }
        overlayObscured = obscured;
        if (obscured) {
            cancelRender();
            setVisibility(INVISIBLE);
        } else {
            showIfReady();
        }
    }

    /**
     * Only pauses or restarts the render post; no flag is stored, so scheduleRender checks its
     * usual conditions on the way back.
     */
    public void setPageTransitionActive(boolean z) {
        if (z) {
            cancelRender();
        } else {
            scheduleRender();
        }
    }

    /**
     * Hiding the page abandons fetches and rendering like onPause, without touching resumed.
     * Showing it while resumed reloads when the loaded query lags pendingQuery or nothing is
     * loaded; otherwise it just resumes rendering.
     */
    public void setPageVisible(boolean pageVisible) {
        if (this.pageVisible == pageVisible) {
            return;
        }
        this.pageVisible = pageVisible;
        if (!pageVisible) {
            scrubActive = false;
            scrubQuery = null;
            scrubTileSource = null;
            generation++;
            cancelTileTasks();
            activeRequest = null;
            cancelRender();
        } else if (!resumed) {
        } else {
            if (tileSource != null) {
                if (loadedTiles.isEmpty()
                        || (pendingQuery == null ? loadedQuery != null : !pendingQuery.equals(loadedQuery))) {
                    post(new ViewStateTask(this, 1));
                } else {
                    scheduleRender();
                }
            } else {
                scheduleRender();
            }
        }
    }

    /**
     * Entering scrub mode discards any old deferred query. Leaving it clears the flag first and
     * then replays the last deferred query, so updateQuery applies it at once.
     */
    public void setScrubActive(boolean active) {
        if (scrubActive == active) {
            return;
        }
        scrubActive = active;
        if (active) {
            scrubQuery = null;
            scrubTileSource = null;
            return;
        }
        String query = scrubQuery;
        TileUrlSource tileSource = scrubTileSource;
        scrubQuery = null;
        scrubTileSource = null;
        if (query != null && tileSource != null) {
            updateQuery(query, tileSource);
        }
    }

    /**
     * Lists tile coordinates covering the visible region at the given zoom, sorted by
     * TileDistanceComparator from the camera target's tile and capped at 32. Rows extend one tile
     * beyond the visible top and bottom.
     */
    public final ArrayList<TileCoord> visibleTileCoords(int zoom) {
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        double minLng = bounds.southwest.longitude;
        double maxLng = bounds.northeast.longitude;
        double maxLat = bounds.northeast.latitude;
        double minLat = bounds.southwest.latitude;
        int tileCount = 1 << zoom;
        int startY = Math.max(0, latToTileY(maxLat, zoom) - 1);
        int endY = Math.min(tileCount - 1, latToTileY(minLat, zoom) + 1);
        double centerLng = googleMap.getCameraPosition().target.longitude;
        // Shifts the centre longitude into 0–360. For example, 10° gives 190, and at zoom 2
        // floor(190/360*4) gives column 2. Both -180 and 180 map to 0.
        double normalizedLng = (((centerLng + 180.0d) % 360.0d) + 360.0d) % 360.0d;
        int centerX = Math.max(0, Math.min(tileCount - 1, (int) Math.floor((normalizedLng / 360.0d) * ((double) tileCount))));
        int centerY = latToTileY(googleMap.getCameraPosition().target.latitude, zoom);
        ArrayList<TileCoord> coords = new ArrayList<>();
        for (int y = startY; y <= endY; y++) {
            for (int x = 0; x < tileCount; x++) {
                // Each column spans 360/tileCount degrees, which is 90° at zoom 2.
                double lngLeftEdge = x * 360.0d / tileCount - 180.0d;
                double lngRightEdge = (x + 1) * 360.0d / tileCount - 180.0d;
                // The visible longitude range may wrap across the antimeridian
                boolean intersects = minLng <= maxLng
                        ? lngRightEdge >= minLng && lngLeftEdge <= maxLng
                        : lngRightEdge >= minLng || lngLeftEdge <= maxLng;
                // Columns next to the centre column are kept even when not visible, counting
                // across the wrap. With tileCount 4 and centre column 0, column 3 has dx 3 and
                // min(3,1) = 1, so it is kept.
                int dx = Math.abs(x - centerX);
                if (intersects || Math.min(dx, tileCount - dx) <= 1) {
                    coords.add(new TileCoord(x, y));
                }
            }
        }
        Collections.sort(coords, new TileDistanceComparator(centerX, tileCount, centerY));
        if (coords.size() > 32) {
            return new ArrayList<>(coords.subList(0, 32));
        }
        return coords;
    }
}
