/*
 * Declares a DNS resolver that also acts as an address resolver and a network redirect listener.
 * It answers a request from a question hash and the raw data, and signals a missing answer with
 * NotFoundException. It is wired up through init, setNetwork, setListener and setCallbackHandler,
 * and stop ends it.
 */
package app.dns.resolver;

import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.AddressResolver;
import app.capture.CaptureHandler;
import app.account.lookup.VpnController;
import app.dns.route.DnsRouteMap;
import app.settings.NetworkRedirectListener;
import app.settings.SettingKey;

import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.xbill.DNS.Message;

public interface DnsResolver extends AddressResolver, NetworkRedirectListener
{
    ByteBuffer resolve(int[] questionHash, ByteBuffer data, boolean autoReply,
        Message request, CaptureHandler captureHandler) throws NotFoundException;

    void init(SettingKey key, NetworkService networkService);
    void setListener(DnsRouteMap.Route listener);
    void stop();

    void setCallbackHandler(VpnController vpnController);
    boolean isEnabled();
    boolean isRoutable(InetAddress address);

    IPPacket[] splitPackets(IPPacket packet);
    void setNetwork(NetworkService networkService);
}
