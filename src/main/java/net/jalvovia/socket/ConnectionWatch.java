/*
 * Provides the hooks that SocketHttpConnection's onRequestStart and onRequestEnd delegate to.
 */
package net.jalvovia.socket;

public class ConnectionWatch {
    public void markStart() {
        throw null;
    }

    public void markEnd() {
        throw null;
    }
}
