package app.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velledex.cacheengine.CacheService;
import com.velledex.cacheengine.app.blacklist.VpnDomainBlacklistDialogActivity;
import com.velledex.common.config.BlacklistConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.net.connection.LocalProxyTest;
import app.settings.SettingKey;

import e.g.requests.RequestMessage;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Blocked-domain flow: a request from a client of the local proxy to a domain on the blacklist is
 * held by the proxy worker and the blacklist dialog is started for it; the dialog's answer (200
 * proceed, 201 block) resumes or drops the held connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedDomainHoldTest {

    private ServiceController<LocalProxyTest.ProxyModeService> service;
    private ServerSocket origin;
    private int proxyPort;

    /** Starts the proxy-mode service with "localhost" listed under an enabled malware category. */
    private Intent startAndRequest(Socket client) throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort();
        }
        MoboConfigInstance.get().getGlobal().setProxyPort(proxyPort);
        MoboConfigInstance.get().getGlobal().getBlacklistConfig().setMalwareCategories(new String[] {"m1"});
        service = Robolectric.buildService(LocalProxyTest.ProxyModeService.class).create();
        CacheService s = service.get();
        s.moboSharedPrefs.setBooleanValue(SettingKey.BLACKLIST_ENABLED, true);
        s.moboSharedPrefs.setIntValue(SettingKey.BLACKLIST_LEVEL,
                BlacklistConfig.BlacklistCategories.CATEGORY_MALWARE.getValue());
        s.domainBlacklist.add("localhost", "m1");
        // traffic is let through (not answered 503) while the optimization is paused
        s.moboSharedPrefs.setBooleanValue(SettingKey.FORWARD_ALL_CELLULAR_TRAFFIC, true);
        service.startCommand(0, 1);
        LocalProxyTest.awaitStarted(s, proxyPort);

        origin = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client.connect(new java.net.InetSocketAddress("127.0.0.1", proxyPort));
        client.setSoTimeout(10_000);
        OutputStream out = client.getOutputStream();
        out.write(("GET http://localhost:" + origin.getLocalPort() + "/ HTTP/1.1\r\nHost: localhost:"
                + origin.getLocalPort() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();

        Intent dialog = null;
        long deadline = System.currentTimeMillis() + 10_000;
        while (dialog == null && System.currentTimeMillis() < deadline) {
            dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("no blacklist dialog started", dialog);
        assertEquals(VpnDomainBlacklistDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("localhost", dialog.getStringExtra("domain"));
        return dialog;
    }

    @After
    public void stop() throws Exception {
        if (service != null) {
            service.get().stopProxy();
        }
        if (origin != null) {
            origin.close();
        }
    }

    @Test
    public void heldRequestProceedsOn200() throws Exception {
        try (Socket client = new Socket()) {
            Intent dialog = startAndRequest(client);
            origin.setSoTimeout(10_000);
            try (Socket upstream = origin.accept()) {
                // held: the request is not sent on while the dialog is open
                upstream.setSoTimeout(2_000);
                byte[] line = new byte[3];
                try {
                    upstream.getInputStream().read(line);
                    throw new AssertionError("the held request reached the origin");
                } catch (java.net.SocketTimeoutException expected) {
                    // held
                }

                RequestMessage.send(RuntimeEnvironment.getApplication(), 200, "localhost",
                        dialog.getIntExtra("request_id", -1));
                shadowOf(Looper.getMainLooper()).idle();

                upstream.setSoTimeout(10_000);
                assertEquals(3, upstream.getInputStream().read(line));
                assertEquals("GET", new String(line, StandardCharsets.US_ASCII));
            }
        }
    }

    /**
     * 201: the dialog's block reaches the worker holding the connection, which stores the user's
     * block and drops the connection: the held request never reaches the origin.
     */
    @Test
    public void heldRequestIsBlockedOn201() throws Exception {
        try (Socket client = new Socket()) {
            Intent dialog = startAndRequest(client);
            net.melroro.ChannelServerWorker worker = service.get().proxyClient.workers[0];
            assertTrue(worker.pendingConnections.containsKey(dialog.getIntExtra("request_id", -1)));

            RequestMessage.send(RuntimeEnvironment.getApplication(), 201, "localhost",
                    dialog.getIntExtra("request_id", -1));
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(worker.pendingConnections.isEmpty());
            assertTrue(service.get().domainBlacklist.isBlocked("localhost"));
            origin.setSoTimeout(10_000);
            try (Socket upstream = origin.accept()) {
                upstream.setSoTimeout(10_000);
                assertEquals(-1, upstream.getInputStream().read());
            }
        }
    }
}
