package app.vpn.outside;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velledex.common.config.OpenVpnOutsideProtocolConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.openssl.CryptoHelperOpenSsl;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.logging.JavaLogBackend;

import net.melroro.SocketManager;
import standin.OpenVpnGatewayStandIn;

/**
 * ZTNA: the OpenVPN client connects to a gateway over TCP, runs TLS inside control packets,
 * key method 2 and the push reply, then carries IP packets both ways on the AEAD data channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlSessionTest {

    @BeforeClass
    public static void setUpLogger() {
        Platform.setUnitTest(true);
        if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            Platform.setOs(Platform.OperatingSystem.ANDROID);
        }
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    @Test
    public void tunnelHandshakesAndCarriesDataBothWays() throws Exception {
        try (OpenVpnGatewayStandIn gateway = new OpenVpnGatewayStandIn()) {
            OpenVpnOutsideProtocolConfig config = new OpenVpnOutsideProtocolConfig();
            config.setOption_remote(new InetSocketAddress[] {
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), gateway.getPort())});
            final CountDownLatch connected = new CountDownLatch(1);
            final AtomicLong sent = new AtomicLong();
            final BlockingQueue<IfconfigOptions> options = new LinkedBlockingQueue<>();
            final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
            ControlSession.VpnStateListener states = new ControlSession.VpnStateListener() {
                public void setProtocol(OutsideProtocolConfig.OutsideProtocol protocol) { }
                public void setConnected(boolean isConnected) { if (isConnected) connected.countDown(); }
                public void setRemoteAddress(String host) { }
                public void setAuthResult(int result) { }
                public void setCryptoReady(boolean isReady) { }
            };
            ControlSession.LoopController loop = new ControlSession.LoopController() {
                public void start() { }
                public void onDataSent(long numBytes) { sent.addAndGet(numBytes); }
                public void onStopped() { }
            };
            ControlSession session = new ControlSession(config, new CryptoHelperOpenSsl(),
                    new ProtectingSocketFactory((SocketManager) null), null, states, loop);
            session.addOptionsListener(options::add);
            session.setDataCallback(received::add);
            session.connect();

            assertTrue("handshake", connected.await(20, TimeUnit.SECONDS));
            assertTrue(session.isReady());
            IfconfigOptions pushed = options.poll(1, TimeUnit.SECONDS);
            assertEquals("10.8.0.2", pushed.getIp());

            byte[] packet = "an IP packet for the protected app".getBytes(StandardCharsets.US_ASCII);
            session.sendDataPacket(ByteBuffer.wrap(packet));
            assertArrayEquals(packet, gateway.received.poll(10, TimeUnit.SECONDS));
            assertArrayEquals(packet, received.poll(10, TimeUnit.SECONDS));
            assertEquals(packet.length, sent.get());

            session.shutdown();
            assertFalse(session.isReady());
        }
    }
}
