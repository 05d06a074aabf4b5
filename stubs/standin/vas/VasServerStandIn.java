package standin.vas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not the carrier's server: a small HTTP server on the loopback address that plays the
 * token endpoint of the carrier VAS billing service the app's OAuthTokenClient talks to (POST
 * /token with Basic client credentials gives a new access token). It serves no billing endpoint:
 * every other path is answered 404.
 */
public final class VasServerStandIn implements Closeable {

    private final HttpServer server;
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();

    private VasServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in on a free loopback port. */
    public static VasServerStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        VasServerStandIn standIn = new VasServerStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** The address of one of the stand-in's endpoints, e.g. url("/token"). */
    public String url(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    /** How many requests reached an endpoint. */
    public int callCount(String path) {
        AtomicInteger count = calls.get(path);
        return count == null ? 0 : count.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        String body = read(exchange.getRequestBody());
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, error("405", "POST only"));
            return;
        }
        if (!"/token".equals(path)) {
            reply(exchange, 404, error("404", "no such endpoint"));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ") || !body.contains("grant_type=client_credentials")) {
            reply(exchange, 401, "{\"message\":\"invalid client\"}");
            return;
        }
        reply(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":\"3600\"}");
    }

    private static String error(String code, String message) {
        return "{\"subscription\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
