package app.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velledex.cacheengine.CacheService;
import com.velledex.common.config.MoboConfigInstance;

import app.vpn.control.ProtectionService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 1: the proxy-mode service builds its DcpRequestRouter and local proxy on 127.0.0.1, and a
 * client gets a local origin's page through it, as a plain HTTP request and through a CONNECT tunnel.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalProxyTest {

    /** The program has no proxy-mode subclass of the abstract service; this one adds nothing. */
    public static class ProxyModeService extends CacheService {
        @Override
        public Class<?> getMainActivityClass() {
            return null;
        }
    }

    private HttpServer origin;
    private ServiceController<ProxyModeService> service;
    private int proxyPort;

    @Before
    public void start() throws Exception {
        origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.createContext("/page", exchange -> {
            byte[] body = "hello from origin".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        origin.start();

        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort();
        }
        MoboConfigInstance.get().getGlobal().setProxyPort(proxyPort);
        service = Robolectric.buildService(ProxyModeService.class).create().startCommand(0, 1);
        long deadline = System.currentTimeMillis() + 10_000;
        while (service.get().state != ProtectionService.ServiceState2.STARTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(ProtectionService.ServiceState2.STARTED, service.get().state);
    }

    @After
    public void stop() {
        service.destroy();
        origin.stop(0);
    }

    private static String readResponse(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder all = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            all.append(line).append('\n');
        }
        return all.toString();
    }

    @Test
    public void servesHttpAndConnectToALocalOrigin() throws Exception {
        int originPort = origin.getAddress().getPort();
        try (Socket client = new Socket("127.0.0.1", proxyPort)) {
            client.setSoTimeout(10_000);
            OutputStream out = client.getOutputStream();
            out.write(("GET http://127.0.0.1:" + originPort + "/page HTTP/1.1\r\nHost: 127.0.0.1:" + originPort
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String response = readResponse(client);
            assertTrue(response, response.startsWith("HTTP/1.1 200"));
            assertTrue(response, response.contains("hello from origin"));
        }
        try (Socket client = new Socket("127.0.0.1", proxyPort)) {
            client.setSoTimeout(10_000);
            OutputStream out = client.getOutputStream();
            out.write(("CONNECT 127.0.0.1:" + originPort + " HTTP/1.1\r\nHost: 127.0.0.1:" + originPort + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            String status = in.readLine();
            assertTrue(status, status != null && status.contains(" 200"));
            while (!in.readLine().isEmpty()) {
                // connect response headers
            }
            // inside the tunnel: bytes go through unchanged (a plain request stands for the TLS stream)
            out.write(("GET /page HTTP/1.1\r\nHost: 127.0.0.1:" + originPort + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.flush();
            StringBuilder tunnelled = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                tunnelled.append(line).append('\n');
            }
            assertTrue(tunnelled.toString(), tunnelled.toString().contains("hello from origin"));
        }
    }
}
