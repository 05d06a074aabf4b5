package app.dns.resolver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.PathManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;

import standin.DnsServerStandIn;

/**
 * DNS64: on an IPv6-only network PathManager learned before the VPN started, the network's
 * resolver, once the engine runs, finds the NAT64 prefix from the servers' AAAA answer for
 * ipv4only.arpa (they are asked on the DNS port, so the stand-in listens on [::1]:53), and an
 * AAAA query from the tun for a name that has only an A record is answered with an AAAA record made from the prefix and that address.
 */
@RunWith(RobolectricTestRunner.class)
public class Dns64Test {

    static final InetAddress DEVICE = TunCaptureTest.address("fd00::2");
    /** The network's DNS server, IPv6 like the network. */
    static final InetAddress SERVER = TunCaptureTest.address("::1");

    final TunCaptureTest tun = new TunCaptureTest();
    DnsServerStandIn dns;

    @After
    public void stop() throws Exception {
        tun.stop();
        if (dns != null) {
            dns.close();
        }
    }

    @Test
    public void aaaaQueryForAnIpv4OnlyNameIsAnsweredWithTheDiscoveredPrefix() throws Exception {
        dns = new DnsServerStandIn(new InetSocketAddress(SERVER, 53));
        dns.addAaaa("ipv4only.arpa", "64:ff9b::c000:aa");
        dns.addA("www.example", "192.0.2.80");

        // the device's cellular network: IPv6 only, the stand-in as its DNS server
        TunCaptureTest.deviceNetwork(new LinkAddress(TunCaptureTest.address("2001:db8::10"), 64), SERVER);

        SettingsStore2 settings = TunCaptureTest.component().settingsStore2Provider.get();
        settings.setBooleanValue(SettingKey.DNS64_SUPPORTED, true);
        // block mode (a free feature) on
        settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_BLOCK, true);
        settings.setBooleanValue(SettingKey.BLACKLIST_ENABLED, true);
        // the network came up before the VPN starts: PathManager's callback for it (driven by a
        // network change, command 516) learns its DNS servers; the resolver asks them once the engine runs
        TunCaptureTest.component().pathManagerProvider.get().cellNetwork.callback.onAvailable(
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetwork());
        tun.startVpn();
        assertSynthesizedAnswer(DEVICE, SERVER);
    }

    /**
     * After a move: protection started on an IPv4 Wi-Fi network, an IPv6-only cellular network
     * up beside it whose DNS servers were not known yet; the device moves to the cellular network
     * (the connectivity broadcast, PathManager's callback learning its DNS servers): its resolver
     * finds the prefix, and a query first made after the move, to the IPv4 server the VPN announced
     * on Wi-Fi, reaches the DNS level's server over IPv6 and is answered.
     */
    @Test
    public void afterAMoveToAnIpv6OnlyNetworkThePrefixIsFoundAndAQueryAnswered() throws Exception {
        dns = new DnsServerStandIn(new InetSocketAddress(SERVER, 53));
        dns.addAaaa("ipv4only.arpa", "64:ff9b::c000:aa");
        dns.addA("www.example", "192.0.2.80");
        SettingsStore2 settings = TunCaptureTest.component().settingsStore2Provider.get();
        settings.setBooleanValue(SettingKey.DNS64_SUPPORTED, true);
        // block mode with its DNS level (the shipped one: 127.0.0.1 and ::1, the stand-in) on
        settings.setBooleanValue(SettingKey.FEATURE_OVERRIDE_BLOCK, true);
        settings.setBooleanValue(SettingKey.BLACKLIST_ENABLED, true);
        settings.setBooleanValue(SettingKey.DNS_USE_SAFE_DNS, true);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        TunCaptureTest.describe(cm, cm.getActiveNetwork(), NetworkCapabilities.TRANSPORT_WIFI, new LinkAddress(TunCaptureTest.address("192.168.1.10"), 24),
                EncryptedDnsTest.ANNOUNCED);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network cell = ShadowNetwork.newInstance(2);
        shadowOf(cm).addNetwork(cell, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TunCaptureTest.describe(cm, cell, NetworkCapabilities.TRANSPORT_CELLULAR, new LinkAddress(TunCaptureTest.address("2001:db8::10"), 64), SERVER);
        // connected as the app reads a network: on the Internet and in the foreground
        shadowOf(cm.getNetworkCapabilities(cell)).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm.getNetworkCapabilities(cell)).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
        tun.startVpn();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        TunCaptureTest.component().pathManagerProvider.get().cellNetwork.callback.onAvailable(cell);
        assertSynthesizedAnswer(TunCaptureTest.DEVICE, EncryptedDnsTest.ANNOUNCED);
    }

    /**
     * The cellular network's resolver finds the NAT64 prefix, and an AAAA query for www.example (an
     * A-only name) from the device to the server is answered with the synthesized AAAA.
     */
    void assertSynthesizedAnswer(InetAddress device, InetAddress server) throws IOException {
        Set<?> prefixes = null;
        for (int i = 0; i < 100 && prefixes == null; i++) {
            TunCaptureTest.sleep(100);
            prefixes = tun.service.networkService.dns64Prefixes.get(ConnectionType.CELLULAR);
        }
        assertEquals("[/64:ff9b:0:0:0:0:0:0]", String.valueOf(prefixes));
        Message query = Message.newQuery(Record.newRecord(Name.fromString("www.example."), Type.AAAA, DClass.IN));
        byte[] wire = query.toWire();
        UDPHeader udp = new UDPHeader(device, server);
        udp.build(0, new InetSocketAddress(device, 40056), new InetSocketAddress(server, 53),
                ByteBuffer.wrap(wire), true);
        tun.writePacket(udp.getBuffer(), ByteBuffer.wrap(wire));

        IPPacket reply = tun.readPacket(IPPacket.PROTOCOL_UDP);
        ByteBuffer r = reply.getBuffer();
        assertEquals(40056, UDPHeader.getDestinationPort(r, reply.getHeaderLen()));
        Message answer = new Message(Arrays.copyOfRange(r.array(), reply.getHeaderLen() + 8,
                reply.getHeaderLen() + reply.getPayloadLen()));
        assertEquals(query.getHeader().getID(), answer.getHeader().getID());
        assertEquals(Type.AAAA, answer.getQuestion().getType());
        assertEquals(1, answer.getSection(Section.ANSWER).size());
        assertEquals("64:ff9b:0:0:0:0:c000:250",
                ((AAAARecord) answer.getSection(Section.ANSWER).get(0)).getAddress().getHostAddress());
    }
}
