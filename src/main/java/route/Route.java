/*
 * Read-only view of a connection route: local address, proxy hops, target host, and whether it is
 * tunnelled, layered and secure.
 */
package route;

import app.net.RouteHost;

import java.net.InetAddress;

public interface Route {

    enum TunnelType {
        PLAIN, TUNNELLED
    }

    enum LayerType {
        PLAIN, LAYERED
    }

    RouteHost getProxyHost();

    RouteHost getHopHost(int i);

    RouteHost getTargetHost();

    InetAddress getLocalAddress();

    int getHopCount();

    boolean isTunnelled();

    boolean isLayered();

    boolean isSecure();
}
