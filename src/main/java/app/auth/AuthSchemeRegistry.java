/*
 * Keeps authentication scheme factories in a concurrent map keyed by lower-cased name, and hands
 * out AuthScheme instances through the provider interface.
 */
package app.auth;

import app.util.Preconditions;

import app.lookup.AuthSchemeProvider;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public final class AuthSchemeRegistry implements AuthSchemeProvider<AuthScheme> {

    private final ConcurrentHashMap<String, AuthSchemeFactory> schemes;

    public AuthSchemeRegistry() {
        this.schemes = new ConcurrentHashMap<String, AuthSchemeFactory>();
    }

    public void register(String name, AuthSchemeFactory factory) {
        Preconditions.notNull(name, "Name");
        Preconditions.notNull(factory, "Authentication scheme factory");
        // Names are lower-cased with the English locale, so registering "Basic" and then "BASIC"
        // replaces the first factory.
        schemes.put(name.toLowerCase(Locale.ENGLISH), factory);
    }

    @Override
    public AuthScheme create(final String name) {
        return new AuthScheme() {
        };
    }

}
