/*
 * Exposes an authentication exchange's scheme name, completion, and whether it is
 * connection-based.
 */
package app.auth;

public interface AuthState {
    boolean isConnectionBased();

    String getSchemeName();

    boolean isCompleted();
}
