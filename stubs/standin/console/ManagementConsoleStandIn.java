package standin.console;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN, not the real management console. The management console is an outside server that
 * commands the agents; it is not rebuilt here. This is a plain local HTTP server on the loopback
 * interface that speaks the framing the agent writes and reads, so the agent's own code can run
 * against it in tests:
 * <ul>
 * <li>POST /client/rpc ("SERVERA 1 command") and /client/msg ("VELLEDEX 2 command"): header lines
 * "name: value", a blank line, then contentLength bytes of contentType (application/zip bodies are
 * gzip). Answers use the same framing with response code 200.</li>
 * <li>bootstrapCheckin registers the agent (new agentGuid and agentOid, updated: true);
 * preBootstrap answers credential headers; getAgentMessage hands out the agent messages queued
 * with {@link #queueAgentMessage} (else one with just the agent's config and no tasks); postLogs, postStats, postDeadZones, postNetworkAccessPoints,
 * postWifiSessions and fcmToken are kept for the run to read ({@link #posts()}); requestOtp
 * makes a one-time code for the agent ({@link #otpCode}) and verifyOtp accepts only that code.</li>
 * <li>Licences are always refused: every licence or purchase command answers
 * ACTIVE_LICENSE_NOT_FOUND with no item list, and getProducts answers no products.</li>
 * <li>GET /resourceGroupProperty/yamlFile/id serves the YAML set with {@link #setYaml}; GET
 * .../ver/ownerGuid serves the version set with {@link #setLatestVersion}; POST
 * /problem/report/... keeps the multipart report; other files set with {@link #serveFile} are
 * served on GET.</li>
 * </ul>
 */
public class ManagementConsoleStandIn {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /** One request the stand-in received and kept. */
    public static class Post {
        public final String path;
        public final String command;
        public final Map<String, String> headers;
        /** The body as text; gzip bodies are unpacked. */
        public final String body;
        public final byte[] rawBody;

        Post(String path, String command, Map<String, String> headers, String body, byte[] rawBody) {
            this.path = path;
            this.command = command;
            this.headers = headers;
            this.body = body;
            this.rawBody = rawBody;
        }
    }

    private final HttpServer server;
    private final AtomicLong nextOid = new AtomicLong(1000);
    private final Map<String, Long> oids = new java.util.concurrent.ConcurrentHashMap<>();
    private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    private final LinkedList<String> agentMessages = new LinkedList<>();
    private volatile String yaml = "";
    private volatile String latestVersion = "";
    private volatile String approveDetailedStats = "true";
    private volatile String clientEnabled = "true";
    private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** The one-time code last sent to each agent (what the SMS would carry). */
    private final Map<String, String> otpCodes = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    public ManagementConsoleStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The host name the agent's settings should name: the loopback interface. */
    public String getHost() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public void stop() {
        server.stop(0);
    }

    /** Queues the JSON body of one getAgentMessage answer. */
    public synchronized void queueAgentMessage(String json) {
        agentMessages.add(json);
    }

    public void setYaml(String yaml) {
        this.yaml = yaml;
    }

    public void setLatestVersion(String version) {
        this.latestVersion = version;
    }

    /** Serves the bytes on GET of the path (files the console's tasks point the agent at). */
    public void serveFile(String path, byte[] content) {
        files.put(path, content);
    }

    public void setClientEnabled(boolean enabled) {
        this.clientEnabled = String.valueOf(enabled);
    }

    /** Every kept request, oldest first. */
    public List<Post> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** The kept requests of one command (or, for plain HTTP requests, whose path starts so). */
    public List<Post> posts(String commandOrPath) {
        List<Post> result = new ArrayList<>();
        for (Post p : posts()) {
            if (commandOrPath.equals(p.command) || p.path.startsWith(commandOrPath)) {
                result.add(p);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/client/rpc") || path.equals("/client/msg")) {
                handleMessage(exchange, path, body);
            } else if (path.startsWith("/resourceGroupProperty/yamlFile/")) {
                keep(path, null, body, exchange);
                reply(exchange, 200, "text/plain", yaml.getBytes(UTF8));
            } else if (path.contains("/ver/")) {
                keep(path, null, body, exchange);
                reply(exchange, 200, "text/plain", latestVersion.getBytes(UTF8));
            } else if (path.startsWith("/problem/report")) {
                keep(path, null, body, exchange);
                reply(exchange, 200, "text/plain", "OK".getBytes(UTF8));
            } else if (files.containsKey(path)) {
                keep(path, null, body, exchange);
                reply(exchange, 200, "application/octet-stream", files.get(path));
            } else if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(UTF8));
            }
        } finally {
            exchange.close();
        }
    }

    private void keep(String path, String command, byte[] body, HttpExchange exchange) {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        String query = exchange.getRequestURI().getRawQuery();
        posts.add(new Post(query == null ? path : path + "?" + query, command, headers, new String(body, UTF8), body));
    }

    private void handleMessage(HttpExchange exchange, String path, byte[] request) throws IOException {
        boolean rpc = path.equals("/client/rpc");
        int headerEnd = indexOf(request, "\r\n\r\n".getBytes(UTF8));
        if (headerEnd < 0) {
            reply(exchange, 400, "text/plain", "No header end".getBytes(UTF8));
            return;
        }
        String[] lines = new String(request, 0, headerEnd, UTF8).split("\r\n");
        String[] first = lines[0].split(" ", 3);
        String command = first.length > 2 ? first[2] : "";
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1).trim());
            }
        }
        int start = headerEnd + 4;
        int length = headers.containsKey("contentLength") ? Integer.parseInt(headers.get("contentLength")) : 0;
        byte[] raw = new byte[Math.max(0, Math.min(length, request.length - start))];
        System.arraycopy(request, start, raw, 0, raw.length);
        String text = "application/zip".equals(headers.get("contentType")) ? gunzip(raw) : new String(raw, UTF8);
        posts.add(new Post(path, command, headers, text, raw));

        Map<String, String> out = new LinkedHashMap<>();
        String agentGuid = headers.get("agentGuid");
        byte[] payload = null;
        String contentType = null;
        switch (command) {
            case "preBootstrap":
                out.put("sprintClientId", "standin-client");
                out.put("sprintClientSecret", "standin-secret");
                out.put("bokuKey", "standin-key");
                out.put("dishClientId", "standin-dish-client");
                out.put("dishClientSecret", "standin-dish-secret");
                break;
            case "bootstrapCheckin":
                if (agentGuid == null || agentGuid.isEmpty()) {
                    agentGuid = UUID.randomUUID().toString();
                }
                out.put("agentGuid", agentGuid);
                oids.put(agentGuid, nextOid.incrementAndGet());
                out.put("agentOid", String.valueOf(oids.get(agentGuid)));
                out.put("updated", "true");
                break;
            case "getAgentMessage":
                String message;
                synchronized (this) {
                    Long oid = agentGuid == null ? null : oids.get(agentGuid);
                    message = !agentMessages.isEmpty() ? agentMessages.removeFirst()
                            : oid == null ? "{\"agentTaskList\":[]}"
                            : "{\"agentConfig\":{\"agentOid\":" + oid + "},\"agentTaskList\":[]}";
                }
                payload = message.getBytes(UTF8);
                contentType = "application/json";
                break;
            case "approveDetailedStats":
                out.put("updated", approveDetailedStats);
                break;
            case "checkClientEnabled":
            case "userDisabledWelviZa":
                out.put("updated", clientEnabled);
                out.put("agentGuid", agentGuid == null ? "" : agentGuid);
                break;
            case "getProducts":
                payload = "{\"clientResult\":\"SUCCESSFUL\",\"itemList\":[]}".getBytes(UTF8);
                contentType = "application/json";
                break;
            case "getActiveLicense":
            case "purchaseProduct":
            case "cancelProduct":
            case "changeExpDate":
            case "deleteActiveLicense":
            case "deleteAllActiveLicenses":
                // Licences are always refused, with no item list (the form the agent reads as a
                // refusal; an empty list with a failed result is read as a failed call).
                payload = "{\"clientResult\":\"ACTIVE_LICENSE_NOT_FOUND\",\"userMessage\":\"No licence\"}"
                        .getBytes(UTF8);
                contentType = "application/json";
                break;
            case "requestOtp":
                // "Sends" a new one-time code to the agent's number; the run reads it with otpCode.
                otpCodes.put(String.valueOf(agentGuid), String.format("%06d", random.nextInt(1_000_000)));
                payload = "{\"clientResult\":\"SUCCESSFUL\"}".getBytes(UTF8);
                contentType = "application/json";
                break;
            case "verifyOtp":
                // Only the code last sent to this agent verifies.
                String sent = otpCodes.get(String.valueOf(agentGuid));
                payload = (sent != null && text.contains("\"otp\":\"" + sent + "\"")
                        ? "{\"clientResult\":\"SUCCESSFUL\"}" : "{\"clientResult\":\"NOT_FOUND\"}").getBytes(UTF8);
                contentType = "application/json";
                break;
            case "fcmToken":
                payload = "{\"clientResult\":\"SUCCESSFUL\"}".getBytes(UTF8);
                contentType = "application/json";
                break;
            default:
                break;
        }
        if (payload != null) {
            out.put("contentType", contentType);
            out.put("contentLength", String.valueOf(payload.length));
        }
        StringBuilder head = new StringBuilder(rpc ? "SERVERA 1 200" : "VELLEDEX 2 200").append("\r\n");
        for (Map.Entry<String, String> e : out.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("\r\n");
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        response.write(head.toString().getBytes(UTF8));
        if (payload != null) {
            response.write(payload);
        }
        reply(exchange, 200, "application/octet-stream", response.toByteArray());
    }

    /** The one-time code requestOtp last sent for the agent, or null. */
    public String otpCode(String agentGuid) {
        return otpCodes.get(agentGuid);
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(readAll(in), UTF8);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
