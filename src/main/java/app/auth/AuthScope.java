/*
 * Describes an authentication scope by host, port, realm and scheme, normalising each value in the
 * constructors so that equals, hashCode and toString work on canonical values. Null fields mean
 * "any", as ANY shows, and a negative port becomes -1. A scope built from a RouteHost also keeps
 * that host as origin, which takes no part in equality or hashing.
 */
package app.auth;

import app.net.RouteHost;

import app.util.HashUtils;
import app.util.Preconditions;

import java.util.Locale;

/**
 * <p>Details of an authentication scope.</p>
 */
public class AuthScope {

    /** Default host */
    public static final String DEFAULT_HOST = null;
    /** Default realm */
    public static final String DEFAULT_REALM = null;
    /** Default scheme name */
    public static final String DEFAULT_SCHEME = null;

    /** Broadest possible authentication scope. */
    public static final AuthScope ANY = new AuthScope(DEFAULT_HOST, -1, DEFAULT_REALM, DEFAULT_SCHEME);

    private final String host;
    private final int port;
    private final String realm;
    private final String scheme;
    /**
     * Set only by the RouteHost constructors; null for scopes built from plain strings.
     */
    private final RouteHost origin;

    public AuthScope(final String host, final int port, final String realm, final String scheme) {
        super();
        this.host = host == null ? DEFAULT_HOST : host.toLowerCase(Locale.ROOT);
        // Any negative port collapses to -1, so ports -5 and -1 give equal scopes.
        this.port = port < 0 ? -1 : port;
        this.realm = realm == null ? DEFAULT_REALM : realm;
        // Scheme is upper-cased and host lower-cased, so "basic" at "Example.COM" equals "BASIC"
        // at "example.com".
        this.scheme = scheme == null ? DEFAULT_SCHEME : scheme.toUpperCase(Locale.ROOT);
        this.origin = null;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof AuthScope)) {
            // For a non-AuthScope this falls back to Object identity, which is false here because
            // the same-object case already returned.
            return super.equals(o);
        }
        final AuthScope that = (AuthScope) o;
        return
                HashUtils.equal(this.host, that.host)
                        && this.port == that.port
                        && HashUtils.equal(this.realm, that.realm)
                        && HashUtils.equal(this.scheme, that.scheme);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, in a fixed order from seed 17, so equal
        // scopes hash equally.
        int hash = 17;
        hash = HashUtils.hashObject(hash, this.host);
        hash = HashUtils.hashInt(hash, this.port);
        hash = HashUtils.hashObject(hash, this.realm);
        hash = HashUtils.hashObject(hash, this.scheme);
        return hash;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        // For scheme "BASIC", realm "r", host "example.com" and port 8080 this builds BASIC
        // 'r'@example.com:8080, while ANY prints just <any realm>.
        if (this.scheme != null) {
            buffer.append(this.scheme.toUpperCase(Locale.ROOT));
            buffer.append(' ');
        }
        if (this.realm != null) {
            buffer.append('\'');
            buffer.append(this.realm);
            buffer.append('\'');
        } else {
            buffer.append("<any realm>");
        }
        if (this.host != null) {
            buffer.append('@');
            buffer.append(this.host);
            // The port is printed only together with a host, and -1 is omitted.
            if (this.port >= 0) {
                buffer.append(':');
                buffer.append(this.port);
            }
        }
        return buffer.toString();
    }

    /**
     * Creates a new {@code AuthScope} for the given {@link RouteHost},
     * {@code realm} and {@code scheme}.
     *
     * @param host a route host.
     * @param realm the authentication realm, or {@code null}.
     * @param schemeName the authentication scheme, or {@code null}.
     */
    public AuthScope(
            final RouteHost host,
            final String realm,
            final String schemeName) {
        super();
        Preconditions.notNull(host, "Host");
        // The host name is lower-cased the same way as in the string constructor.
        this.host = host.getHostName().toLowerCase(Locale.ROOT);
        this.port = host.getPort() < 0 ? -1 : host.getPort();
        this.realm = realm == null ? DEFAULT_REALM : realm;
        this.scheme = schemeName == null ? DEFAULT_SCHEME : schemeName.toUpperCase(Locale.ROOT);
        this.origin = host;
    }

    /**
     * Creates a new {@code AuthScope} for the given {@link RouteHost}.
     *
     * @param host a route host.
     */
    public AuthScope(final RouteHost host) {
        this (host, DEFAULT_REALM, DEFAULT_SCHEME);
    }

}
