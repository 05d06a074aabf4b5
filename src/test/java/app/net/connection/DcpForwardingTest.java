package app.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.DnsServerStandIn;
import standin.dcp.DcpStandIn;

/**
 * With forwarding on, the health check through the compression proxy passes (command 400)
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
            MoboConfigInstance.get().getGlobal().setSendDcpDisableBroadcast(true);
            int proxyPort;
            try (ServerSocket free = new ServerSocket(0)) {
                proxyPort = free.getLocalPort();
            }
            ServiceController<LocalProxyTest.ProxyModeService> service = startForwarding(dcp, false, origin, proxyPort);
            try {
                service.get().dcpLauncher.launch(false, false);
                assertEquals(400, lastCommand());
                assertEquals("HTTP/1.1 200 OK", get(proxyPort, origin.getLocalPort()));
                // the start's health checks can still arrive around the page's request
                synchronized (dcp.requests) {
                    assertTrue(dcp.requests.toString(), dcp.requests.stream().anyMatch(request ->
                            request.endsWith("/page HTTP/1.1 auth=SampleProxy 00000000-0000-0000-0000-000000000000")));
                }

                int relayed = dcp.requests.size();
                dcp.close();
                service.get().dcpLauncher.launch(false, false);
                assertEquals(401, lastCommand());
                assertEquals("HTTP/1.1 200 OK", get(proxyPort, origin.getLocalPort()));
                assertEquals(relayed, dcp.requests.size());
            } finally {
                service.get().stopProxy();
            }
        }
    }

    /**
     * The link to the compression proxy over TLS (useSSL): its health check and the forwarded
     * request reach the stand-in, whose certificate the platform trusts, through TLS; its passing
     * health check (command 400) clears the "secure Wi-Fi down" screen's shown flag.
     */
    @Test
    public void forwardsOverTlsToTheDcp() throws Exception {
        try (DnsServerStandIn certs = new DnsServerStandIn();
                ServerSocket origin = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
                DcpStandIn dcp = new DcpStandIn(certs.tlsContext(), "X-mobo-proxy-authorization",
                        "SampleProxy 00000000-0000-0000-0000-000000000000")) {
            System.setProperty("javax.net.ssl.trustStore", certs.getTrustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", DnsServerStandIn.TRUST_STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Android's default hostname verifier (the JVM's refuses every name)
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
            int proxyPort;
            try (ServerSocket free = new ServerSocket(0)) {
                proxyPort = free.getLocalPort();
            }
            ServiceController<LocalProxyTest.ProxyModeService> service = startForwarding(dcp, true, origin, proxyPort);
            try {
                service.get().moboSharedPrefs.setBooleanValue(SettingKey.SECURE_WIFI_DOWN_ACTIVITY_SHOWN, true);
                service.get().dcpLauncher.launch(false, false);
                assertEquals(400, lastCommand());
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(service.get().moboSharedPrefs.getBooleanValue(SettingKey.SECURE_WIFI_DOWN_ACTIVITY_SHOWN));
                assertEquals("HTTP/1.1 200 OK", get(proxyPort, origin.getLocalPort()));
                // the start's health checks can still arrive around the page's request
                synchronized (dcp.requests) {
                    assertTrue(dcp.requests.toString(), dcp.requests.stream().anyMatch(request ->
                            request.endsWith("/page HTTP/1.1 auth=SampleProxy 00000000-0000-0000-0000-000000000000")));
                }
                // each response arrives whole over the TLS link, not only its head
                for (int i = 0; i < 3; i++) {
                    String page = LocalProxyTest.fetch(proxyPort, "http://localhost:" + origin.getLocalPort() + "/page", 5);
                    assertTrue(page, page.endsWith("hello"));
                }
            } finally {
                service.get().stopProxy();
            }
        }
    }

    /** Forwarding on to the stand-in (over TLS or not), the origin serving, and the proxy-mode service started for a paid user. */
    private static ServiceController<LocalProxyTest.ProxyModeService> startForwarding(DcpStandIn dcp, boolean tls,
            ServerSocket origin, int proxyPort) throws Exception {
        Thread server = new Thread(() -> serve(origin));
        server.setDaemon(true);
        server.start();
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        global.setCaptivePortalUrlStr("http://localhost:" + origin.getLocalPort() + "/generate_204");
        DataCompressionProxyForwardingConfig forwarding = global.getDcpForwarding();
        forwarding.setEnableForwarding(true);
        forwarding.setUseSSL(tls);
        forwarding.setProxyPort(dcp.getPort());
        forwarding.setTestRetryMax(1);
        ServiceController<LocalProxyTest.ProxyModeService> service = LocalProxyTest.startProxyMode(proxyPort);
        // a paid user (the optimization feature on)
        service.get().moboSharedPrefs.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
        return service;
    }

    private int lastCommand() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents();
        // the health check's last answer, 400 or 401 (settings changes, which reach the engine, broadcast other commands too)
        for (int i = sent.size() - 1; i >= 0; i--) {
            int command = sent.get(i).getIntExtra("com.velledex.cacheengine.command", 0);
            if (command == 400 || command == 401) {
                return command;
            }
        }
        return 0;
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
