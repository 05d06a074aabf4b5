package app.dns.resolver;

import static org.junit.Assert.assertEquals;

import android.net.LinkAddress;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.net.packets.IPPacket;
import com.velledex.net.packets.UDPHeader;

import app.cache.vpn.AppComponent;
import app.capture.CaptureHandler;
import app.capture.NoOpCaptureHandler;
import app.settings.SettingKey;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.OPTRecord;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

import standin.DnsServerStandIn;

/**
 * The user's DNS level speaks plain DNS, DNS over TLS or over HTTPS: a query the device sends to
 * the DNS server the VPN announced is resolved by the level's server, the DNS stand-in on that
 * protocol (its certificate trusted through the platform's trust store), and its answer comes
 * back through the tun to the device, from the announced server.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedDnsTest {

    /** The DNS server the VPN announces (the network's); nothing answers there. */
    static final InetAddress ANNOUNCED = TunCaptureTest.address("192.0.2.53");

    final TunCaptureTest tun = new TunCaptureTest();
    /** One for the class: the platform's trust store is read once per run. */
    static DnsServerStandIn dns;

    @AfterClass
    public static void stopServer() {
        if (dns != null) {
            dns.close();
        }
    }

    @After
    public void stop() throws Exception {
        tun.stop();
    }

    @Test
    public void queryIsResolvedOverUdp() throws Exception {
        assertResolved(resolveThrough("IP", server().getAddress(), null, "www.example."));
    }

    @Test
    public void queryIsResolvedOverTls() throws Exception {
        assertResolved(resolveThrough("DOT", server().startDot(), null, "www.example."));
    }

    @Test
    public void queryIsResolvedOverHttps() throws Exception {
        assertResolved(resolveThrough("DOH", server().startDoh(), null, "www.example."));
    }

    /**
     * A DNS filter level (its entry names a DNS provider): the device's queries reach the level's
     * server with the device's identity (EDNS0 option 26946), and a name the filter blocks is refused.
     */
    @Test
    public void blockedNameIsRefusedByTheFilterLevel() throws Exception {
        AuthProviderConfig filter = new AuthProviderConfig();
        filter.setType("DNS");
        MoboConfigInstance.get().getGlobal().getAuthProviders().put("dnsfilter", filter);
        try {
            Message answer = resolveThrough("IP", server().getAddress(), "dnsfilter", "ads.example.");
            assertEquals(Rcode.NXDOMAIN, answer.getHeader().getRcode());
            OPTRecord opt = dns.queries.get(dns.queries.size() - 1).getOPT();
            assertEquals(26946, opt.getOptions().get(0).getCode());
        } finally {
            MoboConfigInstance.get().getGlobal().getAuthProviders().remove("dnsfilter");
        }
    }

    /**
     * A DoT handler whose auth provider sets an idle timeout: a query sent after the connection sat
     * idle longer than that recycles the handler, dropping what was left in its request buffer.
     */
    @Test
    public void queryAfterIdleTimeoutRecyclesTheTlsHandler() throws Exception {
        TunCaptureTest.deviceNetwork();
        tun.startVpn();
        AppComponent app = TunCaptureTest.component();
        DnsProtocolConfig level = new DnsProtocolConfig();
        level.setServer("127.0.0.1");
        CaptureHandler idleAfterOneSecond = new NoOpCaptureHandler() {
            @Override
            public long getIdleTimeout() {
                return 1000;
            }
        };
        DotHandler dot = new DotHandler(ConnectionType.CELLULAR, new InetSocketAddress(ANNOUNCED, 853),
                new InetSocketAddress(TunCaptureTest.DEVICE, 40055), app.proxyControllerProvider.get(), null, null,
                null, null, null, null, app.systemStatsTrackerProvider.get(), null, level, idleAfterOneSecond, null,
                app.connectionInfoManagerProvider.get());
        dot.lastSentTime = System.currentTimeMillis() - 5000;
        dot.lastReceivedTime = dot.lastSentTime;
        dot.requestBuffer.writeBytes(new byte[] {0, 12});

        dot.updateLastSentTime(null, null);

        assertEquals(0, dot.requestBuffer.remaining());
    }

    static void assertResolved(Message answer) {
        assertEquals(Rcode.NOERROR, answer.getHeader().getRcode());
        assertEquals("192.0.2.80", ((ARecord) answer.getSection(Section.ANSWER).get(0)).getAddress().getHostAddress());
    }

    /** Made in the first test, once the Android environment (its security providers) is up. */
    static DnsServerStandIn server() throws Exception {
        if (dns == null) {
            dns = new DnsServerStandIn();
            dns.addA("www.example", "192.0.2.80");
            System.setProperty("javax.net.ssl.trustStore", dns.getTrustStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", DnsServerStandIn.TRUST_STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Android's default hostname verifier (the JVM's refuses every name)
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        }
        return dns;
    }

    /** The answer the device gets from the announced server for a name, the level (and its provider) set. */
    Message resolveThrough(String protocol, InetSocketAddress server, String provider, String name) throws Exception {
        int queries = dns.queries.size();
        TunCaptureTest.deviceNetwork(new LinkAddress(TunCaptureTest.address("192.0.2.10"), 24), ANNOUNCED);
        DnsProtocolConfig level = new DnsProtocolConfig();
        level.setProtocol(protocol);
        level.setServer("127.0.0.1");
        level.setServers4(new String[] {"127.0.0.1"});
        level.setPort(server.getPort());
        level.setProvider(provider);
        MoboConfigInstance.get().getGlobal().getDns().getExplicit().put("encrypted", level);
        TunCaptureTest.component().settingsStore2Provider.get().setStringIfChanged(SettingKey.DNS_SAFE_DNS_LEVEL, "encrypted");
        tun.startVpn();

        Message query = Message.newQuery(Record.newRecord(Name.fromString(name), Type.A, DClass.IN));
        byte[] wire = query.toWire();
        UDPHeader udp = new UDPHeader(TunCaptureTest.DEVICE, ANNOUNCED);
        udp.build(0, new InetSocketAddress(TunCaptureTest.DEVICE, 40055), new InetSocketAddress(ANNOUNCED, 53),
                ByteBuffer.wrap(wire), true);
        tun.writePacket(udp.getBuffer(), ByteBuffer.wrap(wire));

        IPPacket reply = tun.readPacket(IPPacket.PROTOCOL_UDP);
        ByteBuffer r = reply.getBuffer();
        assertEquals(ANNOUNCED, reply.getSource());
        assertEquals(40055, UDPHeader.getDestinationPort(r, reply.getHeaderLen()));
        Message answer = new Message(Arrays.copyOfRange(r.array(), reply.getHeaderLen() + 8,
                reply.getHeaderLen() + reply.getPayloadLen()));
        assertEquals(query.getHeader().getID(), answer.getHeader().getID());
        assertEquals(queries + 1, dns.queries.size());
        return answer;
    }
}
