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

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;

import org.xbill.DNS.Message;

/**
 * Inert handler. Predicates return false, and pass-through methods return their input unchanged.
 * Other getters either return null or throw NotFoundException, so callers must handle both,
 * depending on the method.
 */
public class NoOpCaptureHandler implements CaptureHandler {

  /**
   * Stateless and shared. It returns the same immutable empty list for every protocol, including
   * null.
   */
  public static final Converter2<InetHelper.DnsProtocol, List<String>> emptyProtocolMap =
      new Converter2<InetHelper.DnsProtocol, List<String>>() {
        @Override
        public List<String> func(InetHelper.DnsProtocol dnsProtocol) {
          return Collections.emptyList();

        }
      };

  @Override
  public boolean isPermitted(HttpResponse httpResponse) {
    return false;
  }

  @Override
  public void registerObserver(ProxyMarker proxyMarker) {

  }

  @Override
  public boolean isRunning() {
    return false;
  }

  @Override
  public boolean isProtocolEnabled(InetHelper.DnsProtocol dnsProtocol) {
    return false;
  }

  @Override
  public boolean isDnsEnabled() {
    return false;
  }

  @Override
  public boolean isDomainAllowed(String hostName) {
    return false;
  }

  @Override
  public boolean shouldBlockQuery(Message query) {
    return false;
  }

  @Override
  public long getHeartbeatInterval() throws NotFoundException {
    throw new NotFoundException("HB not enabled");
  }

  @Override
  public boolean isAddressAllowed(InetSocketAddress usRegionalDnsServer) {
    return false;
  }

  @Override
  public void start() {

  }
  @Override
  public boolean addConfigListener(ConfigListener listener) {

    // Reports success although the listener is neither stored nor ever notified.
    return true;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public boolean shouldReturnLocal(Message msg, boolean[] result) {
    return false;
  }

  @Override
  public InetHelper.DnsProtocol getDnsProtocol() throws NotFoundException,
      ConfigurationException {

    // Null rather than NotFoundException; callers must null-check the protocol.
    return null;
  }

  @Override
  public long getIdleTimeout() throws NotFoundException {

    throw new NotFoundException();
  }

  @Override
  public InetHelper.DnsProtocol getDefaultProtocol() throws NotFoundException {

    return null;
  }

  @Override
  public void setRetryCount(int retryCount) {

  }

  @Override
  public void setDnsEnabled(boolean enableDns) throws NotFoundException {

  }

  @Override
  public String getStatus() {

    return null;
  }

  @Override
  public boolean isPermitted(InetAddress localhost, boolean ssl,
      IpAddressInfo ipAddressInfo) {

    return false;
  }

  @Override
  public void removeConfigListener(ConfigListener listener) {

  }


  @Override
  public Runnable getHeartbeatTask() throws NotFoundException {
    throw new NotFoundException("HB not enabled");
  }


  @Override
  public boolean applyChange(boolean ssl) {

    return false;
  }

  @Override
  public String getDnsServer() throws NotFoundException {

    throw new NotFoundException();
  }

  @Override
  public boolean handleBuffer(ByteBuffer writeBuffer) {
    return false;
  }

  @Override
  public void reset() {

  }

  @Override
  public boolean isReady() {

    return false;
  }

  @Override
  public void close() {

  }

  @Override
  public boolean rewriteBuffer(NameRewriter response, ByteBuffer buffer) {
    return false;
  }

  @Override
  public String getBindAddress() {
    return null;
  }

  @Override
  public void recordEvent(String photoloadRequest, String buildName, long currentTimeMillis) {

  }

  @Override
  public HostnameVerifier getHostnameVerifier(String hostReg)
      throws NotFoundException {
    throw new NotFoundException("Use default");
  }

  @Override
  public HttpRequest2 resolveConfig(HttpRequest2 httpRequest2)
      throws NotFoundException {
    // Returns the same request object, so no defaults or overrides are applied.
    return httpRequest2;
  }

  @Override
  public boolean isHostBlocked(String host) {
    return false;
  }

  @Override
  public byte[] transformPayload(byte[] payload, int caProtocol,
      boolean isLocSourceNear, String country) {
    // Returns the very array passed in, ignoring the other arguments; callers that change the
    // result also change their input.
    return payload;
  }

  @Override
  public InetSocketAddress resolveAddress(InetSocketAddress onemthRegionalDnsServer,
      HttpRequest2 httpRequest2 , String hostReg) throws NotFoundException {
    // The address given is returned as is, so no remapping takes place.
    return onemthRegionalDnsServer;

  }

  @Override
  public void stop() {

  }

  @Override
  public boolean shouldCapture(String hostReg, HttpRequest2 httpRequest2,
      HttpResponse httpResponse) {
    return false;
  }

  @Override
  public boolean isSecureMode() {
    return false;
  }

  public Converter2<InetHelper.DnsProtocol, List<String>> getProtocolMap() {
    return emptyProtocolMap;
  }

  @Override
  public int getPort() throws NotFoundException {
    // Returns 0 instead of throwing, unlike getPortFor, so a caller cannot tell "no port" from
    // "not configured".
    return 0;
  }

  @Override
  public int getPortFor(InetHelper.DnsProtocol requestedType) throws NotFoundException {
    throw new NotFoundException("Not applicable");
  }

  @Override
  public HttpRequest2 applyDefaults(HttpRequest2 httpRequest2,
      boolean hasHeaderResult, String protocolName) throws NotFoundException {
    return httpRequest2;
  }

  @Override
  public String getProtocolName(InetHelper.DnsProtocol dnsProtocol) {
    return null;
  }

  @Override
  public boolean isExpired(long now) {
    return false;
  }

  @Override
  public boolean isOutsideProtocolEnabled() {
    return false;
  }

  @Override
  public Set<CIDRUtils> getCidrRanges() {
    // Null, not an empty set; iterating callers must check first.
    return null;
  }

  @Override
  public boolean setDomainState(String hostName, boolean allowed) {
    return false;
  }

  @Override
  public void setOutsideProtocolConfig(OutsideProtocolConfig obj) {
  }

  @Override
  public boolean executeDnsQueriesInParallel(boolean ssl,
      ByteBuffer[] responseBuffers, Message[] msgs,
      boolean[] result, Converter2<NamePair, Boolean> futureDnsResponse,
      ConnectionType cConnectionType, ConnectionType newNetwork, IpAddressInfo cIgrp,
      IpAddressInfo newIgrp) {
    return false;
  }

  @Override
  public void flush() {    
  }

  @Override
  public void setTimeoutSeconds(int timeoutSeconds) throws NotFoundException {
  }

  @Override
  public boolean isHeartbeatOverdue(long lastHeartbeatTime) {
    // Throws rather than answering. Callers must learn that heartbeat is off first; here
    // getHeartbeatInterval and getHeartbeatTask already throw NotFoundException.
    throw new IllegalStateException("Not possible if isEnableDnsHeartbeat() returns false");
  }

  @Override
  public long getTimeout() throws NotFoundException {
    throw new NotFoundException("Use default");
  }

  /**
   * These config getters return null instead of throwing NotFoundException.
   */
  @Override
  public CaptureRulesConfig getCaptureRulesConfig() throws NotFoundException {
    return null;
  }

  @Override
  public DnsCaptureConfig getDnsCaptureConfig() throws NotFoundException {
    return null;
  }

  @Override
  public OpenVpnServersConfig getOpenVpnServersConfig()
      throws NotFoundException {
    return null;
  }

  @Override
  public OutsideProtocolConfig getOutsideProtocolConfig(
      OutsideProtocolConfig.OutsideProtocol openvpn) throws NotFoundException {
    return null;
  }

  @Override
  public boolean sendResponses(boolean ssl,
      Map<String, InetHelper.DnsQueryType> queryTypeMap2, IpAddressInfo igrp,
      int pduSession, Message[] finalResponses) {
    return false;
  }

  @Override
  public CaptureRuleConfig findCaptureRule(Object host, int port, CaptureRuleConfig.ForwardMode http,
      CaptureRuleConfig.NetworkProtocol tcp) throws NotFoundException {
    return null;
  }

  @Override
  public void recordPort(String src, int dstPort) {
    
  }

  @Override
  public boolean hasRule(Object host, int port) {
    return false;
  }

  @Override
  public String getLocalAddress() throws NotFoundException {
    return null;
  }

  /** No capture proxy: resolveAddress leaves addresses as they are. */
  @Override
  public String getProxyHostname() throws NotFoundException {
    throw new NotFoundException("No capture proxy");
  }

  @Override
  public boolean isProtocolAllowed(InetHelper.DnsProtocol dnsProtocol, boolean ssl) {
    return false;
  }
}
