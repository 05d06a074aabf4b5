package app.dns.resolver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;

import app.cache.vpn.AppComponent;
import app.core.text.Strings;
import app.inject.MelvinorContextHolder;
import app.net.icmp.packet.TcpPacket;
import app.net.icmp.packet.TcpPacketBuilder;
import app.settings.SettingKey;
import app.settings.TaskScheduler;
import app.vpn.control.ProtectionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Type;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.dcp.DcpStandIn;


/**
 * VPN capture: the VPN service's packet engine runs on a socket standing in for the tun. A UDP
 * datagram written into the "tun" is parsed, relayed by the userspace stack to a server on
 * loopback over a protected socket, and the server's answer comes back through the tun as an IP
 * packet addressed to the device's port.
 */
@RunWith(RobolectricTestRunner.class)
public class TunCaptureTest {

    public static final InetAddress DEVICE = address("10.111.222.1");
    static final InetAddress LOOPBACK = address("127.0.0.1");

    VpnCacheService service;
    public DatagramChannel tun;

    public static InetAddress address(String a) {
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
    public void udpFromTheTunIsRelayedAndAnswered() throws Exception {
        try (DatagramSocket udpEcho = new DatagramSocket(0, LOOPBACK)) {
            echoOnce(udpEcho);

            deviceNetwork();
            startVpn();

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
        }
    }

    /**
     * UDP is relayed without a compression-proxy check: with forwarding through the proxy on, a
     * flow's datagrams are answered and the proxy sees no check beyond the two the start launches
     * (its settings' and the redirect's). The proxy answers each check 407 (the app sends another
     * auth value), so none goes on to the check's origin.
     */
    @Test
    public void relayingUdpLaunchesNoCompressionProxyCheck() throws Exception {
        DataCompressionProxyForwardingConfig forwarding = MoboConfigInstance.get().getGlobal().getDcpForwarding();
        try (DatagramSocket udpEcho = new DatagramSocket(0, LOOPBACK);
                DcpStandIn dcp = new DcpStandIn(null, "X-mobo-proxy-authorization", "none")) {
            forwarding.setEnableForwarding(true);
            forwarding.setProxyPort(dcp.getPort());
            deviceNetwork();
            startVpn();
            for (int i = 0; i < 500 && dcp.requests.size() < 2; i++) {
                sleep(20);
            }
            int checks = dcp.requests.size();
            for (int i = 0; i < 3; i++) {
                echoOnce(udpEcho);
                UDPHeader header = new UDPHeader(DEVICE, LOOPBACK);
                header.build(0, new InetSocketAddress(DEVICE, 40070), new InetSocketAddress(LOOPBACK, udpEcho.getLocalPort()),
                        ByteBuffer.wrap(new byte[] {(byte) i}), true);
                writePacket(header.getBuffer(), ByteBuffer.wrap(new byte[] {(byte) i}));
                readPacket(IPPacket.PROTOCOL_UDP);
            }
            assertEquals("checks " + dcp.requests, checks, dcp.requests.size());
        } finally {
            forwarding.setEnableForwarding(false);
        }
    }

    /** Two device ports sending to one destination are two flows: each gets its own reply. */
    @Test
    public void twoUdpFlowsToOneDestinationGetTheirOwnReplies() throws Exception {
        try (DatagramSocket udpEcho = new DatagramSocket(0, LOOPBACK)) {
            echoOnce(udpEcho);
            echoOnce(udpEcho);
            deviceNetwork();
            startVpn();

            for (int port : new int[] {40301, 40311}) {
                byte[] data = ("from " + port).getBytes(StandardCharsets.US_ASCII);
                UDPHeader udp = new UDPHeader(DEVICE, LOOPBACK);
                udp.build(0, new InetSocketAddress(DEVICE, port), new InetSocketAddress(LOOPBACK, udpEcho.getLocalPort()),
                        ByteBuffer.wrap(data), true);
                writePacket(udp.getBuffer(), ByteBuffer.wrap(data));
                IPPacket reply = readPacket(IPPacket.PROTOCOL_UDP);
                assertEquals(port, UDPHeader.getDestinationPort(reply.getBuffer(), reply.getHeaderLen()));
                assertEquals("from " + port, reply.getL4PayloadAsString());
            }
        }
    }

    /** A UDP reader that sent a flow's first datagram and is then stopped ends its sending thread. */
    @Test
    public void stoppedUdpReaderEndsItsSendThread() throws Exception {
        try (DatagramSocket udpEcho = new DatagramSocket(0, LOOPBACK)) {
            echoOnce(udpEcho);
            deviceNetwork();
            startVpn();
            InetSocketAddress server = new InetSocketAddress(LOOPBACK, udpEcho.getLocalPort());
            UdpChannelReader reader = service.networkService.createUDPReader(new InetSocketAddress(DEVICE, 40321), server);
            reader.start();

            byte[] data = "first".getBytes(StandardCharsets.US_ASCII);
            UDPHeader udp = new UDPHeader(DEVICE, LOOPBACK);
            udp.build(0, new InetSocketAddress(DEVICE, 40321), server, ByteBuffer.wrap(data), true);
            ByteBuffer header = udp.getBuffer().duplicate();
            header.position(0);
            ByteBuffer packet = ByteBuffer.allocate(header.limit() + data.length);
            packet.put(header).put(data).flip();
            reader.sendAsync(new IPPacket(packet), true);
            reader.stop();

            assertTrue(reader.executor.awaitTermination(10, TimeUnit.SECONDS));
        }
    }

    /**
     * TCP: a connection opened from the tun to an origin on loopback is taken up by the userspace
     * stack (the DCP auth provider's capture session in its TCP handler), which answers the
     * device's SYN through the tun, relays the device's request to the origin through the local
     * proxy's pass-through handler, and writes the origin's reply back into the tun.
     */
    @Test
    public void tcpConnectionFromTheTunIsRelayed() throws Exception {
        try (ServerSocket origin = new ServerSocket(0, 1, LOOPBACK)) {
            deviceNetwork();
            startVpn();
            settle();

            writeTcp(origin.getLocalPort(), 1000, 0, TcpPacket.FLAG_SYN, new byte[0]);
            IPPacket synAck = readPacket(IPPacket.PROTOCOL_TCP);
            ByteBuffer r = synAck.getBuffer();
            int off = synAck.getHeaderLen();
            assertEquals(TcpPacket.FLAG_SYN | TcpPacket.FLAG_ACK, r.get(off + 13) & 0x3f);
            assertEquals(1001, r.getInt(off + 8));

            // the request sent after the handshake reaches the origin, and its reply comes back
            long serverSeq = (r.getInt(off + 4) & 0xffffffffL) + 1;
            writeTcp(origin.getLocalPort(), 1001, serverSeq, TcpPacket.FLAG_ACK, new byte[0]);
            byte[] request = "GET /tun HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
            writeTcp(origin.getLocalPort(), 1001, serverSeq, TcpPacket.FLAG_ACK | TcpPacket.FLAG_PSH, request);
            origin.setSoTimeout(10000);
            try (Socket accepted = origin.accept()) {
                byte[] got = new byte[512];
                int n = accepted.getInputStream().read(got);
                assertEquals(new String(request, StandardCharsets.US_ASCII), new String(got, 0, n, StandardCharsets.US_ASCII));
                String response = "HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\npong";
                accepted.getOutputStream().write(response.getBytes(StandardCharsets.US_ASCII));
                IPPacket data;
                do {
                    data = readPacket(IPPacket.PROTOCOL_TCP);
                } while (data.getL4PayloadAsString().isEmpty());
                assertEquals(response, data.getL4PayloadAsString());

                // a reply larger than the device's window comes back in full while the device acks it
                long seq = (data.getBuffer().getInt(data.getHeaderLen() + 4) & 0xffffffffL) + response.length();
                long clientSeq = 1001 + request.length;
                byte[] big = new byte[64 * 1024];
                new Random(1).nextBytes(big);
                new Thread(() -> {
                    try {
                        accepted.getOutputStream().write(big);
                    } catch (IOException ignored) {
                    }
                }).start();
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                for (int i = 0; i < 100 && received.size() < big.length; i++) {
                    writeTcp(origin.getLocalPort(), clientSeq, seq + received.size(), TcpPacket.FLAG_ACK, new byte[0]);
                    readSegments(seq, received);
                }
                assertArrayEquals(big, received.toByteArray());

                // the device's FIN closes the flow: the origin reads the end of the stream
                writeTcp(origin.getLocalPort(), clientSeq, seq + received.size(), TcpPacket.FLAG_FIN | TcpPacket.FLAG_ACK, new byte[0]);
                accepted.setSoTimeout(10000);
                assertEquals(-1, accepted.getInputStream().read());
            }
        }
    }

    /**
     * Protection on and off through the running service: command 111 starts it in the foreground
     * (as the app's starters do once a plain start went unconfirmed) with state STARTED and the
     * running notification; command 112 stops the engine, the foreground state and the service
     * once (no re-broadcast), closes the tun and shows the re-enable notification; a datagram the
     * device writes to the old tun after the stop reaches nobody.
     */
    @Test
    public void protectionOnRunsWithItsNotificationAndStopEndsItOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatagramSocket origin = new DatagramSocket(0, LOOPBACK);
        deviceNetwork();
        component().settingsStore2Provider.get().setBooleanValue(SettingKey.ENABLED, true);
        component().platformRestrictionsProvider.get().setEnabled(true);
        try {
            startVpn();
        } finally {
            component().platformRestrictionsProvider.get().setEnabled(false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProtectionService.ServiceState2.STARTED, service.serviceManagerState.getServiceState());
        assertTrue(ShadowVpnServiceBuilder.established.routes.contains("0.0.0.0/0"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(Strings.notification_cache_header), title(shadowOf(notifications).getNotification(1)));

        FileDescriptor engineEnd = service.tunInterface.getFileDescriptor();
        ServiceManager.sendCommand(app, ServiceManager.CMD_STOP);
        // a bounded run of the main looper: a re-broadcast loop would never let it idle
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("112 not sent again", 1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getIntExtra(ServiceManager.EXTRA_COMMAND, 0) == ServiceManager.CMD_STOP).count());
        assertEquals(ProtectionService.ServiceState2.STOPPED, service.serviceManagerState.getServiceState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notificationVpnDisabledTitle.name()),
                title(shadowOf(notifications).getNotification(1)));
        assertNull(service.networkService);
        assertFalse("the tun is closed", engineEnd.valid());

        byte[] late = "late".getBytes(StandardCharsets.US_ASCII);
        UDPHeader udp = new UDPHeader(DEVICE, LOOPBACK);
        udp.build(0, new InetSocketAddress(DEVICE, 40057), new InetSocketAddress(LOOPBACK, origin.getLocalPort()),
                ByteBuffer.wrap(late), true);
        writePacket(udp.getBuffer(), ByteBuffer.wrap(late));
        origin.setSoTimeout(2000);
        try (DatagramSocket closing = origin) {
            closing.receive(new DatagramPacket(new byte[512], 512));
            fail("a datagram written after the stop was relayed");
        } catch (SocketTimeoutException expected) {
            // nothing came
        }
    }

    /**
     * Protection off from the settings (ENABLED false, as the global switch stores it): the
     * command the settings send (501) ends protection in the running service, as 112 does: the
     * engine stops relaying (its tun is closed), state STOPPED, the re-enable notification shows.
     */
    @Test
    public void settingsSwitchOffEndsProtectionWithTheReenableNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceNetwork();
        component().settingsStore2Provider.get().setBooleanValue(SettingKey.ENABLED, true);
        startVpn();
        FileDescriptor engineEnd = service.tunInterface.getFileDescriptor();
        component().settingsStore2Provider.get().setBooleanValue(SettingKey.ENABLED, false);
        // the settings apply the change on the task scheduler; its command reaches the service on the main looper
        for (int i = 0; i < 500 && engineEnd.valid(); i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("the tun is closed", engineEnd.valid());
        assertEquals(ProtectionService.ServiceState2.STOPPED, service.serviceManagerState.getServiceState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notificationVpnDisabledTitle.name()),
                title(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)));
    }

    /** The restart command (115, as ServiceManager sends it) restarts the running engine on a new tun. */
    @Test
    public void restartCommandRestartsTheRunningEngine() throws Exception {
        deviceNetwork();
        startVpn();
        TunNetworkService before = service.networkService;
        ServiceManager.sendRestartCommand(RuntimeEnvironment.getApplication(), "test");
        shadowOf(Looper.getMainLooper()).idle();
        // the new engine's service is set before it has started on its tun
        for (int i = 0; i < 500 && (service.networkService == null || service.networkService == before
                || !service.networkService.isVpnInterfaceEstablished()); i++) {
            sleep(20);
        }
        assertFalse(before.isVpnInterfaceEstablished());
        assertTrue(service.networkService.isVpnInterfaceEstablished());
        tun = ShadowVpnServiceBuilder.tun;
    }

    /** The system revokes the VPN: the engine stops, state STOPPED, and the re-enable notification shows. */
    @Test
    public void revokedVpnStopsWithTheReenableNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceNetwork();
        startVpn();
        service.onRevoke();
        assertNull(service.networkService);
        assertEquals(ProtectionService.ServiceState2.STOPPED, service.serviceManagerState.getServiceState());
        assertEquals(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.notificationVpnDisabledTitle.name()),
                title(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1)));
    }

    static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Waits for the tasks the engine's start queued on the scheduler: among them the reset of the
     * flows on networks it found down, which would otherwise reset a flow opened right after.
     */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskScheduler.INSTANCE.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    void writeTcp(int port, long seq, long ack, int flags, byte[] payload) throws Exception {
        TcpPacketBuilder builder = new TcpPacketBuilder(DEVICE, 40100, LOOPBACK, port);
        builder.setWindow(65535);
        builder.computeChecksumWithPayload(1, seq, ack, flags, ByteBuffer.wrap(payload));
        ByteBuffer header = builder.getBuffer();
        ByteBuffer h = ByteBuffer.wrap(header.array(), 0, header.capacity());
        writePacket(h.slice(), payload.length == 0 ? null : ByteBuffer.wrap(payload));
    }

    /**
     * DNS filter: a query read from the tun for a domain on the user's block list is answered
     * NXDOMAIN through the tun, as from the DNS server the device asked, without asking it.
     */
    @Test
    public void queryForAUserBlockedDomainIsAnsweredNxdomain() throws Exception {
        deviceNetwork();
        startVpn();
        service.domainBlacklist.blockDomain("ads.example");

        Message query = Message.newQuery(Record.newRecord(Name.fromString("ads.example."), Type.A, DClass.IN));
        byte[] wire = query.toWire();
        UDPHeader udp = new UDPHeader(DEVICE, LOOPBACK);
        udp.build(0, new InetSocketAddress(DEVICE, 40054), new InetSocketAddress(LOOPBACK, 53), ByteBuffer.wrap(wire), true);
        writePacket(udp.getBuffer(), ByteBuffer.wrap(wire));

        IPPacket reply = readPacket(IPPacket.PROTOCOL_UDP);
        ByteBuffer r = reply.getBuffer();
        assertEquals(53, UDPHeader.getSourcePort(r, reply.getHeaderLen()));
        assertEquals(40054, UDPHeader.getDestinationPort(r, reply.getHeaderLen()));
        byte[] payload = Arrays.copyOfRange(r.array(), reply.getHeaderLen() + 8, reply.getHeaderLen() + reply.getPayloadLen());
        Message answer = new Message(payload);
        assertEquals(query.getHeader().getID(), answer.getHeader().getID());
        assertEquals(Rcode.NXDOMAIN, answer.getHeader().getRcode());
        assertEquals("ads.example.", answer.getQuestion().getName().toString());
    }

    /** The app's component: the settings and engine parts the service is given. */
    public static AppComponent component() {
        return (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(RuntimeEnvironment.getApplication()).getComponent();
    }

    /** The device's (cellular) network, under the tun: its link address. */
    public static void deviceNetwork() {
        deviceNetwork(new LinkAddress(address("192.0.2.10"), 24));
    }

    /** The device's (cellular) network with the given link address and DNS servers. */
    static void deviceNetwork(LinkAddress linkAddress, InetAddress... dnsServers) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        describe(cm, cm.getActiveNetwork(), NetworkCapabilities.TRANSPORT_CELLULAR, linkAddress, dnsServers);
    }

    /** A network's transport, link address and DNS servers, as the connectivity manager reports them. */
    static void describe(ConnectivityManager cm, Network network, int transport, LinkAddress address, InetAddress... dnsServers) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(address);
        for (InetAddress server : dnsServers) {
            link.addDnsServer(server);
        }
        shadowOf(cm).setLinkProperties(network, link);
    }

    /**
     * Protection on as the app turns it on: command 111 to the app's service manager, which starts
     * the VPN service; its start command establishes the tun (ShadowVpnServiceBuilder) and starts
     * the engine on it. Returns the running service, the device's end of its tun in {@link #tun}.
     */
    public VpnCacheService startVpn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowVpnServiceBuilder.established = null;
        ServiceManager.sendCommand(app, ServiceManager.CMD_START);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!VpnCacheService.class.getName().equals(started.getComponent().getClassName()));
        service = Robolectric.buildService(VpnCacheService.class, started).create().startCommand(0, 1).get();
        // established, not still running: a console task may already have stopped it again
        assertNotNull("the service established its tun", ShadowVpnServiceBuilder.established);
        tun = ShadowVpnServiceBuilder.tun;
        return service;
    }

    public void writePacket(ByteBuffer header, ByteBuffer payload) throws IOException {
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

    /** Reads packets from the tun until one of the protocol arrives. */
    IPPacket readPacket(int protocol) throws IOException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (System.currentTimeMillis() < deadline) {
            IPPacket packet = nextPacket();
            if (packet == null) {
                sleep(20);
            } else if (packet.getProtocol() == protocol) {
                return packet;
            }
        }
        throw new AssertionError("no packet of protocol " + protocol + " came back through the tun");
    }

    /** Takes the in-order segments (from seq on) the stack sends until it pauses, as a device would before acking. */
    void readSegments(long seq, ByteArrayOutputStream got) throws IOException {
        long quiet = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < quiet) {
            IPPacket p = nextPacket();
            if (p == null) {
                sleep(20);
                continue;
            }
            if (p.getProtocol() == IPPacket.PROTOCOL_TCP && (p.getBuffer().getInt(p.getHeaderLen() + 4) & 0xffffffffL) == seq + got.size()) {
                got.write(p.getBuffer().array(), p.getL4PayloadOffset(), p.getL4PayloadLength());
            }
            quiet = System.currentTimeMillis() + 300;
        }
    }

    /** The next packet the engine wrote into the tun (one a read), or null when none is waiting. */
    IPPacket nextPacket() throws IOException {
        ByteBuffer in = ByteBuffer.allocate(1 << 16);
        tun.configureBlocking(false);
        return tun.read(in) > 0 ? new IPPacket(ByteBuffer.wrap(Arrays.copyOf(in.array(), in.position()))) : null;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
