package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside servers the app calls (weather sources, place search, geocoding, time
 * zones, country lookup...), which can't be reached here. One small HTTP server on this machine;
 * each outside host is a {@link Host} that computes its answer from the request.
 *
 * The app's HTTP client sends a request for https://HOST/PATH?QUERY to BASE/HOST/PATH?QUERY when
 * the system property {@value #PROPERTY} holds BASE; {@link #start()} sets it.
 *
 * Start it alone with: java -cp target/test-classes standin.StandInServer [port]
 */
public class StandInServer {

    public static final String PROPERTY = "weather.standin.url";

    /** One outside host: answers a request with a computed reply. */
    public interface Host {
        Reply answer(Request request) throws Exception;
    }

    public static class Request {
        public final String method, host, path, body;
        public final Map<String, String> query;

        Request(String method, String host, String path, Map<String, String> query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A query or form parameter, or def when absent. */
        public String param(String name, String def) {
            String v = query.get(name);
            return v == null ? def : v;
        }

        public double number(String name, double def) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? def : Double.parseDouble(v);
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType, body;

        public Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String body) {
            return new Reply(200, "application/json", body);
        }

        public static Reply xml(String body) {
            return new Reply(200, "application/xml", body);
        }

        public static Reply error(int status, String message) {
            return new Reply(status, "application/json", "{\"error\":\"" + message.replace("\"", "'") + "\"}");
        }
    }

    private static final Map<String, Host> HOSTS = new LinkedHashMap<>();
    private static HttpServer server;
    /** Hosts that answer with an error, for tests of the error paths. */
    private static final java.util.Set<String> FAILING = new java.util.HashSet<>();

    /** Registers the stand-in for one outside host name. */
    public static synchronized void register(String hostName, Host host) {
        HOSTS.put(hostName, host);
    }

    /** Makes a host answer 500 to every request until cleared. */
    public static synchronized void fail(String hostName, boolean failing) {
        if (failing) {
            FAILING.add(hostName);
        } else {
            FAILING.remove(hostName);
        }
    }

    /** Starts the server once, on a free port, and points the app at it. Returns the base URL. */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            Hosts.registerAll();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, base);
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String raw = exchange.getRequestURI().getRawPath();
            String[] parts = raw.substring(1).split("/", 2);
            String hostName = parts[0];
            String path = "/" + (parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            String body = read(exchange.getRequestBody());
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(parse(body));
            }
            Host host;
            synchronized (StandInServer.class) {
                host = FAILING.contains(hostName) ? null : HOSTS.get(hostName);
            }
            if (FAILING.contains(hostName)) {
                reply = Reply.error(500, "stand-in failure for " + hostName);
            } else if (host == null) {
                reply = Reply.error(404, "no stand-in for host " + hostName);
            } else {
                reply = host.answer(new Request(exchange.getRequestMethod(), hostName, path, query, body));
            }
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws Exception {
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in servers at " + base + " (set -D" + PROPERTY + "=" + base + ")");
        System.out.println("Hosts: " + HOSTS.keySet());
    }
}
