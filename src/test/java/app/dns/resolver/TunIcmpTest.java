package app.dns.resolver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velledex.net.packets.IPPacket;

import app.net.icmp.packet.IcmpEchoPacket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * VPN capture, ICMP: an echo request written into the tun is sent by the userspace stack on the
 * native ping socket, and the echo reply comes back through the tun with the device's identifier,
 * sequence and data.
 */
@RunWith(RobolectricTestRunner.class)
public class TunIcmpTest {

    final TunCaptureTest tun = new TunCaptureTest();

    @After
    public void stop() throws Exception {
        tun.stop();
    }

    @Test
    public void echoRequestFromTheTunIsAnswered() throws Exception {
        TunCaptureTest.deviceNetwork();
        tun.startVpn();

        // type 8 (echo request), code 0, checksum, identifier 0x1234, sequence 7, then the data
        byte[] message = {8, 0, 0, 0, 0x12, 0x34, 0, 7, 'p', 'i', 'n', 'g'};
        IcmpEchoPacket request = new IcmpEchoPacket(TunCaptureTest.DEVICE, TunCaptureTest.LOOPBACK, 8);
        request.writeMessage(0, message);
        tun.writePacket(request.getBuffer(), ByteBuffer.wrap(message, 8, message.length - 8));

        IPPacket reply = tun.readPacket(IPPacket.PROTOCOL_ICMP);
        assertEquals(TunCaptureTest.LOOPBACK, reply.getSource());
        assertEquals(TunCaptureTest.DEVICE, reply.getDestination());
        assertEquals(0, IcmpEchoPacket.getPacketType(reply));
        assertEquals(0x1234, IcmpEchoPacket.getPacketIdentifier(reply));
        assertEquals(7, IcmpEchoPacket.getPacketSequence(reply));
        assertArrayEquals("ping".getBytes(), Arrays.copyOfRange(reply.getBuffer().array(),
                reply.getHeaderLen() + 8, reply.getHeaderLen() + reply.getPayloadLen()));
    }
}
