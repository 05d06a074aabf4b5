package app.dns.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velledex.net.packets.IPPacket;
import com.velledex.util.ConnectivityPoller;

import app.net.icmp.packet.TcpPacket;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Closing a TCP flow relayed through the tun: the device's RST and the stack's own reset close the
 * origin's connection (also in the pooled handler the next flow reuses), and the origin's close
 * reaches the device as a FIN.
 */
@RunWith(RobolectricTestRunner.class)
public class TunTcpCloseTest {

    final TunCaptureTest tun = new TunCaptureTest();
    final byte[] request = "hello\n".getBytes(StandardCharsets.US_ASCII);
    long serverSeq;

    @After
    public void stop() throws Exception {
        tun.stop();
    }

    @Test
    public void resetsAndTheOriginsCloseEndBothSides() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 3, TunCaptureTest.LOOPBACK)) {
            TunCaptureTest.deviceNetwork();
            tun.startVpn();
            TunCaptureTest.settle();
            int port = origin.getLocalPort();

            // the device resets the flow: the origin's connection is closed
            Socket accepted = open(origin, 1000);
            tun.writeTcp(port, 1001 + request.length, serverSeq, TcpPacket.FLAG_RST, new byte[0]);
            assertClosed(accepted);

            // a segment far behind the flow makes the stack reset it: the device gets the RST and
            // the origin's connection is closed
            accepted = open(origin, 100000);
            tun.writeTcp(port, 100001 + request.length - 70000, serverSeq, TcpPacket.FLAG_ACK, new byte[0]);
            awaitFlag(TcpPacket.FLAG_RST);
            assertClosed(accepted);

            // the origin answers and closes first: the device gets the answer, then a FIN
            accepted = open(origin, 5000);
            accepted.getOutputStream().write("bye".getBytes(StandardCharsets.US_ASCII));
            accepted.close();
            IPPacket answer;
            do {
                answer = tun.readPacket(IPPacket.PROTOCOL_TCP);
            } while (answer.getL4PayloadAsString().isEmpty());
            assertEquals("bye", answer.getL4PayloadAsString());
            tun.writeTcp(port, 5001 + request.length, serverSeq + 3, TcpPacket.FLAG_ACK, new byte[0]);
            awaitFlag(TcpPacket.FLAG_FIN);
        }
    }

    /**
     * A network change the poller reports (command 516) makes the protection policy send 124 to
     * the running engine, which resets its flows: the device gets the RST, the origin's side closes.
     */
    @Test
    public void networkChangeResetsTheRunningEnginesFlows() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 3, TunCaptureTest.LOOPBACK)) {
            TunCaptureTest.deviceNetwork();
            tun.startVpn();
            assertNotNull("the VPN's start registers the poller for network changes", ConnectivityPoller.instance);
            TunCaptureTest.settle();
            Socket accepted = open(origin, 1000);
            // flows are reset on a network change unless blocking, ZTNA or bonding keep them
            SettingsStore2 settings = TunCaptureTest.component().settingsStore2Provider.get();
            settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_BOND, false);
            settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_BLOCK, false);
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityPoller.notifyNetworkChange(app, app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo());
            shadowOf(Looper.getMainLooper()).idle();
            awaitFlag(TcpPacket.FLAG_RST);
            assertClosed(accepted);
        }
    }

    /** Handshake and request from the device's port; returns the origin's side of the flow. */
    Socket open(ServerSocket origin, long seq) throws Exception {
        int port = origin.getLocalPort();
        tun.writeTcp(port, seq, 0, TcpPacket.FLAG_SYN, new byte[0]);
        IPPacket synAck = awaitFlag(TcpPacket.FLAG_SYN);
        serverSeq = (synAck.getBuffer().getInt(synAck.getHeaderLen() + 4) & 0xffffffffL) + 1;
        tun.writeTcp(port, seq + 1, serverSeq, TcpPacket.FLAG_ACK, new byte[0]);
        tun.writeTcp(port, seq + 1, serverSeq, TcpPacket.FLAG_ACK | TcpPacket.FLAG_PSH, request);
        origin.setSoTimeout(10000);
        Socket accepted = origin.accept();
        accepted.setSoTimeout(10000);
        byte[] got = new byte[64];
        assertEquals(request.length, accepted.getInputStream().read(got));
        return accepted;
    }

    /** The origin reads the end of the stream, or a reset, at once (not when TIME_WAIT ends, 5 s on). */
    static void assertClosed(Socket accepted) throws Exception {
        accepted.setSoTimeout(4000);
        try {
            assertEquals(-1, accepted.getInputStream().read());
        } catch (SocketException reset) {
            // connection reset
        } finally {
            accepted.close();
        }
    }

    IPPacket awaitFlag(int flag) throws Exception {
        for (int i = 0; i < 20; i++) {
            IPPacket p = tun.readPacket(IPPacket.PROTOCOL_TCP);
            if ((p.getBuffer().get(p.getHeaderLen() + 13) & flag) != 0) {
                return p;
            }
        }
        throw new AssertionError("no segment with flag " + flag + " came back through the tun");
    }
}
