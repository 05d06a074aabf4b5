package app.dns.resolver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.net.packets.IPPacket;

import app.net.icmp.packet.TcpPacket;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.PathManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Network choice for a relayed connection: with Wi-Fi up beside the device's active cellular
 * network and bonding's load balancing on with its whole share on Wi-Fi, the origin socket of a
 * TCP connection relayed from the tun is bound to the Wi-Fi network, not left on cellular.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayNetworkChoiceTest {

    final TunCaptureTest tun = new TunCaptureTest();

    @After
    public void stop() throws Exception {
        tun.stop();
    }

    @Test
    public void relayedConnectionIsBoundToTheLoadBalancedNetwork() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        TunCaptureTest.deviceNetwork();
        Network cell = cm.getActiveNetwork();
        Network wifi = ShadowNetwork.newInstance(2);
        shadowOf(cm).addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(wifi, caps);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(TunCaptureTest.address("198.51.100.20"), 24));
        shadowOf(cm).setLinkProperties(wifi, link);

        // the user's bonding settings, read as the service starts
        SettingsStore2 settings = TunCaptureTest.component().settingsStore2Provider.get();
        settings.setBooleanValue(SettingKey.WIFI_LOADBAL_ENABLED, true);
        settings.setStringIfChanged(SettingKey.WIFI_LOADBAL_PERCENT, "0");
        tun.startVpn();
        // Wi-Fi comes up, as the service reports a connectivity change: the path manager takes it up
        ((PathManager) tun.service.pathManager).switchTo(ConnectionType.WIFI);
        TunCaptureTest.settle();

        try (ServerSocket origin = new ServerSocket(0, 1, TunCaptureTest.LOOPBACK)) {
            tun.writeTcp(origin.getLocalPort(), 1000, 0, TcpPacket.FLAG_SYN, new byte[0]);
            IPPacket synAck = tun.readPacket(IPPacket.PROTOCOL_TCP);
            long serverSeq = (synAck.getBuffer().getInt(synAck.getHeaderLen() + 4) & 0xffffffffL) + 1;
            tun.writeTcp(origin.getLocalPort(), 1001, serverSeq, TcpPacket.FLAG_ACK, new byte[0]);
            byte[] request = "GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
            tun.writeTcp(origin.getLocalPort(), 1001, serverSeq, TcpPacket.FLAG_ACK | TcpPacket.FLAG_PSH, request);
            origin.setSoTimeout(10000);
            try (Socket accepted = origin.accept()) {
                assertEquals(1, shadowOf(wifi).boundSocketCount());
                assertEquals(0, shadowOf(cell).boundSocketCount());
            }
        }
    }
}
