package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * A stand-in for the ad SDK's ad server (the hosts io.presage.download.ApiClient builds, and the
 * crash URL CrashReporter reads from its prefs). It runs on 127.0.0.1 on a free port; point the
 * SDK at it with {@code ApiClient.setServerUrl(server.getBaseUrl())}. Paths are the hosts'
 * "{sub}-{version}/{version}/{path}" under that base. Request bodies arrive gzipped
 * (GzipInterceptor) and are gunzipped here; every request is recorded for tests to read.
 * Answers: launch, precache_log and crash with "{}" (the SDK ignores these responses). More
 * answers are added with {@link #route} (JSON) or {@link #handle} (raw).
 */
public class AdServer {

    public static final String LAUNCH = "/l-v1/v1/launch";
    public static final String PRECACHE_LOG = "/pl-v2/v2/pl";
    public static final String CRASH = "/crash";

    /** One request as received, body gunzipped. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(String method, String path, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    /** Answers one request with a JSON body and status 200; null answers 404. */
    public interface Route {
        String answer(Received request) throws IOException;
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        Route empty = new Route() {
            @Override
            public String answer(Received request) {
                return "{}";
            }
        };
        route(LAUNCH, empty);
        route(PRECACHE_LOG, empty);
        route(CRASH, empty);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves path (and below it) with route; the request is recorded once answered. */
    public void route(String path, final Route route) {
        handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Received request = read(exchange);
                String answer = route.answer(request);
                byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                add(request);
            }
        });
    }

    /** Serves path (and below it) with a raw handler, which may call {@link #record}. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** Reads the request body (gunzipped when Content-Encoding is gzip) and records the request. */
    public Received record(HttpExchange exchange) throws IOException {
        Received request = read(exchange);
        add(request);
        return request;
    }

    private Received read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders(), body.toString("UTF-8"));
    }

    private void add(Received request) {
        synchronized (received) {
            received.add(request);
            received.notifyAll();
        }
    }

    /** The requests received on path so far. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Waits up to timeoutMs for the first request on path; null if none came. */
    public Received await(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                List<Received> list = received(path);
                if (!list.isEmpty()) {
                    return list.get(0);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    public void stop() {
        server.stop(0);
    }
}
