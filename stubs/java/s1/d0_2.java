/*
 * Stand-in for Wear Tiles' TileService (androidx.wear.tiles, not served). The watch's tile host
 * binds a tile service with ACTION_BIND_TILE_PROVIDER and sends through the binding the tile's
 * events and its two requests: the tile (a layout naming resources) and those resources. No tile
 * host runs here: the start runner and the tests play its part. The hooks run on the caller's
 * thread.
 */
package s1;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.common.util.concurrent.ListenableFuture;

import o1.l0_2;

public abstract class d0_2 extends Service {

    public static final String ACTION_BIND_TILE_PROVIDER = "androidx.wear.tiles.action.BIND_TILE_PROVIDER";

    /** The tile was added to the watch's carousel. */
    protected void f() {
    }

    /** The tile came into view. */
    protected void g() {
    }

    /** The tile left the view. */
    protected void h() {
    }

    /** The tile request: the tile's layout. */
    protected abstract ListenableFuture<m_2> i();

    /** The resources request: what the layout names. */
    protected abstract ListenableFuture<l0_2> j();

    @Override
    public IBinder onBind(Intent intent) {
        // Only the enter event is forwarded here; the real binder also passes the add, leave and
        // remove events.
        return ACTION_BIND_TILE_PROVIDER.equals(intent.getAction()) ? new Binding() : null;
    }

    /** What the host sends over the binding. */
    public final class Binding extends Binder {

        public void tileEntered() {
            g();
        }

        /**
         * The hook gets no request object here, unlike the real tile request.
         */
        public ListenableFuture<m_2> requestTile() {
            return i();
        }

        public ListenableFuture<l0_2> requestResources() {
            return j();
        }
    }
}
