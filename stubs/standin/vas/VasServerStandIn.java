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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not the carrier's server: a small HTTP server on the loopback address that plays the
 * carrier VAS billing service the app's DlpSubscriptionService and OAuthTokenClient talk to
 * (POST /token with Basic client credentials; POST /validate, /status, /add, /conclude with a
 * Bearer token). It answers every subscriber as inactive and every subscription as unpaid:
 * validate gives a cancelled subscriber on an inactive carrier line, status gives "cancelled",
 * and add is refused. Only a test's own call to {@link #setActiveForTest} makes it answer
 * otherwise. The app reaches it only through the dlpBilling URLs of the config, set to
 * {@link #url(String)}.
 */
public final class VasServerStandIn implements Closeable {

    /** Refusal code for a subscriber that may not buy (not the "existing subscription" code). */
    public static final String INACTIVE_CODE = "4003";

    private static final String DATE_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    private volatile boolean active = false;
    private volatile long activeUntil = 0;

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

    /** For a test only: answer the subscriber as active and paid until the given time. */
    public void setActiveForTest(boolean active, long activeUntilMillis) {
        this.active = active;
        this.activeUntil = activeUntilMillis;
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
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if ("/token".equals(path)) {
            if (auth == null || !auth.startsWith("Basic ") || !body.contains("grant_type=client_credentials")) {
                reply(exchange, 401, "{\"message\":\"invalid client\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":\"3600\"}");
            return;
        }
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            reply(exchange, 401, error("401", "invalid token"));
            return;
        }
        boolean paid = active && System.currentTimeMillis() < activeUntil;
        switch (path) {
            case "/validate":
                String msisdn = field(body, "msisdn");
                reply(exchange, 200, "{\"info\":{\"subscriberId\":\"S" + (msisdn == null ? "" : msisdn)
                        + "\",\"lineId\":\"L1\"},\"subscriberStatus\":" + (paid ? 0 : 2)
                        + ",\"carrierStatus\":" + (paid ? 0 : 1) + "}");
                return;
            case "/status":
                if (paid) {
                    reply(exchange, 200, "{\"status\":\"active\",\"expirationDate\":\"" + format(activeUntil, DATE_FORMAT_MILLIS) + "\"}");
                } else {
                    reply(exchange, 200, "{\"status\":\"cancelled\",\"expirationDate\":\"" + format(System.currentTimeMillis(), DATE_FORMAT_MILLIS) + "\"}");
                }
                return;
            case "/add":
                if (paid) {
                    String until = format(activeUntil, DATE_FORMAT_MILLIS);
                    reply(exchange, 200, "{\"expirationDate\":\"" + until + "\",\"dlpTime\":\"" + until + "\"}");
                } else {
                    reply(exchange, 403, error(INACTIVE_CODE, "subscriber inactive"));
                }
                return;
            case "/conclude":
                reply(exchange, 200, "{\"dlpTime\":\"" + format(System.currentTimeMillis(), DATE_FORMAT) + "\"}");
                return;
            default:
                reply(exchange, 404, error("404", "no such endpoint"));
        }
    }

    private static String error(String code, String message) {
        return "{\"subscription\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
    }

    /** The string value of a top-level "name":"value" pair of a flat JSON body, or null. */
    private static String field(String body, String name) {
        String key = "\"" + name + "\":\"";
        int start = body.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = body.indexOf('"', start);
        return end < 0 ? null : body.substring(start, end);
    }

    private static String format(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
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
