package app.vpn.outside;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.dns.resolver.TunCaptureTest.DEVICE;
import static app.dns.resolver.TunCaptureTest.address;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;

import com.velledex.cacheengine.vpn.VpnCacheService;
import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.OpenVpnOutsideProtocolConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.common.config.ZtnaConfig;
import com.velledex.net.packets.UDPHeader;

import app.dns.resolver.TunCaptureTest;
import app.settings.SettingKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.OpenVpnGatewayStandIn;

/**
 * ZTNA: with the feature on, a packet from the tun whose destination matches a capture rule goes
 * out through the VPN service's OpenVPN session, as a data packet to the gateway the config
 * names; a packet that matches no rule does not. The tun is one end of a local socket pair.
 */
@RunWith(RobolectricTestRunner.class)
public class ZtnaCaptureTest {

    VpnCacheService service;
    final TunCaptureTest capture = new TunCaptureTest();

    @After
    public void stop() throws Exception {
        if (service != null) {
            service.stopVpn();
            capture.tun.close();
        }
    }

    @Test
    public void capturedFlowGoesThroughTheTunnel() throws Exception {
        try (OpenVpnGatewayStandIn gateway = new OpenVpnGatewayStandIn()) {
            GlobalConfig global = MoboConfigInstance.get().getGlobal();
            global.getFeature().setZtnaEnabled(true);
            ZtnaConfig ztna = global.getZtna();
            ztna.setEnabled(true);
            OpenVpnOutsideProtocolConfig openVpn = new OpenVpnOutsideProtocolConfig();
            openVpn.setRemote(new String[] {"127.0.0.1:" + gateway.getPort()});
            ztna.setOpenVpn(openVpn);
            CaptureRulesConfig rules = new CaptureRulesConfig();
            rules.setProvider("dcp");
            rules.setCaptureRules(Collections.singletonList(new CaptureRuleConfig("127.0.0.2/32",
                    CaptureRuleConfig.ForwardMode.IP, OutsideProtocolConfig.OutsideProtocol.OPENVPN)));
            ztna.setCaptureRules(rules);

            ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            LinkProperties link = new LinkProperties();
            link.addLinkAddress(new LinkAddress(address("192.0.2.10"), 24));
            shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);
            TunCaptureTest.component().settingsStore2Provider.get().setBooleanValue(SettingKey.LICENSE_ACTIVE, true);
            service = capture.startVpn();
            long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
            while (service.opcDirecter.hasActiveContext() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertFalse("tunnel up", service.opcDirecter.hasActiveContext());

            byte[] captured = udp(address("127.0.0.2"), "captured");
            udp(address("127.0.0.3"), "not captured");
            assertArrayEquals(captured, gateway.received.poll(10, TimeUnit.SECONDS));
            // the gateway echoes it: the tunnel's answer comes back through the tun
            assertArrayEquals(captured, readTun(captured.length));
            assertNull(gateway.received.poll(2, TimeUnit.SECONDS));
        }
    }

    @Test
    public void ruleMatchesItsNewRangeAfterAnEdit() throws Exception {
        CaptureRuleConfig rule = new CaptureRuleConfig("127.0.0.2/32",
                CaptureRuleConfig.ForwardMode.IP, OutsideProtocolConfig.OutsideProtocol.OPENVPN);
        assertTrue(rule.isDestinationMatch(address("127.0.0.2")));
        rule.setDomainOrIp("127.0.0.3/32");
        assertTrue(rule.isDestinationMatch(address("127.0.0.3")));
        assertFalse(rule.isDestinationMatch(address("127.0.0.2")));
    }

    /** Writes a UDP datagram from the device to the destination into the tun; returns the IP packet. */
    byte[] udp(InetAddress destination, String text) throws Exception {
        byte[] payload = text.getBytes(StandardCharsets.US_ASCII);
        UDPHeader udp = new UDPHeader(DEVICE, destination);
        udp.build(0, new InetSocketAddress(DEVICE, 40060), new InetSocketAddress(destination, 5000),
                ByteBuffer.wrap(payload), true);
        ByteBuffer header = udp.getBuffer().duplicate();
        header.position(0);
        capture.writePacket(header, ByteBuffer.wrap(payload));
        ByteBuffer packet = ByteBuffer.allocate(header.limit() + payload.length);
        return packet.put(header).put(payload).array();
    }

    byte[] readTun(int length) throws Exception {
        ByteBuffer in = ByteBuffer.allocate(length);
        capture.tun.configureBlocking(false);
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (in.hasRemaining() && capture.tun.read(in) >= 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        capture.tun.configureBlocking(true);
        return in.array();
    }
}
