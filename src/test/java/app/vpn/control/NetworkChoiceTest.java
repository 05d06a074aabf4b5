package app.vpn.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.cacheengine.vpn.VpnCacheService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.Socket;

import net.jalreria.socket.SocketConnection;

/**
 * Network choice per socket: the VPN service's path manager binds a socket to the network of the
 * type asked for (cellular or Wi-Fi) once that network is up, and leaves it unbound before.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChoiceTest {

    @Test
    public void socketIsBoundToTheNetworkOfItsType() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network cell = cm.getActiveNetwork();
        describe(cm, cell, NetworkCapabilities.TRANSPORT_CELLULAR, "192.0.2.10");
        Network wifi = ShadowNetwork.newInstance(2);
        shadowOf(cm).addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        describe(cm, wifi, NetworkCapabilities.TRANSPORT_WIFI, "198.51.100.20");
        VpnCacheService service = Robolectric.buildService(VpnCacheService.class).create().get();
        PathManager paths = (PathManager) service.pathManager;

        Socket early = new Socket();
        assertFalse(paths.bindSocketWithMethod(new SocketConnection(early), ConnectionType.WIFI, 1));
        assertFalse(shadowOf(wifi).isSocketBound(early));

        // Wi-Fi becomes the active type, as the service reports a connectivity change
        paths.switchTo(ConnectionType.WIFI);
        Socket onCell = new Socket();
        Socket onWifi = new Socket();
        assertTrue(paths.bindSocketWithMethod(new SocketConnection(onCell), ConnectionType.CELLULAR, 2));
        assertTrue(paths.bindSocketWithMethod(new SocketConnection(onWifi), ConnectionType.WIFI, 3));
        assertTrue(shadowOf(cell).isSocketBound(onCell));
        assertFalse(shadowOf(wifi).isSocketBound(onCell));
        assertTrue(shadowOf(wifi).isSocketBound(onWifi));
        assertFalse(shadowOf(cell).isSocketBound(onWifi));
    }

    static void describe(ConnectivityManager cm, Network network, int transport, String address) throws Exception {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getByName(address), 24));
        shadowOf(cm).setLinkProperties(network, link);
    }
}
