package app.capture;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.CaptureRuleConfig;
import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.net.CIDRUtils;
import com.velledex.utilities.exceptions.ConfigurationException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.net.tls.ProxyMarker;
import app.settings.Converter2;
import app.settings.IpAddressInfo;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;

import org.xbill.DNS.Message;

/**
 * Contract for a capture handler. Several getters throw NotFoundException when the value is not
 * configured; NoOpCaptureHandler reads this as "use the default".
 */
public interface CaptureHandler {

  void flush();

  boolean isProtocolEnabled(InetHelper.DnsProtocol dnsProtocol);

  boolean isDnsEnabled();

  String getDnsServer() throws NotFoundException;

  boolean isPermitted(HttpResponse response) throws IOException;

  void registerObserver(ProxyMarker proxyMarker);

  boolean isRunning();

  boolean addConfigListener(ConfigListener configListener);

  boolean shouldBlockQuery(Message message);

  void setTimeoutSeconds(int randomTimeout) throws NotFoundException;

  long getHeartbeatInterval() throws NotFoundException;

  boolean isAddressAllowed(InetSocketAddress regionalDnsServer);

  void start();

  String getLocalAddress() throws NotFoundException;

  /** The host name of the capture proxy that resolveAddress forwards to, for SNI. */
  String getProxyHostname() throws NotFoundException;

  boolean isActive();

  InetHelper.DnsProtocol getDnsProtocol() throws NotFoundException, ConfigurationException;

  void setRetryCount(int retryCount);

  boolean isDomainAllowed(String hostName);

  /**
   * Overload of isPermitted that checks an address and TLS flag instead of a response.
   */
  boolean isPermitted(InetAddress localhost, boolean ssl, IpAddressInfo ipAddressInfo);

  void setDnsEnabled(boolean enableDns) throws NotFoundException;

  String getStatus();

  boolean applyChange(boolean ssl);

  int getPortFor(InetHelper.DnsProtocol regional) throws NotFoundException;

  boolean shouldReturnLocal(Message message, boolean[] result);

  long getIdleTimeout() throws NotFoundException;

  InetHelper.DnsProtocol getDefaultProtocol() throws NotFoundException;

  void removeConfigListener(ConfigListener configListener);

  boolean executeDnsQueriesInParallel(boolean acceptNonRegionalDns, ByteBuffer[] requestBuffers,
      Message[] localResults, boolean[] isLocal, Converter2<NamePair, Boolean> responseHandler,
      ConnectionType currentNetworkType, ConnectionType previousNetworkType,
      IpAddressInfo currentIgrp, IpAddressInfo previousIgrp);

  boolean handleBuffer(ByteBuffer writeBuffer);

  void reset();

  boolean isReady();

  void close();

  CaptureRuleConfig findCaptureRule(Object host, int port, CaptureRuleConfig.ForwardMode forwardMode,
      CaptureRuleConfig.NetworkProtocol networkProtocol) throws NotFoundException;

  boolean rewriteBuffer(NameRewriter response, ByteBuffer dst);

  String getBindAddress();

  /** Name of the header that carries the DoH authentication, or null when none is sent. */
  default String getAuthHeaderName() {
    return null;
  }

  /** Value for that header, or null while authentication has not completed. */
  default String getAuthHeaderValue() {
    return null;
  }

  void recordEvent(String dnsRetryInit, String remoteDnsIp, long startedAt);

  Runnable getHeartbeatTask() throws NotFoundException;

  HostnameVerifier getHostnameVerifier(String hostReg) throws NotFoundException;

  HttpRequest2 resolveConfig(HttpRequest2 httpRequest2) throws NotFoundException;

  boolean isHostBlocked(String host);

  CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException;

  DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException;

  OpenVpnServersConfig getOpenVpnServersConfig() throws NotFoundException;

  OutsideProtocolConfig getOutsideProtocolConfig(OutsideProtocolConfig.OutsideProtocol protocol)
      throws NotFoundException;

  boolean isProtocolAllowed(InetHelper.DnsProtocol regional, boolean ssl);

  byte[] transformPayload(byte[] payload, int length, boolean isEphemeralKeyGen,
      String deviceType2);

  InetSocketAddress resolveAddress(InetSocketAddress address, HttpRequest2 httpRequest2,
      String hostReg) throws NotFoundException;

  void stop();

  boolean hasRule(Object host, int port);

  boolean shouldCapture(String hostReg, HttpRequest2 httpRequest2, HttpResponse httpResponse);

  boolean isSecureMode();

  boolean isOutsideProtocolEnabled();

  Set<CIDRUtils> getCidrRanges();

  int getPort() throws NotFoundException;

  boolean sendResponses(boolean ssl, Map<String, InetHelper.DnsQueryType> queryTypeMap2,
      IpAddressInfo igrp, int count, Message[] requestBuffers);

  HttpRequest2 applyDefaults(HttpRequest2 httpRequest2, boolean updateTimestamp, String protocolName)
      throws NotFoundException;

  void setOutsideProtocolConfig(OutsideProtocolConfig outsideProtocolConfig);

  String getProtocolName(InetHelper.DnsProtocol version4);

  long getTimeout() throws NotFoundException;

  boolean isExpired(long timestamp);

  void recordPort(String src, int dstPort);

  boolean setDomainState(String hostName, boolean allowed);

  /**
   * Only meaningful while a heartbeat is configured; NoOpCaptureHandler throws here.
   */
  boolean isHeartbeatOverdue(long lastHeartbeatTime);

  /**
   * Immutable pair of strings; both fields are final and may be null.
   */
  class NamePair {
    public final String key;
    public final String value;

    public NamePair(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  /**
   * Has no methods; implementations only mark themselves as listeners.
   */
  interface ConfigListener {
    
  }

  /**
   * Callback that rewrites a name.
   */
  public static interface NameRewriter {
    /**
     * Takes a name and returns the name to use in its place.
     */
    public String rewrite(String originalName);
  }


}
