/*
 * Abstract TcpHandler base for handlers that forward whole IP traffic. It reports ForwardMode.IP
 * and leaves sendToServer, which pushes a buffer toward a destination, to subclasses. Its
 * constructor passes every argument unchanged to TcpHandler.
 */
package app.dns.resolver;

import com.velledex.common.config.CaptureRuleConfig;

import app.api.SystemStatsTracker;
import app.capture.CaptureHandler;
import app.net.connection.CacheIndex;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.vpn.control.VpnBase;
import net.melroro.ConnectionDispatcher;
import net.melroro.SocketManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public abstract class IpForwardHandler extends TcpHandler {

    public IpForwardHandler(int i, ProxyController proxyController, NetworkService networkService, ProxyConnectionFactory connectionFactory, SocketManager socketManager, CacheIndex cacheIndex, SystemStatsTracker systemStatsTracker, ConnectionManager connectionJobQueue, ConnectionDispatcher socketManager2, CaptureHandler captureHandler, VpnBase hasAppServer201Status, TcpHandler.Listener listener) {
        super(i, proxyController, networkService, connectionFactory, socketManager, cacheIndex, systemStatsTracker, connectionJobQueue, socketManager2, captureHandler, hasAppServer201Status, listener);
    }


    /**
     * Implementations signal an undeliverable buffer with IOException; OpenVpnHandler does so when
     * no server is set, the destination is not permitted, or handler setup fails.
     */
    public abstract void sendToServer(InetSocketAddress inetSocketAddress, ByteBuffer byteBuffer) throws IOException;

    @Override
    public CaptureRuleConfig.ForwardMode getForwardMode() {
        return CaptureRuleConfig.ForwardMode.IP;
    }
}
