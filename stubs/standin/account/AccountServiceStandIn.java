package standin.account;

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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN, not the provider's account service: a small HTTP server on the loopback address that
 * plays the sign-in/account service of an auth provider's web API. Its one call, POST
 * /requestinvite with {"email": ...}, "sends" an activation invitation: a well-formed address gets
 * an activation link (kept for tests in {@link #invitations()}) and 200, anything else 400. It
 * knows no licences and grants nothing. The app reaches it through the auth provider's api url in
 * the config, set to {@link #url()}.
 */
public final class AccountServiceStandIn implements Closeable {

    private static final Pattern EMAIL = Pattern.compile("\"email\"\\s*:\\s*\"([^\"@\\s]+@[^\"@\\s]+\\.[^\"@\\s]+)\"");

    private final HttpServer server;
    private final List<String> invitations = new CopyOnWriteArrayList<>();

    private AccountServiceStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the stand-in on a free loopback port. */
    public static AccountServiceStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AccountServiceStandIn standIn = new AccountServiceStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** The web API's base address. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** The invitations sent so far, as "address link". */
    public List<String> invitations() {
        return invitations;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        Matcher email = EMAIL.matcher(body.toString("UTF-8"));
        int code;
        if (!"POST".equals(exchange.getRequestMethod()) || !"/requestinvite".equals(exchange.getRequestURI().getPath())) {
            code = 404;
        } else if (!email.find()) {
            code = 400;
        } else {
            invitations.add(email.group(1) + " " + url() + "/activate/" + UUID.randomUUID());
            code = 200;
        }
        byte[] reply = ("{\"status\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
