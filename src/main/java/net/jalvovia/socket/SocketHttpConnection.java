/*
 * Runs an HTTP connection over a Socket held in an AtomicReference, with inBuffer for reading and
 * outBuffer for writing. ensureOpen binds the buffers to the socket's streams, and the entity and
 * stream factories pick a body stream from the length a ContentLengthStrategy reports: chunked,
 * identity, zero or fixed. close and shutdown both take the socket out of the reference with
 * getAndSet(null), so only the first call tears it down and isOpen turns false. After that, the
 * getters return -1, null or "[Not bound]".
 */
package net.jalvovia.socket;

import gb.h_2;
import gb.i_2;
import gb.j_2;
import gb.k_2;

import ia.m_2;
import ia.n_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.ConnectionClosedException;
import org.apache.http.ProtocolException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.ContentLengthStrategy;

public class SocketHttpConnection implements m_2 {
    /**
     * ensureOpen gives this buffer the socket's input stream; createEntity, isStale and
     * readWithTimeout read through it.
     */
    private j_2 inBuffer;
    private ra.c_2 metrics;
    /**
     * Null means closed.
     */
    private AtomicReference<Socket> socketRef;
    private k_2 outBuffer;
    /**
     * Sizes incoming message bodies in createEntity.
     */
    private ContentLengthStrategy requestLengthStrategy;
    /**
     * Sizes outgoing bodies in createRequestOutputStream.
     */
    private ContentLengthStrategy responseLengthStrategy;
    private ConnectionWatch watch;

    /**
     * Swaps the socket's read timeout for the given one, calls inBuffer.d(), and restores the old
     * timeout in finally, so a failed read leaves the setting unchanged. For example, a socket at
     * 30000 ms checked with timeout 1 waits at most 1 ms, then returns to 30000.
     */
    private int readWithTimeout(final int timeout) throws SocketException {
        Socket socket = socketRef.get();
        int soTimeout = socket.getSoTimeout();
        try {
            socket.setSoTimeout(timeout);
            return inBuffer.d();
        } finally {
            socket.setSoTimeout(soTimeout);
        }
    }

    /**
     * Overridable hook that ensureOpen uses to supply the stream outBuffer writes to.
     */
    protected OutputStream openOutputStream(Socket socket) throws IOException {
        return socket.getOutputStream();
    }

    protected void onRequestStart() {
        watch.markStart();
    }

    protected void onRequestEnd() {
        watch.markEnd();
    }

    /**
     * The length from requestLengthStrategy picks the stream through createInputStream and sets
     * the chunked flag and content length. CHUNKED and IDENTITY both get length -1, differing only
     * in the flag, while a length of 250 gives a non-chunked entity of length 250.
     */
    protected ia.j_2 createEntity(final n_2 message) throws ProtocolException {
        BasicHttpEntity entity = new BasicHttpEntity();
        long len = requestLengthStrategy.determineLength(message);
        InputStream instream = createInputStream(len, inBuffer);
        if (len == ContentLengthStrategy.CHUNKED) {
            entity.setChunked(true);
            entity.setContentLength(-1);
            entity.setContent(instream);
        } else if (len == ContentLengthStrategy.IDENTITY) {
            entity.setChunked(false);
            entity.setContentLength(-1);
            entity.setContent(instream);
        } else {
            entity.setChunked(false);
            entity.setContentLength(len);
            entity.setContent(instream);
        }
        // The first Content-Type and Content-Encoding headers are copied onto the entity only when
        // present.
        ia.d_2 contentTypeHeader = message.getFirstHeader("Content-Type");
        if (contentTypeHeader != null) {
            entity.setContentType(contentTypeHeader);
        }
        ia.d_2 contentEncodingHeader = message.getFirstHeader("Content-Encoding");
        if (contentEncodingHeader != null) {
            entity.setContentEncoding(contentEncodingHeader);
        }
        return entity;
    }

    /**
     * The length from responseLengthStrategy lets createOutputStream choose the stream over
     * outBuffer.
     */
    protected OutputStream createRequestOutputStream(n_2 request) throws ProtocolException {
        long l = responseLengthStrategy.determineLength(request);
        return createOutputStream(l, outBuffer);
    }

    @Override
    public void close() {
        // Taking the socket out first means a repeated or concurrent close sees null and does
        // nothing; inBuffer.c() and the flush run before either direction is half-closed.
        try {
            Socket andSet = socketRef.getAndSet(null);
            if (andSet != null) {
                try {
                    inBuffer.c();
                    outBuffer.flush();
                    try {
                        try {
                            // Each half-close failure is ignored on its own, so shutdownInput is
                            // still tried if shutdownOutput fails; an
                            // UnsupportedOperationException, as SSL sockets throw here, skips
                            // both.
                            andSet.shutdownOutput();
                        } catch (IOException ignore) {
                        }
                        try {
                            andSet.shutdownInput();
                        } catch (IOException ignore) {
                        }
                    } catch (UnsupportedOperationException ignore) {
                    }
                } finally {
                    // The socket is closed even when c() or the flush throws.
                    andSet.close();
                }
            }
        } catch (Throwable thrown) {
            // Passes any failure up unchanged, including a checked IOException that close does not
            // declare.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns true at once when inBuffer.e() is true; otherwise it makes one read limited to
     * timeout milliseconds and returns e() afterwards.
     */
    protected boolean isStale(int timeout) throws SocketException {
        boolean buffered = inBuffer.e();
        if (buffered) return true;
        readWithTimeout(timeout);
        return inBuffer.e();
    }

    /**
     * The CHUNKED and IDENTITY markers are checked first. A length of 0 gets the shared gb.g_2.c
     * without using buffer, and any other length, such as 1024, gets gb.d_2 built with buffer and
     * that length.
     */
    protected InputStream createInputStream(long len, hb.f_2 buffer) {
        if (len == ContentLengthStrategy.CHUNKED) {
            return new gb.b_2(buffer, metrics);
        } else if (len == ContentLengthStrategy.IDENTITY) {
            return new h_2(buffer);
        } else if (len == 0) {
            return gb.g_2.c;
        } else {
            return new gb.d_2(buffer, len);
        }
    }

    @Override
    public boolean isOpen() {
        return socketRef.get() != null;
    }

    /**
     * Sets the read timeout only while a socket is present; a SocketException from the setter is
     * dropped.
     */
    @Override
    public void j(int i) {
        Socket socket = socketRef.get();
        if (socket != null) {
            try {
                socket.setSoTimeout(i);
            } catch (SocketException ignore) {
            }
        }
    }

    /**
     * Mirrors createInputStream for writes but has no zero case, so a length of 0 goes to gb.e_2
     * with len 0; CHUNKED gets gb.c_2 built with 2048 and buffer.
     */
    protected OutputStream createOutputStream(long len, hb.g_2 buffer) {
        if (len == ContentLengthStrategy.CHUNKED) {
            return new gb.c_2(2048, buffer);
        } else if (len == ContentLengthStrategy.IDENTITY) {
            return new i_2(buffer);
        } else {
            return new gb.e_2(buffer, len);
        }
    }

    /**
     * Remote port, or -1 once closed.
     */
    @Override
    public int p0() {
        Socket socket = socketRef.get();
        return socket != null ? socket.getPort() : -1;
    }

    protected void flushBuffer() {
        outBuffer.flush();
    }

    /**
     * Throws ConnectionClosedException after close. Otherwise each socket stream is fetched only
     * when inBuffer.f() or outBuffer.c() returns false.
     */
    protected void ensureOpen() throws IOException {
        Socket socket = socketRef.get();
        if (socket == null) {
            throw new ConnectionClosedException();
        }
        if (!inBuffer.f()) {
            inBuffer.b(openInputStream(socket));
        }
        if (!outBuffer.c()) {
            outBuffer.b(openOutputStream(socket));
        }
    }

    @Override
    public void shutdown() {
        try {
            Socket andSet = socketRef.getAndSet(null);
            if (andSet != null) {
                try {
                    // SO_LINGER on with 0 seconds makes close reset the connection and drop unsent
                    // data. Unlike close, the buffers are neither flushed nor touched.
                    andSet.setSoLinger(true, 0);
                } catch (final IOException ignore) {
                } finally {
                    andSet.close();
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String toString() {
        // Gives local<->remote through mb.f_2.a, an empty string when either address is null
        // (unbound or unconnected socket), and "[Not bound]" after close.
        Socket socket = socketRef.get();
        if (socket != null) {
            StringBuilder buffer = new StringBuilder();
            SocketAddress remoteAddress = socket.getRemoteSocketAddress();
            SocketAddress localAddress = socket.getLocalSocketAddress();
            if ((remoteAddress != null) && (localAddress != null)) {
                mb.f_2.a(buffer, localAddress);
                buffer.append("<->");
                mb.f_2.a(buffer, remoteAddress);
            }
            return buffer.toString();
        } else {
            return "[Not bound]";
        }
    }

    protected Socket getSocket() {
        return socketRef.get();
    }

    @Override
    public InetAddress w0() {
        Socket socket = socketRef.get();
        return socket != null ? socket.getInetAddress() : null;
    }

    /**
     * Overridable hook that ensureOpen uses to supply the stream inBuffer reads from.
     */
    protected InputStream openInputStream(final Socket socket) throws IOException {
        return socket.getInputStream();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves as it is; the RuntimeException return
        // type lets callers write throw rethrow(...) so Java's flow checks see the path end.
        throw (T) thrown;
    }
}
