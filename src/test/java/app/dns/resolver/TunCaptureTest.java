package app.dns.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.VpnService;

import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.net.CIDRUtils;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.net.icmp.packet.TcpPacketBuilder;

/**
 * VPN capture: the VPN service's packet engine runs on a socket standing in for the tun. A TCP
 * flow (handshake and an HTTP request) and a UDP datagram written into the "tun" are relayed to
 * servers on loopback by the userspace stack, and their answers come back through the tun as IP
 * packets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TunCaptureTest.ShadowProtectingVpnService.class)
public class TunCaptureTest {

    /** The host side of VpnService.protect: every socket may bypass the (absent) tun. */
    @Implements(VpnService.class)
    public static class ShadowProtectingVpnService extends ShadowVpnService {
        @Implementation
        protected boolean protect(int socket) {
            return true;
        }

        @Implementation
        protected boolean protect(DatagramSocket socket) {
            return true;
        }
    }

    static final InetAddress DEVICE = address("10.111.222.1");
    static final InetAddress LOOPBACK = address("127.0.0.1");

    VpnCacheService service;
    SocketChannel tun;
    ByteBuffer pending = ByteBuffer.allocate(1 << 16);

    static InetAddress address(String a) {
        try {
            return InetAddress.getByName(a);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() throws IOException {
        if (service != null) {
            service.stopVpn();
        }
        if (tun != null) {
            tun.close();
        }
    }

    @Test
    public void tcpAndUdpFromTheTunAreRelayedAndAnswered() throws Exception {
        try (ServerSocket http = new ServerSocket(0, 5, LOOPBACK); DatagramSocket udpEcho = new DatagramSocket(0, LOOPBACK)) {
            serveOnce(http);
            echoOnce(udpEcho);

            service = Robolectric.buildService(VpnCacheService.class).create().get();
            service.startEngine(tunDescriptor(), Arrays.asList(new CIDRUtils("0.0.0.0/0")));

            // UDP: a datagram to the echo server comes back from it, to the device's port
            byte[] ping = "ping".getBytes(StandardCharsets.US_ASCII);
            UDPHeader udp = new UDPHeader(DEVICE, LOOPBACK);
            udp.build(0, new InetSocketAddress(DEVICE, 40053), new InetSocketAddress(LOOPBACK, udpEcho.getLocalPort()),
                    ByteBuffer.wrap(ping), true);
            writePacket(udp.getBuffer(), ByteBuffer.wrap(ping));
            IPPacket reply = readPacket(IPPacket.PROTOCOL_UDP);
            assertEquals(DEVICE, reply.getDestination());
            assertEquals(LOOPBACK, reply.getSource());
            ByteBuffer r = reply.getBuffer();
            assertEquals(udpEcho.getLocalPort(), UDPHeader.getSourcePort(r, reply.getHeaderLen()));
            assertEquals(40053, UDPHeader.getDestinationPort(r, reply.getHeaderLen()));
            assertEquals("ping", reply.getL4PayloadAsString());

            // TCP: handshake, then an HTTP request whose answer arrives as data segments
            int port = http.getLocalPort();
            long seq = 1000;
            writePacket(tcp(port, 1, seq, 0, 0x02, new byte[0]), null);
            IPPacket synAck = readPacket(IPPacket.PROTOCOL_TCP);
            ByteBuffer s = synAck.getBuffer();
            int flags = s.get(synAck.getHeaderLen() + 13) & 0xff;
            assertEquals(0x12, flags & 0x12);
            assertEquals(seq + 1, s.getInt(synAck.getHeaderLen() + 8) & 0xffffffffL);
            long serverSeq = (s.getInt(synAck.getHeaderLen() + 4) & 0xffffffffL) + 1;

            byte[] request = ("GET /hello HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII);
            writePacket(tcp(port, 2, seq + 1, serverSeq, 0x18, request), null);
            StringBuilder answer = new StringBuilder();
            long deadline = System.currentTimeMillis() + 10000;
            while (!answer.toString().contains("hello from loopback") && System.currentTimeMillis() < deadline) {
                IPPacket segment = readPacket(IPPacket.PROTOCOL_TCP);
                assertEquals(port, segment.getBuffer().getShort(segment.getHeaderLen()) & 0xffff);
                answer.append(segment.getL4PayloadAsString());
            }
            assertTrue(answer.toString(), answer.toString().startsWith("HTTP/1.1 200"));
            assertTrue(answer.toString(), answer.toString().contains("hello from loopback"));
        }
    }

    static ByteBuffer tcp(int port, int id, long seq, long ack, int flags, byte[] payload) {
        TcpPacketBuilder builder = new TcpPacketBuilder(DEVICE, 40080, LOOPBACK, port);
        builder.setWindow(65535);
        builder.computeChecksumWithPayload(id, seq, ack, flags, ByteBuffer.wrap(payload));
        ByteBuffer header = builder.getBuffer();
        ByteBuffer packet = ByteBuffer.allocate(header.capacity() + payload.length);
        packet.put(header.array(), 0, header.capacity()).put(payload);
        packet.flip();
        return packet;
    }

    /** One end of a local stream socket pair stands in for the tun's file descriptor. */
    FileDescriptor tunDescriptor() throws Exception {
        Path path = Files.createTempDirectory("tun").resolve("tun.sock");
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(UnixDomainSocketAddress.of(path));
            tun = SocketChannel.open(UnixDomainSocketAddress.of(path));
            SocketChannel engineEnd = server.accept();
            Files.delete(path);
            java.lang.reflect.Method getFd = Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD");
            getFd.setAccessible(true);
            return (FileDescriptor) getFd.invoke(engineEnd);
        }
    }

    void writePacket(ByteBuffer header, ByteBuffer payload) throws IOException {
        ByteBuffer h = header.duplicate();
        h.position(0);
        int total = h.limit() + (payload == null ? 0 : payload.remaining());
        ByteBuffer packet = ByteBuffer.allocate(total);
        packet.put(h);
        if (payload != null) {
            packet.put(payload.duplicate());
        }
        packet.flip();
        while (packet.hasRemaining()) {
            tun.write(packet);
        }
    }

    /** Reads packets from the tun until one of the protocol arrives (others, e.g. pure ACKs, too). */
    IPPacket readPacket(int protocol) throws IOException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        tun.configureBlocking(false);
        while (System.currentTimeMillis() < deadline) {
            IPPacket packet = nextBuffered();
            if (packet != null) {
                if (packet.getProtocol() == protocol
                        && (protocol != IPPacket.PROTOCOL_TCP || packet.getL4PayloadLength() > 0
                        || (packet.getBuffer().get(packet.getHeaderLen() + 13) & 0x02) != 0)) {
                    return packet;
                }
                continue;
            }
            if (tun.read(pending) == 0) {
                sleep(20);
            }
        }
        throw new AssertionError("no packet of protocol " + protocol + " came back through the tun");
    }

    IPPacket nextBuffered() {
        if (pending.position() < 4) {
            return null;
        }
        int length = pending.getShort(2) & 0xffff;
        if (pending.position() < length) {
            return null;
        }
        byte[] bytes = new byte[length];
        pending.flip();
        pending.get(bytes);
        pending.compact();
        return new IPPacket(ByteBuffer.wrap(bytes));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void serveOnce(ServerSocket server) {
        Thread t = new Thread(() -> {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) {
                    int c = in.read();
                    if (c < 0) {
                        return;
                    }
                    head.append((char) c);
                }
                byte[] body = "hello from loopback".getBytes(StandardCharsets.US_ASCII);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            } catch (IOException ignored) {
            }
        }, "http-once");
        t.setDaemon(true);
        t.start();
    }

    static void echoOnce(DatagramSocket socket) {
        Thread t = new Thread(() -> {
            try {
                DatagramPacket p = new DatagramPacket(new byte[512], 512);
                socket.receive(p);
                socket.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            } catch (IOException ignored) {
            }
        }, "udp-echo");
        t.setDaemon(true);
        t.start();
    }
}
