/*
 * Lookup contract for TrafficForwarder objects, found by host name or by IP address and port; each
 * lookup takes a default forward mode and may throw NotFoundException. It also reports bytes
 * transferred and uptime, and can be configured, connected to a router and socket manager, and
 * stopped.
 */
package app.net.connection;

import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.MoboConfigBase;
import com.velledex.utilities.exceptions.NotFoundException;

import net.melroro.SocketManager;

import java.net.InetAddress;

/**
 * 按 host 或 ip:port 提供 {@link TrafficForwarder}
 */
public interface ForwarderRegistry {

    boolean isEnabled();

    TrafficForwarder getForwarder(final String hostName, final CaptureRuleConfig.ForwardMode defaultRule) throws NotFoundException;

    void setHandler(final DcpRequestRouter dcpRequestRouter, final SocketManager socketManager);

    void configure(final MoboConfigBase config);

    // 获取该 ip:port 对应的 Forwarder 对象
    TrafficForwarder getForwarderFor(InetAddress inetAddress, int port, CaptureRuleConfig.ForwardMode defaultMode) throws NotFoundException;

    long getBytesTransferred();

    void stop();

    long getUptime();
}
