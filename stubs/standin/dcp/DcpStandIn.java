/*
 * STAND-IN for the data compression proxy (DCP), the outside HTTP/1.1 forward proxy that the app
 * forwards through when forwarding is on. It is not the real service: it listens on loopback only,
 * compresses nothing, and really fetches from the origin the request names (a local origin in
 * tests). It speaks what the app's code expects of the DCP:
 *  - absolute-form requests ("GET http://host:port/path HTTP/1.1"), sent on to the origin in
 *    origin form (an origin-form request, as the app's health check sends, goes to the origin its
 *    Host header names); a request carrying "X-mobo-is-ssl: host[:port]" is fetched from that origin
 *    over TLS;
 *  - CONNECT host:port for HTTPS, answered "200 Connection established" and then relayed;
 *  - optional TLS between the app and the proxy (DataCompressionProxyForwardingConfig.isUseSSL);
 *  - optional authentication: when an auth header name and value are set, a request without them
 *    gets 407 Proxy Authentication Required;
 *  - responses that come from the origin carry "X-mobo-proxy", so the app can tell an origin's
 *    error from the proxy's own.
 * The proxy headers (Proxy-*, X-mobo-*) are not passed to the origin. One request per client
 * connection; answers close the connection.
 */
package standin.dcp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class DcpStandIn implements Closeable {

    public static final String PROXY_HEADER = "X-mobo-proxy";
    public static final String IS_SSL_HEADER = "X-mobo-is-ssl";

    private final ServerSocket server;
    private final String authHeader;
    private final String authValue;
    private volatile boolean running = true;
    /** Request lines seen, in order, with the auth header value they carried. */
    public final List<String> requests = new ArrayList<>();

    /**
     * @param tls        when not null, the proxy is reached over TLS with this context
     * @param authHeader the header the app must send (for example X-mobo-proxy-authorization), or null
     * @param authValue  its expected value
     */
    public DcpStandIn(SSLContext tls, String authHeader, String authValue) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = tls == null ? new ServerSocket(0, 50, loopback)
                : tls.getServerSocketFactory().createServerSocket(0, 50, loopback);
        this.authHeader = authHeader;
        this.authValue = authValue;
        Thread acceptor = new Thread(this::acceptLoop, "dcp-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        running = false;
        server.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "dcp-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            List<String> head = readHead(in);
            if (head.isEmpty())
                return;
            String[] line = head.get(0).split(" ");
            String auth = header(head, authHeader);
            synchronized (requests) {
                requests.add(head.get(0) + (auth == null ? "" : " auth=" + auth));
            }
            if (authHeader != null && !authValue.equals(auth)) {
                out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"dcp\"\r\n"
                        + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            if (line[0].equalsIgnoreCase("CONNECT")) {
                tunnel(line[1], in, out);
            } else {
                forward(line[0], line[1], line[2], head, in, out);
            }
        } catch (IOException e) {
            // the client or the origin went away
        }
    }

    private void tunnel(String target, InputStream in, OutputStream out) throws IOException {
        int colon = target.lastIndexOf(':');
        try (Socket origin = new Socket()) {
            origin.connect(new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1))), 5000);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            Thread up = new Thread(() -> pipe(in, origin), "dcp-standin-up");
            up.setDaemon(true);
            up.start();
            pipe(origin.getInputStream(), out);
        }
    }

    private void forward(String method, String url, String version, List<String> head, InputStream in,
                         OutputStream out) throws IOException {
        URI uri = URI.create(url);
        if (uri.getHost() == null && header(head, "Host") != null)
            uri = URI.create("http://" + header(head, "Host") + url);
        String sslTarget = header(head, IS_SSL_HEADER);
        String host = uri.getHost();
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        boolean tls = sslTarget != null;
        if (tls) {
            int colon = sslTarget.lastIndexOf(':');
            host = colon < 0 ? sslTarget : sslTarget.substring(0, colon);
            port = colon < 0 ? 443 : Integer.parseInt(sslTarget.substring(colon + 1));
        }
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null)
            path += "?" + uri.getRawQuery();

        StringBuilder request = new StringBuilder(method + " " + path + " " + version + "\r\n");
        long length = 0;
        for (String h : head.subList(1, head.size())) {
            String name = h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT);
            if (name.startsWith("proxy-") || name.startsWith("x-mobo-") || name.equals("connection"))
                continue;
            if (name.equals("content-length"))
                length = Long.parseLong(h.substring(h.indexOf(':') + 1).trim());
            request.append(h).append("\r\n");
        }
        request.append("Connection: close\r\n\r\n");

        try (Socket origin = tls ? trustAll().createSocket(host, port) : new Socket(host, port)) {
            OutputStream originOut = origin.getOutputStream();
            originOut.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            for (long i = 0; i < length; i++)
                originOut.write(in.read());
            originOut.flush();

            InputStream originIn = origin.getInputStream();
            List<String> responseHead = readHead(originIn);
            StringBuilder response = new StringBuilder(responseHead.get(0)).append("\r\n");
            response.append(PROXY_HEADER).append(": standin\r\n");
            for (String h : responseHead.subList(1, responseHead.size())) {
                if (!h.toLowerCase(Locale.ROOT).startsWith("connection:"))
                    response.append(h).append("\r\n");
            }
            response.append("Connection: close\r\n\r\n");
            out.write(response.toString().getBytes(StandardCharsets.ISO_8859_1));
            pipe(originIn, out);
        }
    }

    private static String header(List<String> head, String name) {
        if (name == null)
            return null;
        for (String h : head.subList(1, head.size())) {
            int colon = h.indexOf(':');
            if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase(name))
                return h.substring(colon + 1).trim();
        }
        return null;
    }

    /** Reads the start line and header lines up to the blank line. */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                String s = line.toString("ISO-8859-1");
                if (s.endsWith("\r"))
                    s = s.substring(0, s.length() - 1);
                if (s.isEmpty())
                    break;
                lines.add(s);
                line.reset();
            } else {
                line.write(b);
            }
        }
        return lines;
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            pipe(from, to.getOutputStream());
        } catch (IOException e) {
            // closed
        }
    }

    private static void pipe(InputStream from, OutputStream to) {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = from.read(buf)) >= 0) {
                to.write(buf, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static SSLSocketFactory trustAll() throws IOException {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{new X509TrustManager() {
                @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {}
                @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {}
                @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
            }}, null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
