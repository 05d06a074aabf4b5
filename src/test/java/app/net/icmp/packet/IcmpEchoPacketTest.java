package app.net.icmp.packet;

import static org.junit.Assert.assertEquals;

import com.velledex.net.packets.IPPacket;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import org.junit.Test;

/** VPN capture: ICMP replies the userspace stack builds for the tun parse back with valid checksums. */
public class IcmpEchoPacketTest {

    private static final ChecksumAlgorithm SUM = OnesComplementChecksum.INSTANCE;

    /** The echo reply for a message (type 0/129, code, checksum, identifier, sequence, data), as sent to the tun. */
    private static IPPacket echoReply(String src, String dst, byte[] message) throws Exception {
        IcmpEchoPacket reply = new IcmpEchoPacket(InetAddress.getByName(src), InetAddress.getByName(dst), 8);
        reply.writeMessage(0, message);
        ByteBuffer header = reply.getBuffer();
        ByteBuffer packet = ByteBuffer.allocate(header.capacity() + message.length - 8);
        packet.put(header.array(), 0, header.capacity()).put(message, 8, message.length - 8);
        packet.flip();
        return new IPPacket(packet);
    }

    private static int fold(long sum) {
        return (int) (~sum & 0xFFFF);
    }

    @Test
    public void ipv6EchoReplyIsIcmpv6WithPseudoHeaderChecksum() throws Exception {
        byte[] message = {(byte) 129, 0, 0, 0, 0x12, 0x34, 0, 7, 'p', 'i', 'n', 'g'};
        IPPacket ip6 = echoReply("2001:db8::1", "fd00:6f:6d:1::1", message);
        assertEquals(IPPacket.PROTOCOL_ICMP_FOR_IPV6, ip6.getProtocol());
        assertEquals(message.length, ip6.getPayloadLen());
        byte[] b = ip6.getBuffer().array();
        long pseudo6 = SUM.accumulate(SUM.accumulate(0, b, 8, 32),
                new byte[] {0, 0, 0, (byte) message.length, 0, 0, 0, IPPacket.PROTOCOL_ICMP_FOR_IPV6}, 0, 8);
        assertEquals(0, fold(SUM.accumulate(pseudo6, b, 40, message.length)));
    }

    @Test
    public void reusedPacketSumsOnlyTheCurrentReply() throws Exception {
        IcmpEchoPacket unreachable = new IcmpEchoPacket(InetAddress.getByName("10.111.222.1"), InetAddress.getByName("10.111.222.1"));
        for (int sequence = 1; sequence <= 2; sequence++) {
            IPPacket request = echoReply("10.111.222.1", "192.0.2.80", new byte[] {0, 0, 0, 0, 0x12, 0x34, 0, (byte) sequence, 'p'});
            unreachable.buildReply(0, IcmpEchoPacket.IcmpTypeCode.TYPE_DESTUNREACHABLE,
                    IcmpEchoPacket.IcmpTypeCode.CODE_NETUNREACHABLE, request, true);
            long header = SUM.accumulateBuffer(0, unreachable.getBuffer(), 20, 8);
            assertEquals(0, fold(SUM.accumulate(header, request.getBuffer().array(), 0, 28)));
        }
    }
}
