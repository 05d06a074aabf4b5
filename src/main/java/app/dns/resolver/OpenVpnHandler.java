/*
 * Carries IP packets over an OpenVPN outside connection. sendToServer creates the request handler
 * on first use, checks that the destination is permitted, then loads the buffer into
 * upstreamBuffer and flushes it. flushAndRegister writes pending downstream data to vpnPlatform.
 * The server defaults to the first option_remote entry of the capture handler's OPENVPN config.
 * getLocalAddress returns that remote address, so sendToServer refuses to send until one is set.
 * The handler is put in the ESTABLISHED state at construction.
 */
package app.dns.resolver;

import com.velledex.common.config.OpenVpnOutsideProtocolConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.api.SystemStatsTracker;
import app.capture.CaptureHandler;
import app.net.connection.CacheIndex;
import app.net.connection.ConnectionManager;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.net.icmp.packet.TcpPacket;
import app.settings.Asserts;
import app.vpn.control.VpnBase;
import net.melroro.ConnectionDispatcher;
import net.melroro.SocketManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class OpenVpnHandler extends IpForwardHandler {
  public OpenVpnHandler(int connId, ProxyController proxyController, NetworkService networkService2, ProxyConnectionFactory connectionFactory, SocketManager socketManager, CacheIndex cacheIndex, SystemStatsTracker systemStatsTracker, ConnectionManager connectionJobQueue, ConnectionDispatcher socketManager2, CaptureHandler captureHandler, VpnBase hasAppServer201Status, TcpHandler.Listener listener) throws NotFoundException {
    super(connId, proxyController, networkService2, connectionFactory, socketManager, cacheIndex, systemStatsTracker, connectionJobQueue, socketManager2, captureHandler, hasAppServer201Status, listener);
    // Only consulted when the superclass left remoteAddress null. A missing or empty option_remote
    // keeps it null. In debug builds the host must be an IP literal, so building the
    // InetSocketAddress needs no name lookup.
    if (this.remoteAddress == null) {
      OpenVpnOutsideProtocolConfig ovpnConfig = (OpenVpnOutsideProtocolConfig) captureHandler.getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol.OPENVPN);
      if (ovpnConfig.getOption_remote() != null && ovpnConfig.getOption_remote().length > 0) {
        Asserts.assertCondition(!Asserts.isDebug() || InetHelper.isIpLiteral(ovpnConfig.getOption_remote()[0].getHostString()));
        this.remoteAddress = new InetSocketAddress(ovpnConfig.getOption_remote()[0].getHostString(), ovpnConfig.getOption_remote()[0].getPort());
      }
    }
    setState(TcpPacket.TcpState.ESTABLISHED);
  }

  @Override
  public int flushAndRegister() {
    // Returns the byte count that was pending, or 0 if nothing was pending. A failed send is
    // logged and the buffer is still cleared, so that data is dropped rather than retried.
    synchronized (this.lockWrite) {
      int pending = this.downstreamBuffer.remaining();
      if (pending > 0) {
        try {
          sendToClient(this.downstreamBuffer.toReadBuffer());
        } catch (IOException ex) {
          this.logger.error("Error sending payload {}", ex.getMessage());
        }
        this.downstreamBuffer.clearData();
      }
      return pending;
    }
  }

  @Override
  public void sendToServer(InetSocketAddress destination, ByteBuffer buffer) throws IOException {
    this.logger.debug("Captured IP sendToServer: {} {}", destination, buffer);
    if (getLocalAddress() != null) {
      // lockRead serializes handler creation and writes into upstreamBuffer.
      synchronized (this.lockRead) {
        try {
            if (this.requestHandler == null) {
                // The handler is created on the first send, with the destination of that call.
                this.requestHandler = this.connectionListener.createConnection(destination, null, null, getAppId(), getForwardMode());
                initRequestHandler(this.requestHandler, null, false, true);
            }
            if (!this.requestHandler.isPermittedAddress(destination, true)) {
                throw new IOException("Destination " + destination + " unreachable");
            }
            this.upstreamBuffer.setBuffer(buffer, true);
            this.requestHandler.flush();
        } catch (RuntimeException e) {
            this.logger.error("Unexpected error initializing requestHandler", e);
            this.requestHandler = null;
            throw new IOException(e);
        }
      }
      return;
    }
    throw new IOException("No ovpn server set");
  }

  public void sendToClient(ByteBuffer data) throws IOException {
    this.logger.debug("sendToClient: {}", data);
    // the tunnel's downstream data are whole IP packets, written back into the tun
    this.vpnPlatform.write(data);
  }

  @Override
  public InetSocketAddress getLocalAddress() {
    // Returns the OpenVPN server address, not a local one; sendToServer uses it to tell whether a
    // server is configured.
    return this.remoteAddress;
  }
}
