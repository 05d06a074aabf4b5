package app.vpn.outside;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

import app.logging.JavaLogBackend;

import openvpn.crypto.PassthroughCipher;

/** ZTNA: OpenVPN control packets as ControlSession writes them parse back field for field. */
public class OvpnPacketTest {

    @BeforeClass
    public static void setUpLogger() {
        Platform.setUnitTest(true);
        if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            Platform.setOs(Platform.OperatingSystem.ANDROID);
        }
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    private static ByteBuffer frame(ByteBuffer built) {
        return ByteBuffer.wrap(Arrays.copyOf(built.array(), built.position()));
    }

    @Test
    public void controlMessagesRoundTripWithAcksAndKeyId() throws Exception {
        ControlMessage header = new ControlMessage(new com.velledex.common.config.OpenVpnOutsideProtocolConfig());
        header.keyId = 5;
        header.ackIds.add(7);
        header.ackIds.add(9);
        byte[] remoteSession = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] tls = "tls-record".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer built = ControlMessage.encodeMessage(OvpnPacket.OpCode.P_CONTROL_V1, header, ByteBuffer.wrap(tls),
                remoteSession);

        OvpnPacket parsed = OvpnPacket.parsePacket(frame(built), PassthroughCipher.INSTANCE);
        assertTrue(parsed.isControlPacket());
        ControlMessage msg = (ControlMessage) parsed;
        assertEquals(OvpnPacket.OpCode.P_CONTROL_V1, msg.opCode);
        assertEquals(5, msg.keyId);
        assertArrayEquals(header.sessionId, msg.sessionId);
        assertEquals(Arrays.asList(7, 9), msg.ackIds);
        assertArrayEquals(remoteSession, msg.ackSessionId);
        assertEquals(0, msg.packetIdCounter.get());
        assertArrayEquals(tls, msg.payload);
        assertTrue(header.ackIds.isEmpty());

        // an ACK carries no packet id; the next control packet gets id 1
        header.ackIds.add(3);
        ControlMessage ack = (ControlMessage) OvpnPacket.parsePacket(
                frame(ControlMessage.buildAck(header, remoteSession)), PassthroughCipher.INSTANCE);
        assertEquals(OvpnPacket.OpCode.P_ACK_V1, ack.opCode);
        assertEquals(Arrays.asList(3), ack.ackIds);
        assertEquals(0, ack.payload.length);
        ByteBuffer next = ControlMessage.encodeMessage(OvpnPacket.OpCode.P_CONTROL_V1, header, null, remoteSession);
        assertEquals(1, ((ControlMessage) OvpnPacket.parsePacket(frame(next), PassthroughCipher.INSTANCE))
                .packetIdCounter.get());

        byte[] truncated = Arrays.copyOf(built.array(), 12);
        truncated[1] = 10;
        try {
            OvpnPacket.parsePacket(ByteBuffer.wrap(truncated), PassthroughCipher.INSTANCE);
            fail("truncated packet parsed");
        } catch (InvalidInputException expected) {
        }
    }

    @Test
    public void controlMessageShorterThanItsLengthIsInvalidInput() throws Exception {
        ControlMessage header = new ControlMessage(new com.velledex.common.config.OpenVpnOutsideProtocolConfig());
        byte[] tls = "tls-record".getBytes(StandardCharsets.US_ASCII);
        byte[] built = frame(ControlMessage.encodeMessage(OvpnPacket.OpCode.P_CONTROL_V1, header,
                ByteBuffer.wrap(tls), new byte[8])).array();
        // the length field claims one byte more than the frame holds
        byte[] shortFrame = Arrays.copyOf(built, built.length - 1);
        try {
            OvpnPacket.parsePacket(ByteBuffer.wrap(shortFrame), PassthroughCipher.INSTANCE);
            fail("short packet parsed");
        } catch (InvalidInputException expected) {
        }
    }
}
