/*
 * Base for a single proxied client connection driven by a selector. It holds the request, the
 * upstream and downstream buffers, the attached response parser and timing, and leaves I/O,
 * registration and lifecycle to subclasses. A connection starts out recycled; attachResponse marks
 * it in use, and tryRecycle flips it back once under the object's monitor, so a second attempt is
 * refused. Helpers read policy through the controller: the profile subtype as host key, the
 * optimization level as a port, and the DNS blacklist level. The nested interfaces describe
 * response handlers and byte-counting stats listeners.
 */
package app.net.connection;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.BlacklistConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.logger.MelvinorLogger;
import com.velledex.utilities.exceptions.NotFoundException;

import app.capture.CaptureHandler;
import app.db.usage.DomainStatisticTable;
import app.inject.FeatureManager;
import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import dns.transport.Headers;
import dns.transport.HttpRequest2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.text.ParseException;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public abstract class ProxyConnection {

  public MelvinorLogger logger;

  public ProxyController controller;

  public CaptureHandler captureRule;

  public ProxyConnection2 parser;

  /**
   * volatile, so isClosed sees a close made on another thread.
   */
  public volatile boolean closed;

  public String sniHost;

  public boolean secure;

  public SslBuffer upstreamBuffer;

  public SslBuffer downstreamBuffer;

  public HttpRequest2 request;

  public FeatureManager settings;

  public int retryCount;

  public boolean forwardingEnabled = false;

  public long responseStartTime = 0;

  public long requestStartTime = 0;

  public ConnectionType connectionType = null;

  public String hostKey = null;

  public Boolean cacheable = null;

  public Boolean isHeadRequest;
  public long requestStartNanos;
  /**
   * Starts true, so tryRecycle refuses until attachResponse has marked the connection in use.
   */
  public boolean recycled = true;

  public boolean isClosed() {
    return closed;
  }

  // A HEAD request to a host name without dots
  public boolean isHeadOnlyRequest(HttpRequest2 session) {

    HttpRequest2.RequestLine line = session.getRequestLine();
    String host = session.getHeaders().getFirst(Headers.Name2.HOST);

    return line != null && line.getMethod() != null && line.getMethod().equalsIgnoreCase("HEAD") && host != null
            && Pattern.matches("^[^.]+$", host);
  }

  public boolean isRecycled() {
    return recycled;
  }

  public void onPipelinedRequestComplete() {
    logger.debug("Pipelined request: complete");
    // Requires an attached parser and restarts it for the next pipelined exchange.
    parser.begin();
  }

  public ProxyConnection2 getCurrentResponse() {
    return parser;
  }

  public SslBuffer resetLeftoverData(Logger LOG, SslBuffer bufferUpstream) {
    // Unread bytes are dropped instead of being carried to the next request; the same buffer is
    // returned either way.
    if (bufferUpstream.remaining() > 0) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Leftover data in bufferUpstream (bufferUpstream.getRemainingData=" + bufferUpstream
                .remaining() + "), resetting");
      }
      bufferUpstream.reset();
    }

    return bufferUpstream;
  }

  public void setUpstreamBuffer(SslBuffer bufferUpstream) {
    this.upstreamBuffer = bufferUpstream;
  }

  public void setConnectionType(
          ConnectionType type) {
    this.connectionType = type;
    // Requires the controller; the host key becomes the subtype of the profile for this type.
    this.hostKey = controller.getProfileFor(
            type).getSubType();
  }

  public void setSecure(boolean secure) {
    this.secure = secure;
  }

  public void markRequestStart(long now) {
    this.requestStartTime = now;
    logger.debug("DT: id={} request start={}", this.getId(), this.requestStartTime);
  }

  public abstract void initialize(int timeout,
          ProxyConnection2 connection,
          SslBuffer bufferUpstream,
          SslBuffer bufferDownstream,
          HttpRequest2 session,
          InetSocketAddress addr,
          SelectionKey key,
          CaptureHandler rule,
          boolean isCompleteRequest,
          boolean retry,
          boolean isCacheable,
          boolean logToFile,
          DomainStatisticTable.BondingMode bondingMode,
          boolean streamResponses);

  public abstract void initializeWithHeaders(int timeout,
          ProxyConnection2 connection,
          SslBuffer bufferUpstream,
          SslBuffer bufferDownstream,
          HttpRequest2 session,
          InetSocketAddress addr,
          SelectionKey key,
          CaptureHandler rule,
          boolean isCompleteRequest,
          boolean retry,
          boolean isCacheable,
          boolean logToFile,
          DomainStatisticTable.BondingMode bondingMode,
          boolean streamResponses,
          String hostname,
          ConnectionType connectionType,
          String[] lines);

  public abstract boolean canRead();

  public abstract boolean canWrite();

  public abstract boolean isDone();

  public abstract ConnectionType getType();

  /**
   * Attach a response parser
   *
   * @param response parser object
   */
  public void attachResponse(ProxyConnection2 response) {
    // A null argument keeps the current parser but still marks the connection in use.
    if (response != null) {
      parser = response;
      parser.clearState();
    }

    recycled = false;
  }

  public abstract void setTimeoutMillis(long startTime);

  public abstract void finish();

  public abstract boolean isConnectionTimedOut();

  public abstract boolean isReadable();

  public abstract boolean isWritable();

  public abstract boolean isComplete();

  public abstract long getElapsedTime();

  public abstract long getBytesIn();

  public void onRecycle() {
  }

  public abstract SelectionKey getKey();

  public abstract int getId();

  public abstract String getHost();

  public abstract String getPath();

  public abstract String getAddress();

  public abstract void onRequestBuffer(SslBuffer b);

  public abstract void onResponseBuffer(SslBuffer bufferDownstream) throws IOException;

  public abstract boolean hasPendingWrites();

  public abstract void flush() throws ClosedChannelException, CancelledKeyException, ClosedSelectorException;

  public abstract boolean isConnecting();

  public abstract Long getDeadline();

  public abstract void register(SelectionKey client) throws IOException;

  public abstract boolean selectInto(Selector selector) throws IOException;

  public abstract boolean isPermittedAddress(InetSocketAddress addr, boolean forceConnect);

  public abstract boolean processKey(SelectionKey key);

  public abstract boolean isFinished();

  public abstract SelectionKey getSelectionKey();

  public abstract boolean isPending();

  public abstract void setHostKey(String hostKey);

  public void setResponseStartTime(long now) {
    this.responseStartTime = now;
  }

  public void setRequestStartTime(long now) {
    this.requestStartTime = now;
    // The response start is set to the same instant, and setResponseStartTime can move it later.
    this.responseStartTime = now;
  }

  public boolean tryRecycle() {
    // Check and set happen under the monitor, so at most one caller gets true per attachResponse.
    synchronized (this) {
      if (recycled) {
        logger.info("id={} already recycled", getId());
        return false;
      }

      recycled = true;
      return true;
    }
  }


  public void setSniHost(String host) {
    logger.debug("Setting SNI={}", host);
    this.sniHost = host;
  }

  /**
   * Sets whether forwarding was enabled for this connection.
   *
   * @param enabled forwarding status
   */
  public void setForwardingEnabled(boolean enabled) {
    forwardingEnabled = enabled;
  }

  /**
   * Example: optimization active with level "3" returns 3; inactive returns 0.
   */
  public int getPortFromSettings() {

    // Gives 0 when optimization is off; otherwise the gate optimization level must be a decimal number or
    // parseInt throws.
    return Integer.parseInt(!settings.isOptimizeActive() ? "" + 0 :
            controller.getConnectionGate()
                    .getOptimizationLevel());
  }

  public int getBlacklistLevel() {
    SettingsStore2 settings = controller.getSettings();
    // Safe DNS takes precedence over the blacklist setting.
    if (settings.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS)) {
      int safeDnsLevel;
      try {
        // Maps the configured level name to its config id; for example id 2 gives 102 below.
        safeDnsLevel = MoboConfigInstance.get().getGlobal().getDns()
                .getEnabledConfigId(settings.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL));
      } catch (NotFoundException e) {
        Asserts.assertWithMessage(false, "Invalid level: " + settings
                        .getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL));
        // -1 marks an unknown safe DNS level, after the assertion has reported it.
        return -1;
      }
      // Safe dns levels are offset by 100 from dns levels
      return 100 + safeDnsLevel;
    }

    if (settings.getBooleanValue(SettingKey.BLACKLIST_ENABLED)) {
      return settings
              .getIntValue(SettingKey.BLACKLIST_LEVEL);
    }

    // With neither feature on, the no-filter category is returned.
    return BlacklistConfig.BlacklistCategories.CATEGORY_NONE.getValue();
  }

  public String getReferer() {
    // Requires an attached parser, as do getStatSource and getAppName.
    return parser.getReferer();
  }


  public long getResponseStartTime() {
    return this.responseStartTime;
  }

  public long getRequestStartTime() {
    return requestStartTime;
  }

  /** Package name of the app behind the client connection, the source its stats are kept under. */
  public String getStatSource() {
    return parser.getAddressOrDefault().getPackageName();
  }

  public String getAppName() {
    return parser.getAddressOrDefault().getDisplayName();
  }

  /**
   * Describes response handlers: isReadyToHandle tells whether handleResponse processes a buffer
   * itself.
   */
  public interface ConnectionEventHandler {

    void onStatusCode(int responseCode);

    boolean isReadyToHandle();

    void handleResponse(int statusCode, SslBuffer bufferUpstream) throws IOException, ParseException;

  }

  /**
   * Implemented by ConditionalResponseHandler to report bytes and completion for responses served
   * from the cache.
   */
  public interface ConnectionStatsListener {

    boolean isComplete();

    long countBytes(SslBuffer bufferUpstream);

    void onStatusCode(int statusCode);

    boolean isCached();

    long getBytesSent();

    long getBytesReceived();

  }

}
