/*
 * Handles DNS-over-TLS traffic for one connection. handleData frames each outgoing query with a
 * two-byte big-endian length, and onUpstreamFilled splits the decrypted stream back into
 * length-prefixed DNS messages, passing each to listener.onRequest. Before each send,
 * updateLastSentTime checks idle time against the auth provider's idle timeout and recycles the
 * request handler when the timeout is exceeded. onRecycled then builds a new handler and prepares
 * the next request. Malformed framing is logged, and unless connectOtherNetwork succeeds, it is
 * reported to dnsCache as TRUNCATED.
 */
package app.dns.resolver;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.net.packets.IPPacket;
import com.velledex.utilities.ByteBufferHelper;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.net.connection.ConnectionManager;
import app.net.connection.ProxyConnection;
import app.net.connection.ProxyConnectionFactory;
import app.net.connection.ProxyController;
import app.net.connection.SslBuffer;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.vpn.control.CacheStatusStore;
import app.vpn.control.VpnBase;
import app.api.SystemStatsTracker;
import agent.console.DnsResolver.DnsFailure;
import app.cache.file.ConnectionInfoManager;
import app.capture.CaptureHandler;
import net.melroro.ConnectionDispatcher;
import net.melroro.SocketManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.xbill.DNS.Message;

public class DotHandler extends AbstractDnsConnection {
  public int timeoutSeconds;

  public DotHandler(ConnectionType type, InetSocketAddress remoteAddr, InetSocketAddress localAddress, ProxyController proxyController, NetworkService networkService, CacheStatusStore cacheStatusStore, ProxyConnectionFactory connectionFactory, SocketManager socketManager, ConnectionDispatcher socketManager2, DnsHandlerListener listener, SystemStatsTracker systemStatsTracker, ConnectionManager connectionManager, DnsProtocolConfig dnsConfig, CaptureHandler captureHandler, VpnBase hasAppServer201Status, ConnectionInfoManager connectionInfoManager) {
    // Connection id is the remote port plus (ordinal + 1) * 1,000,000. For example, port 853 with
    // ordinal 0 gives 1000853. Ports are at most 65535, so each connection type gets its own id
    // range.
    super(remoteAddr.getPort() + ((type.ordinal() + 1) * 1000000), remoteAddr, localAddress, type, listener, networkService, connectionInfoManager, dnsConfig, captureHandler, proxyController.getSettings(), proxyController, socketManager2, connectionFactory, systemStatsTracker, socketManager, dnsConfig, cacheStatusStore);
    this.logger.warn("New DOT handler: type={} from={} to={} server={} auth={}", type, remoteAddr, localAddress, dnsConfig.getServer(), captureHandler == null ? "none" : captureHandler.getClass());
  }

  @Override
  public InetHelper.DnsProtocol getDnsProtocol() {
    return InetHelper.DnsProtocol.DOT;
  }

  @Override
  public void updateLastSentTime(IPPacket packet, String auth) throws IOException {
    // The idle check is taken before the send time is updated, so it measures the time since the
    // previous send or receive.
    boolean idle = isIdleTimeoutExceeded();
    super.updateLastSentTime(packet, auth);
    if (idle) {
      this.logger.info("DoTProbe: idle timeout exceeded recycling handler");
      recycleRequestHandler(true);
    }
    // After the send, the current timeoutSeconds is pushed to the auth provider; a
    // NotFoundException is only logged and does not fail the send.
    CaptureHandler captureHandler2 = this.authProvider;
    if (captureHandler2 != null) {
      try {
        captureHandler2.setTimeoutSeconds(this.timeoutSeconds);
      } catch (NotFoundException e) {
        this.logger.warn("DoTProbe: refreshExplicitDnsServers failed: {}", e.getMessage());
      }
    }
  }

  @Override
  public boolean isConnected() {
    ProxyConnection handler = this.requestHandler;
    return handler != null && handler.isDone();
  }

  @Override
  public void onRecycled() {
    this.logger.debug("Creating new requestHandler");
    this.requestHandler = createDefaultRequestHandler(this.session);
    prepareNextRequest(true);
  }

  @Override
  public void onUpstreamFilled(SslBuffer buffer) throws IOException {
    ByteBuffer bufferToTransform;
    int compressLaterr;
    // Any non-zero simulated error code throws here, before the try, so the buffer is neither
    // parsed nor cleared.
    if (this.settings.getIntValue(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE) != 0) {
      int error = this.settings.getIntValue(SettingKey.DNS_HANDLER_SIMULATE_ERROR_CODE);
      this.logger.warn("onDownstreamFilled simulate DNS Handler error: {}", Integer.valueOf(error));
      throw new IOException("Simulate DNS handler error: " + error);
    }
    // Feeds isIdleTimeoutExceeded, which measures from the later of this and lastSentTime.
    this.lastReceivedTime = System.currentTimeMillis();
    Asserts.assertCondition(!this.bufferReleased);
    ByteBuffer pending = buffer.toReadBuffer();
    try {
      int total = pending.limit();
      if (total != 0) {
        do {
          // Each DoT message is preceded by a two-byte length
          if (pending.remaining() < 2) {
            // Zero bytes left means every message was consumed. A single leftover byte cannot hold
            // a length prefix and is treated as a truncated response.
            if (pending.remaining() != 0) {
              this.logger.error("Bad DoT response: len={}/{}", Integer.valueOf(pending.remaining()), Integer.valueOf(total));
              if (!connectOtherNetwork()) {
                this.dnsCache.reportError(DnsFailure.TRUNCATED);
              }
            }
            break;
          }
          // getShort is signed, so lengths above 32767 come out negative and fail the check below.
          // The minimum of 12 is the size of a DNS header.
          int limitLater = pending.getShort();
          if (limitLater > pending.remaining() || limitLater < 12) {
            this.logger.warn("Invalid DoT payload, len={} remaining={}", Short.valueOf((short) limitLater), Integer.valueOf(pending.remaining()));
            // A zero length read at the very end of the buffer is not reported. Neither is any bad
            // length once connectOtherNetwork has switched networks.
            if ((limitLater == 0 && pending.position() == total) || connectOtherNetwork()) {
              break;
            }
            this.dnsCache.reportError(DnsFailure.TRUNCATED);
            break;
          }
          compressLaterr = pending.position();
          // If the message ends before the limit, it is copied out and the next message starts at
          // start + length. Otherwise the message runs to the end of the buffer, so the buffer
          // itself is compacted and reused with the message at index 0. The position then becomes
          // the message length, and the next pass finds nothing remaining and breaks out.
          if (pending.position() + limitLater < pending.limit()) {
            bufferToTransform = ByteBuffer.wrap(Arrays.copyOfRange(pending.array(), pending.position(), pending.position() + limitLater));
            compressLaterr += limitLater;
          } else {
            pending.compact();
            ByteBufferHelper.flip(pending);
            bufferToTransform = pending;
            compressLaterr = limitLater;
          }
          // A well-formed message clears a prior error state and flushes the auth provider.
          if (hasErrorOrUnknown()) {
            setError(false, null);
            if (this.authProvider != null) {
              this.authProvider.flush();
            }
          }
          this.logger.debug("id={} handling DNS response: len={} total={} remaining={}", Integer.valueOf(this.connectionId), Short.valueOf((short) limitLater), Integer.valueOf(total), Integer.valueOf(pending.remaining()));
          try {
            // inProcess is toggled under the lock around the callback. The finally block always
            // resets it and moves past this message, so a failed write is logged and the loop
            // continues with the next message.
            synchronized (this) {
              this.inProcess = true;
            }
            // The last argument is true only when an auth provider exists and its handleBuffer
            // returns true.
            this.listener.onRequest(this, this.remoteAddress, this.localAddress, bufferToTransform, this.authProvider != null && this.authProvider.handleBuffer(bufferToTransform));
            this.responseHandled = true;
          } catch (IOException e) {
            this.logger.error("Can't write", e);
          } finally {
            synchronized (this) {
              this.inProcess = false;
            }
            ByteBufferHelper.position(pending, compressLaterr);
          }
        } while (pending.position() < total);
      }
    } finally {
      // If bufferReleased was set during handling, the buffer is left uncleared, and
      // responseBuffer must by then refer to a different buffer. Otherwise the consumed data is
      // cleared here.
      if (this.bufferReleased) {
        Asserts.assertCondition(this.responseBuffer != buffer);
        this.bufferReleased = false;
      } else {
        buffer.clearData();
      }
    }
  }

  @Override
  public void handleData(byte[] encoded, String auth) {
    // The secure-mode transform runs before framing, so the length prefix counts the transformed
    // bytes.
    if (this.authProvider != null && this.authProvider.isSecureMode()) {
      encoded = this.authProvider.transformPayload(encoded, 0, false, auth);
    }
    if (this.logger.isTraceEnabled()) {
      try {
        this.logger.trace("{}: prepared next request: {}", getClass().getSimpleName(), new Message(encoded).toString());
      } catch (IOException e) {
        Asserts.assertWithMessage(false, e.getMessage());
      }
    }
    // The length is written big-endian: a 300-byte query gets the prefix 0x01 0x2C.
    byte[] sizeBuf = new byte[2];
    short size = (short) encoded.length;
    sizeBuf[0] = (byte) ((size >> 8) & 0xff);
    sizeBuf[1] = (byte) (size & 0xff);
    this.requestBuffer.writeBytes(sizeBuf);
    this.requestBuffer.writeBytes(encoded);
  }

  public final boolean isIdleTimeoutExceeded() {
    if (this.authProvider != null) {
      long idleTimeout = 0;
      try {
        idleTimeout = this.authProvider.getIdleTimeout();
      } catch (NotFoundException e) {
        this.logger.error("DoTProbe: Missing config for max idle connections timeout: {}", e.getMessage());
        return false;
      }
      // The idle time is measured in milliseconds from the latest send or receive. For example,
      // last activity 40000 ms ago with a timeout of 30000 returns true. When the timeout config
      // is missing, the method returns false and the handler is not recycled.
      if (System.currentTimeMillis() - Math.max(this.lastSentTime, this.lastReceivedTime) > idleTimeout) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int getIpProtocol() {
    // 6 is the IP protocol number for TCP.
    return 6;
  }

  @Override
  public boolean isRunning() {
    return true;
  }
}
