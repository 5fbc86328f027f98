/*
 * Synchronous HTTP client built on HttpURLConnection. The public GET and POST helpers all funnel
 * into request. request rewrites the URL through resolve, sends an optional form body, logs a
 * warning and returns null for any non-2xx status or exception, and otherwise decodes the body,
 * unzipping gzip and honouring the charset in Content-Type. resolve is static and public, so image
 * downloads share the same rewriting and escaping.
 */
package app.util2;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The app's HTTP client: synchronous GET and form POST returning the body as text, or null when
 * the request fails or the server answers with a status outside 2xx. Call it off the main thread.
 *
 * When the system property {@value #STANDIN_PROPERTY} holds a base URL (such as
 * http://127.0.0.1:41234), a request for http(s)://HOST/PATH?QUERY goes to BASE/HOST/PATH?QUERY
 * instead, where the stand-in servers answer for the outside hosts.
 */
public class WeatherClient {

    public static final String STANDIN_PROPERTY = "weather.standin.url";

    private static final String TAG = "WeatherClient";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static WeatherClient instance;

    public static synchronized WeatherClient getInstance() {
        if (instance == null) {
            instance = new WeatherClient();
        }
        return instance;
    }

    /** GET; the body, or null. */
    public String fetchText(String url) {
        return request("GET", url, null);
    }

    public String get(String url) {
        return fetchText(url);
    }

    /** GET with params added to the query, URL-encoded. */
    public String getWithParams(String url, Map<String, String> params) {
        String query = encodeForm(params);
        // Null or empty params leave the URL untouched, with no trailing '?'.
        if (query.isEmpty()) {
            return fetchText(url);
        }
        // A URL that already has a query gets the params after '&'. For example, ".../a?x=1" with
        // y mapped to "b c" becomes ".../a?x=1&y=b+c".
        return fetchText(url + (url.indexOf('?') < 0 ? "?" : "&") + query);
    }

    /** POST of params as application/x-www-form-urlencoded; the body, or null. */
    public String postForm(String url, Map<String, String> params) {
        return request("POST", url, encodeForm(params));
    }

    private String request(String method, String url, String form) {
        // A null URL fails quietly with null, the same as a network error.
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (form != null) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends a Content-Length equal to the UTF-8 byte count, so
                // the body need not be buffered by the connection.
                connection.setFixedLengthStreamingMode(body.length);
                // try-with-resources closes the output stream before the status is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // Error bodies are not read: callers only see null, and the status goes to the log.
            if (status < 200 || status >= 300) {
                Log.w(TAG, method + " " + url + " answered " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            // The stream is unzipped only when the response names gzip as its content encoding.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try {
                // The whole body is buffered in memory before decoding, so a large response costs
                // its full size.
                return new String(readAll(in), charsetOf(connection.getContentType()));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, including early returns and exceptions.
                connection.disconnect();
            }
        }
    }

    /**
     * The URL the request is sent to: the stand-in form when the property is set, with characters
     * that may not stand in a URL (spaces, quotes, non-ASCII) percent-encoded.
     */
    public static String resolve(String url) {
        // The property is read on every call, so setting or clearing it takes effect from the next
        // request.
        String base = System.getProperty(STANDIN_PROPERTY);
        String lower = url.toLowerCase(Locale.ROOT);
        // Only http and https URLs are rewritten, matched case-insensitively; anything else is
        // only escaped.
        if (base != null && !base.isEmpty() && (lower.startsWith("http://") || lower.startsWith("https://"))) {
            String rest = url.substring(url.indexOf("://") + 3);
            int end = rest.length();
            // The authority ends at the first '/', '?' or '#', whichever comes earliest.
            for (char c : new char[]{'/', '?', '#'}) {
                int i = rest.indexOf(c);
                if (i >= 0 && i < end) {
                    end = i;
                }
            }
            String host = rest.substring(0, end);
            host = host.substring(host.lastIndexOf('@') + 1);
            if (host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            String tail = rest.substring(end);
            // A URL with no path, or with a query straight after the host, gets a '/' so the host
            // stays its own segment: "HOST?q=1" becomes "B/HOST/?q=1".
            if (!tail.startsWith("/")) {
                tail = "/" + tail;
            }
            // A trailing slash on the base is dropped, so the joined URL never has a doubled '/'
            // there.
            url = (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + "/" + host + tail;
        }
        return escapeIllegal(url);
    }

    private static String escapeIllegal(String url) {
        StringBuilder out = new StringBuilder(url.length());
        // Works on UTF-8 bytes, so a non-ASCII character becomes one escape per byte: 'é' turns
        // into %C3%A9.
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            // Existing % escapes and reserved characters such as '/', '?', '&' and '=' pass
            // through unchanged, so an already-encoded URL is not encoded twice.
            if (c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}".indexOf(c) >= 0) {
                out.append('%').append(String.format("%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    private static String encodeForm(Map<String, String> params) {
        StringBuilder out = new StringBuilder();
        // Null params give an empty string, which getWithParams reads as no query.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (out.length() > 0) {
                    out.append('&');
                }
                // A null value still writes its key and '=', with nothing after it.
                out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    out.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always available, so this only rethrows the checked exception in unchecked
            // form.
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            // Example: text/html; charset="ISO-8859-1" yields ISO-8859-1 once the quotes are
            // stripped. An unknown name stops the search and UTF-8 is used.
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads 8 KB at a time until the end of the stream; the read timeout bounds each wait.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
