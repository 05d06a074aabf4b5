package app.vpn.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.net.packets.UDPHeader;
import com.velledex.utilities.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.dns.resolver.TunCaptureTest;
import app.settings.SettingKey;

/**
 * Protection policy: with protection enabled and the VPN running, doze (the service not in the
 * foreground), as the system broadcasts it, pauses the VPN (the pause command reaches the service,
 * whose engine stops relaying) and leaving doze resumes it (the resume command: relaying again),
 * through the protection service the VPN service is injected with.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectionPauseTest {
    final TunCaptureTest tun = new TunCaptureTest();

    @After
    public void stop() throws Exception {
        tun.stop();
    }

    @Test
    public void dozePausesAndItsEndResumes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TunCaptureTest.deviceNetwork();
        TunCaptureTest.component().settingsStore2Provider.get().setBooleanValue(SettingKey.ENABLED, true);
        VpnCacheService service = tun.startVpn();
        ProtectionService protection = service.serviceManagerState;

        try (DatagramSocket server = new DatagramSocket(0, TunCaptureTest.address("127.0.0.1"))) {
            server.setSoTimeout(1000);
            int before = commands(app).size();
            deviceIdle(app, true);
            assertTrue(protection.hasRestriction(Constants.ServiceEvent.DOZE_MODE_CHANGE));
            List<Integer> sent = commands(app).subList(before, commands(app).size());
            assertEquals("pause command", Integer.valueOf(113), sent.get(0));
            shadowOf(Looper.getMainLooper()).idle();
            send(server, "paused");
            try {
                server.receive(new DatagramPacket(new byte[64], 64));
                throw new AssertionError("relayed while paused");
            } catch (SocketTimeoutException expected) {
                // nothing relayed
            }

            before = commands(app).size();
            deviceIdle(app, false);
            assertFalse(protection.hasRestriction(Constants.ServiceEvent.DOZE_MODE_CHANGE));
            sent = commands(app).subList(before, commands(app).size());
            assertTrue("resume command: " + sent, sent.contains(114));
            assertFalse(sent.contains(113));
            shadowOf(Looper.getMainLooper()).idle();
            send(server, "resumed");
            server.setSoTimeout(10000);
            DatagramPacket got = new DatagramPacket(new byte[64], 64);
            server.receive(got);
            assertEquals("resumed", new String(got.getData(), 0, got.getLength(), StandardCharsets.US_ASCII));
        }
    }

    /** The system enters or leaves doze: the device-idle state and its broadcast. */
    static void deviceIdle(Application app, boolean idle) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsDeviceIdleMode(idle);
        app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A datagram from the device through the tun to the server. */
    void send(DatagramSocket server, String text) throws Exception {
        byte[] payload = text.getBytes(StandardCharsets.US_ASCII);
        UDPHeader udp = new UDPHeader(TunCaptureTest.DEVICE, server.getLocalAddress());
        udp.build(0, new InetSocketAddress(TunCaptureTest.DEVICE, 40060), (InetSocketAddress) server.getLocalSocketAddress(),
                ByteBuffer.wrap(payload), true);
        tun.writePacket(udp.getBuffer(), ByteBuffer.wrap(payload));
    }

    static List<Integer> commands(Application app) {
        List<Integer> commands = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ServiceManager.ACTION_COMMAND.equals(intent.getAction())) {
                commands.add(intent.getIntExtra(ServiceManager.EXTRA_COMMAND, -1));
            }
        }
        return commands;
    }
}
