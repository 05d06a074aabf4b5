package app.net.icmp.packet;

import static org.junit.Assert.assertEquals;

import com.velledex.net.packets.IPPacket;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** VPN capture: TCP packets the userspace stack builds for the tun parse back with valid checksums. */
public class TcpPacketBuilderTest {

    private static ByteBuffer build(String src, String dst, byte[] payload) throws Exception {
        TcpPacketBuilder builder = new TcpPacketBuilder(InetAddress.getByName(src), 443,
                InetAddress.getByName(dst), 40000);
        builder.setWindow(65535);
        builder.computeChecksumWithPayload(7, 1000L, 2000L, 0x18, ByteBuffer.wrap(payload));
        ByteBuffer header = builder.getBuffer();
        ByteBuffer packet = ByteBuffer.allocate(header.capacity() + payload.length);
        packet.put(header.array(), 0, header.capacity()).put(payload);
        packet.flip();
        return packet;
    }

    private static int fold(long sum) {
        return (int) (~sum & 0xFFFF);
    }

    @Test
    public void ipv4AndIpv6PacketsParseWithValidChecksums() throws Exception {
        byte[] payload = "GET / HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        ChecksumAlgorithm sum = OnesComplementChecksum.INSTANCE;

        ByteBuffer v4 = build("93.184.216.34", "10.111.222.1", payload);
        IPPacket ip = new IPPacket(v4);
        assertEquals(4, ip.getVersion());
        assertEquals(IPPacket.PROTOCOL_TCP, ip.getProtocol());
        assertEquals(InetAddress.getByName("93.184.216.34"), ip.getSource());
        assertEquals(InetAddress.getByName("10.111.222.1"), ip.getDestination());
        assertEquals(20, ip.getHeaderLen());
        assertEquals(20 + payload.length, ip.getPayloadLen());
        assertEquals(20, ip.getL4HeaderOffset());
        assertEquals("GET / HTTP/1.1\r\n\r\n", ip.getL4PayloadAsString());
        assertEquals(0, fold(sum.accumulate(0, v4.array(), 0, 20)));
        byte[] a = v4.array();
        long pseudo = sum.accumulate(sum.accumulate(0, a, 12, 8),
                new byte[] {0, IPPacket.PROTOCOL_TCP, 0, (byte) ip.getPayloadLen()}, 0, 4);
        assertEquals(0, fold(sum.accumulate(pseudo, a, 20, ip.getPayloadLen())));

        ByteBuffer v6 = build("2001:db8::1", "fd00:6f:6d:1::1", payload);
        IPPacket ip6 = new IPPacket(v6);
        assertEquals(6, ip6.getVersion());
        assertEquals(IPPacket.PROTOCOL_TCP, ip6.getProtocol());
        assertEquals(40, ip6.getHeaderLen());
        assertEquals(20 + payload.length, ip6.getPayloadLen());
        assertEquals("GET / HTTP/1.1\r\n\r\n", ip6.getL4PayloadAsString());
        byte[] b = v6.array();
        long pseudo6 = sum.accumulate(sum.accumulate(0, b, 8, 32),
                new byte[] {0, 0, 0, (byte) ip6.getPayloadLen(), 0, 0, 0, IPPacket.PROTOCOL_TCP}, 0, 8);
        assertEquals(0, fold(sum.accumulate(pseudo6, b, 40, ip6.getPayloadLen())));
    }
}
