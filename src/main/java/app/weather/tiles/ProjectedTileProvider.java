package app.weather.tiles;

import com.google.android.gms.maps.model.UrlTileProvider;

/**
 * Tile provider that computes EPSG:3857 bounding boxes for WMS tile requests.
 */
public abstract class ProjectedTileProvider extends UrlTileProvider {

    private String label;

    public ProjectedTileProvider(int width, int height) {
        super(width, height);
        this.label = "";
    }

    // Web Mercator extent in meters
    private static final double mercatorBounds[] = {
            -20037508.34789244, 20037508.34789244
    };

    // Returns the tile's bounds in EPSG:3857 meters as {minX, maxX, minY, maxY}.
    public double[] getTileBounds(int x, int y, int zoom) {
        // One tile's edge in meters: the world width divided by 2^zoom, so zoom 1 gives about
        // 20037508.
        double tileSize = 40075016.69578488 / Math.pow(2.0, (double) zoom);
        double bounds[] = mercatorBounds;
        double base = bounds[0];
        double max = bounds[1];
        double top = base + tileSize * (double) x;
        // Tile y counts down from the top, so y + 1 gives the lower edge.
        double left = max - tileSize * (double) (y + 1);
        double right = base + tileSize * (double) (x + 1);
        double bottom = max - tileSize * (double) y;
        // Despite the names the array is {minX, maxX, minY, maxY}.
        return new double[]{top, right, left, bottom};
    }

}
