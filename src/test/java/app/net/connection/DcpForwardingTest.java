package app.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.settings.SettingKey;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.dcp.DcpStandIn;

/**
 * Job 2: with forwarding on, the health check through the compression proxy passes (command 400)
 * and requests through the local proxy reach the origin through it with the auth header; once the
 * proxy fails its health check, requests go direct.
 */
@RunWith(RobolectricTestRunner.class)
public class DcpForwardingTest {

    @Test
    public void forwardsThroughTheDcpWhileItsHealthCheckPasses() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
                DcpStandIn dcp = new DcpStandIn(null, "X-mobo-proxy-authorization",
                        "SampleProxy 00000000-0000-0000-0000-000000000000")) {
            Thread server = new Thread(() -> serve(origin));
            server.setDaemon(true);
            server.start();
            GlobalConfig global = MoboConfigInstance.get().getGlobal();
            global.setCaptivePortalUrlStr("http://localhost:" + origin.getLocalPort() + "/generate_204");
            global.setSendDcpDisableBroadcast(true);
            DataCompressionProxyForwardingConfig forwarding = global.getDcpForwarding();
            forwarding.setEnableForwarding(true);
            forwarding.setProxyPort(dcp.getPort());
            forwarding.setTestRetryMax(1);
            int proxyPort;
            try (ServerSocket free = new ServerSocket(0)) {
                proxyPort = free.getLocalPort();
            }
            ServiceController<LocalProxyTest.ProxyModeService> service = LocalProxyTest.startProxyMode(proxyPort);
            try {
                // a paid user (the optimization feature on)
                service.get().featureFlags.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);

                service.get().dataPolicy.launch(false, false);
                assertEquals(400, lastCommand());
                assertEquals("HTTP/1.1 200 OK", get(proxyPort, origin.getLocalPort()));
                assertTrue(dcp.requests.toString(), dcp.requests.get(dcp.requests.size() - 1)
                        .endsWith("/page HTTP/1.1 auth=SampleProxy 00000000-0000-0000-0000-000000000000"));

                int relayed = dcp.requests.size();
                dcp.close();
                service.get().dataPolicy.launch(false, false);
                assertEquals(401, lastCommand());
                assertEquals("HTTP/1.1 200 OK", get(proxyPort, origin.getLocalPort()));
                assertEquals(relayed, dcp.requests.size());
            } finally {
                service.get().stopProxy();
            }
        }
    }

    private int lastCommand() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("com.velledex.cacheengine.command", 0);
    }

    private static String get(int proxyPort, int originPort) throws Exception {
        try (Socket client = new Socket("127.0.0.1", proxyPort)) {
            client.setSoTimeout(10_000);
            client.getOutputStream().write(("GET http://localhost:" + originPort + "/page HTTP/1.1\r\nHost: localhost:"
                    + originPort + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII))
                    .readLine();
        }
    }

    /** The origin: 204 for the captive-portal check URL, a small page otherwise. */
    private static void serve(ServerSocket origin) {
        while (true) {
            try (Socket upstream = origin.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(upstream.getInputStream(), StandardCharsets.US_ASCII));
                String line = in.readLine();
                while (!in.readLine().isEmpty()) {
                    // request head
                }
                upstream.getOutputStream().write((line.contains("/generate_204")
                        ? "HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n"
                        : "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nConnection: close\r\n\r\nhello")
                        .getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                return;
            }
        }
    }
}
