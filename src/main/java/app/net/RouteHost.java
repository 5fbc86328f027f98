/*
 * A value object for a host and a port, used as a map key or for comparison. Host names compare
 * without regard to case, so "HOST" on port 443 equals "host" on port 443 and hashes the same.
 */
package app.net;

import java.util.Locale;

import app.util.Preconditions;

/** A host name and port. Host names compare without regard to case. */
public final class RouteHost {
    private final String hostName;
    private final String lcHostName;
    private final int port;

    public RouteHost(String hostName, int port) {
        this.hostName = Preconditions.notNull(hostName, "Host name");
        // The lower-case form is computed once with Locale.ROOT, so equals and hashCode agree and
        // do not depend on the device locale. getHostName still returns the host as given.
        this.lcHostName = hostName.toLowerCase(Locale.ROOT);
        // The port is not checked, so any int, including a negative one, is kept.
        this.port = port;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RouteHost)) {
            return false;
        }
        RouteHost that = (RouteHost) o;
        return lcHostName.equals(that.lcHostName) && port == that.port;
    }

    @Override
    public int hashCode() {
        return 31 * lcHostName.hashCode() + port;
    }
}
