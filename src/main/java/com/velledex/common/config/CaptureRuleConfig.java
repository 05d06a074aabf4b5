package com.velledex.common.config;

import com.velledex.net.CIDRUtils;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.web.net.InetHelper;

import app.settings.StringUtils;
import app.settings.Asserts;
import app.core.util.lang.EqualsBuilder;
import app.core.util.lang.HashBuilder;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Represents a capture rule. */
public class CaptureRuleConfig implements MoboConfigBase {
  public enum NetworkProtocol {
    TCP,
    UDP,
    ICMP;

    /** Returns a NetworkProtocol given its IANA protocol number. */
    public static NetworkProtocol lookup(int protocolNumber) throws InvalidInputException {
      // Protocol numbers 1 and 58 both map to ICMP, so an ICMP rule covers ICMPv4 and ICMPv6
      // alike; any other number, including 0, is rejected rather than mapped to a wildcard.
      switch (protocolNumber) {
        case 6:
          return TCP;
        case 17:
          return UDP;
        case 1:
        case 58:
          return ICMP;
        default:
          throw new InvalidInputException("Unsupported protocol " + protocolNumber);
      }
    }
  }

  public enum ForwardMode {
    IP,
    L4;
  }

  private static final long serialVersionUID = -6866658543844614323L;

  // Network protocol rule.
  private NetworkProtocol[] protocols = {};

  // Port rule. A capture rule with no ports matches all ports, as does the wildcard port.
  private int ports[] = {};
  /**
   * A destination port of 0 matches every rule regardless of its port list, because isPortMatch
   * checks it before looking at the list.
   */
  public static int PORT_WILDCARD = 0;

  // Destination rule; either a CIDR or a domain.
  private String ipv4;
  private String ipv6;
  private CIDRUtils ipv4Cidr;
  private CIDRUtils ipv6Cidr;
  private String domain;
  // Null until the domain has been parsed; true if the domain is matched as a suffix.
  private Boolean isDomainSuffix = null;

  private OutsideProtocolConfig.OutsideProtocol outsideProtocol;
  private ForwardMode forwardMode;

  public CaptureRuleConfig() {}

  /** Creates a capture rule. Throws InvalidInputException if input is bad. */
  public CaptureRuleConfig(
      String domainOrIp,
      ForwardMode forwardMode,
      OutsideProtocolConfig.OutsideProtocol outsideProtocol)
      throws InvalidInputException {
    if (StringUtils.isEmptyString(domainOrIp)) {
      throw new InvalidInputException(
          LocalizedTextConfig.get(
              LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsErrorEmpty.name()));
    }

    // Parse nonempty domain. Assigns either CIDR to correct field based on IP version.
    setDomainOrIp(domainOrIp);

    this.forwardMode = forwardMode;
    this.outsideProtocol = outsideProtocol;
  }

  public static List<String> getCidrs(List<CaptureRuleConfig> rules, boolean ipv6) {
    List<String> cidrs = new ArrayList<String>();

    for (CaptureRuleConfig rule : rules) {
      String cidr = (ipv6 ? rule.getIpv6() : rule.getIpv4());

      if (StringUtils.isNotEmpty(cidr)) {
        cidrs.add(cidr);
      }
    }

    return cidrs;
  }

  /** Returns whether the destination domain matches this rule. */
  private boolean isDomainMatch(String destination) {
    if (domain == null || destination == null) {
      return false;
    }

    // Unboxing throws NullPointerException if a domain is present while isDomainSuffix is still
    // null; validate() fills the flag in for that case, so it should run before matching.
    return (isDomainSuffix)
        ? destination.endsWith(domain) // CAUTION: May yield false positives, e.g., fakefacebook.com.
        : domain.equals(destination);
  }

  /**
   * A lone "." is kept as is, since stripping it would leave an empty string; only longer strings
   * lose their leading dot.
   */
  private static String normalizeDomain(String domain) {
    if (domain.length() > 1 && domain.startsWith(".")) {
      return domain.substring(1);
    }
    return domain;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    CaptureRuleConfig other = (CaptureRuleConfig) obj;
    EqualsBuilder eb = new EqualsBuilder();

    // isDomainSuffix is left out, so two rules that differ only in suffix matching compare equal;
    // hashCode leaves it out the same way to stay consistent.
    eb.appendObjectArray(protocols, other.protocols);
    eb.appendIntArray(ports, other.ports);
    eb.append(ipv4, other.ipv4);
    eb.append(ipv6, other.ipv6);
    eb.append(domain, other.domain);
    eb.append(outsideProtocol, other.outsideProtocol);
    eb.append(forwardMode, other.forwardMode);

    return eb.isEquals();
  }

  /**
   * Returns the domain of this rule if it exists and IP otherwise if either of them exists.
   *
   * <p>If none of domain and IP is set, an assertion is raised and {@code NotFoundException} is
   * thrown.
   */
  public String getDomainOrIp() throws NotFoundException {
    if (StringUtils.isNotEmptyString(domain)) {
      return domain;
    }
    if (StringUtils.isNotEmptyString(ipv4)) {
      return ipv4;
    }
    if (StringUtils.isNotEmptyString(ipv6)) {
      return ipv6;
    }
    // Reaching this point means no destination is set; the assertion reports it in debug builds
    // and the exception is thrown in every build.
    Asserts.assertWithMessage(false, "Expecting one of domain, ipv4 or ipv6 are set, but neither is set.");
    throw new NotFoundException();
  }

  public String getDomain() {
    return domain;
  }

  public ForwardMode getForwardMode() {
    return forwardMode;
  }

  public String getIpv4() {
    return ipv4;
  }

  /**
   * Returns the {@link CIDRUtils} for the IPv4 address if it exists and throws {@code
   * NotFoundException} otherwise.
   */
  public CIDRUtils getIpv4Cidr() throws NotFoundException {
    if (ipv4 != null) {
      try {
        // The parsed CIDR is cached on first use; setIpv4 clears this cache, so a later change to
        // ipv4 is parsed again.
        if (ipv4Cidr == null) {
          ipv4Cidr = new CIDRUtils(ipv4);
        }
      } catch (UnknownHostException ignored) {
      }
    }

    if (ipv4Cidr == null) {
      throw new NotFoundException("No IPv4 CIDR");
    }
    return ipv4Cidr;
  }

  public String getIpv6() {
    return ipv6;
  }

  /**
   * Returns the {@link CIDRUtils} for the IPv6 address if it exists and throws {@code
   * NotFoundException} otherwise.
   */
  public CIDRUtils getIpv6Cidr() throws NotFoundException {
    if (ipv6 != null) {
      try {
        // Same lazy caching as the IPv4 case; setIpv6 resets ipv6Cidr.
        if (ipv6Cidr == null) {
          ipv6Cidr = new CIDRUtils(ipv6);
        }
      } catch (UnknownHostException ignored) {
      }
    }

    if (ipv6Cidr == null) {
      throw new NotFoundException("No IPv6 CIDR");
    }
    return ipv6Cidr;
  }

  public OutsideProtocolConfig.OutsideProtocol getOutsideProtocol() {
    return outsideProtocol;
  }

  public int[] getPorts() {
    return ports;
  }

  public NetworkProtocol[] getProtocols() {
    return protocols;
  }

  public boolean hasIpRule() {
    return hasIpv4Rule() || hasIpv6Rule();
  }

  public boolean hasIpv4Rule() {
    return StringUtils.isNotEmptyString(ipv4);
  }

  public boolean hasIpv6Rule() {
    return StringUtils.isNotEmptyString(ipv6);
  }

  @Override
  public int hashCode() {
    HashBuilder hb = new HashBuilder(17, 31);
    hb.appendObjectArray(protocols);
    hb.appendIntArray(ports);
    hb.append(ipv4);
    hb.append(ipv6);
    hb.append(domain);
    hb.append(outsideProtocol);
    hb.append(forwardMode);
    return hb.toHashCode();
  }

  public boolean isDestinationMatch(String destination) {
    // The check runs only in debug mode because literal IPs must go to the InetAddress overload; a
    // literal passed here is compared as a domain string.
    if (Asserts.isDebugEnabled()) {
      Asserts.assertCondition(!InetHelper.isIpLiteral(destination));
    }

    return isDomainMatch(destination);
  }

  public boolean isDestinationMatch(InetAddress remoteIp) {
    // Any address that is not IPv4, including null, is treated as IPv6; isIpv6Match then returns
    // false for null because instanceof fails.
    return remoteIp instanceof Inet4Address ? isIpv4Match(remoteIp) : isIpv6Match(remoteIp);
  }

  public boolean isIpv4Match(InetSocketAddress remote) {
    return isIpv4Match(remote.getAddress());
  }

  public boolean isIpv4Match(InetAddress remoteIp) {
    if (!(remoteIp instanceof Inet4Address)) {
      return false;
    }

    try {
      return getIpv4Cidr().isInRange(remoteIp);
    } catch (NotFoundException e) {
      return false;
    }
  }

  public boolean isIpv6Match(InetSocketAddress remote) {
    return isIpv6Match(remote.getAddress());
  }

  public boolean isIpv6Match(InetAddress remoteIp) {
    if (!(remoteIp instanceof Inet6Address)) {
      return false;
    }
    try {
      return getIpv6Cidr().isInRange(remoteIp);
    } catch (NotFoundException e) {
      return false;
    }
  }

  /**
   * Returns whether the given destination protocol matches that of this rule. Returns true when
   * this rule is wildcard.
   *
   * @param otherProtocol A protocol. May be null.
   */
  public boolean isNetworkProtocolMatch(NetworkProtocol otherProtocol) {
    // An empty or null protocol list matches everything, and so does a null protocol from the
    // caller, which is treated as unknown.
    if (protocols == null || protocols.length <= 0 || otherProtocol == null) {
      return true;
    }

    for (NetworkProtocol protocol : protocols) {
      if (protocol == otherProtocol) {
        return true;
      }
    }

    return false;
  }

  /** Returns whether the given destination port matches that of this rule. */
  public boolean isPortMatch(int destinationPort) {
    if (ports == null || ports.length <= 0 || destinationPort == PORT_WILDCARD) {
      return true;
    }

    for (int port : ports) {
      if (port == destinationPort) {
        return true;
      }
    }

    return false;
  }

  /**
   * This only means "any protocol and any port"; the destination still has to match.
   */
  public boolean isWildcard() {
    return (protocols == null || protocols.length == 0)
        && (ports == null || ports.length == 0);
  }

  /**
   * Returns whether the given connection destination, port, forward mode and protocol match the
   * rule. The forward mode matches when it is null or equals the capture rule's forward mode.
   */
  public boolean matches(
      Object origin,
      int destinationPort,
      ForwardMode forwardMode,
      NetworkProtocol networkProtocol) {
    // Skips unmatched forward mode.
    if (forwardMode != null && forwardMode != this.forwardMode) {
      return false;
    }

    if (!isNetworkProtocolMatch(networkProtocol) || !isPortMatch(destinationPort)) {
      return false;
    }

    // Any origin that is not a String is cast to InetAddress, so other types throw
    // ClassCastException here; CaptureRulesConfig asserts the type beforehand.
    return (origin instanceof String) ? isDestinationMatch((String) origin)
        : isDestinationMatch((InetAddress) origin);
  }

  /**
   * Sets the domain field.
   *
   * <p>This method modifies the domain: if domain == ".facebook.com"), then we actually store
   * "facebook.com" and match it as a suffix, while if domain == "facebook.com", we accept only
   * exact matches.
   *
   * @param domain the domain to set; may be null
   */
  public void setDomain(String domain) throws InvalidInputException {
    // For example, ".facebook.com" is stored as "facebook.com" with suffix matching on;
    // "facebook.com" stays exact, and "." alone stays exact.
    boolean isDomainSuffix = domain != null && domain.length() > 1 && domain.startsWith(".");
    if (isDomainSuffix) {
      domain = domain.substring(1);
    }
    setDomain(domain, isDomainSuffix);
  }

  public void setDomainOrIp(String domainOrIp) throws InvalidInputException {
    if (StringUtils.isEmptyString(domainOrIp)) {
      throw new InvalidInputException(
          LocalizedTextConfig.get(
              LocalizedTextConfig.CustomizableStrings.ztnaCapturedDomainsIpsErrorEmpty.name()));
    }
    // An input that parses as a CIDR is stored as IP only; if CIDR parsing fails with either
    // exception, the input is stored as a domain. Each branch clears the other fields so exactly
    // one destination is left.
    try {
      // First try IPv4/IPv6 CIDR.
      CIDRUtils cidr = new CIDRUtils(domainOrIp);
      if (cidr.isIpv4()) {
        setIpv4(domainOrIp);
        // The IPv6 value is cleared after setting IPv4 so a rule that switches IP version does not
        // keep its old address.
        setIpv6(null);
      } else {
        setIpv6(domainOrIp);
        setIpv4(null);
      }
      setDomain(null);
    } catch (InvalidInputException | UnknownHostException e) {
      // Then try domain.
      setDomain(domainOrIp);
      setIpv6(null);
      setIpv4(null);
    }
  }

  public void setForwardMode(ForwardMode forwardMode) {
    this.forwardMode = forwardMode;
  }

  public void setIpv4(String ipv4) throws InvalidInputException {
    if (ipv4 != null && !InetHelper.isValidCidr(ipv4)) {
      throw new InvalidInputException("Invalid CIDR: " + ipv4);
    }
    this.ipv4 = ipv4;
    this.ipv4Cidr = null;
  }

  public void setIpv6(String ipv6) throws InvalidInputException {
    if (ipv6 != null && !InetHelper.isValidCidr(ipv6)) {
      throw new InvalidInputException("Invalid CIDR: " + ipv6);
    }
    this.ipv6 = ipv6;
    this.ipv6Cidr = null;
  }

  public void setOutsideProtocol(OutsideProtocolConfig.OutsideProtocol protocol) {
    outsideProtocol = protocol;
  }

  public void setPorts(int[] ports) {
    this.ports = ports;
  }

  public void setProtocols(NetworkProtocol[] protocols) {
    this.protocols = protocols;
  }

  @Override
  public String toString() {
    return "CaptureRuleConfig{"
        + "protocols="
        + Arrays.toString(protocols)
        + ", ports="
        + Arrays.toString(ports)
        + ", ipv4="
        + ipv4
        + ", ipv6="
        + ipv6
        + ", domain='"
        + domain
        + ", isDomainSuffix="
        + isDomainSuffix
        + ", outsideProtocol="
        + outsideProtocol
        + ", forwardMode="
        + forwardMode
        + "}";
  }

  @Override
  public void validate() throws IllegalArgumentException {
    // A string that is present but is not a valid CIDR counts as missing, so a rule with only a
    // malformed IP fails validation.
    if ((StringUtils.isEmpty(ipv4) || !InetHelper.isValidCidr(ipv4))
        && (StringUtils.isEmpty(ipv6) || !InetHelper.isValidCidr(ipv6))
        && StringUtils.isEmpty(domain)) {
      throw new IllegalArgumentException("At least one of ipv4/ipv6/domain must be set");
    }
    if (forwardMode == null) {
      throw new IllegalArgumentException("Forward mode must be set");
    }
    if (OutsideProtocolConfig.OutsideProtocol.OPENVPN.equals(outsideProtocol)
        && !ForwardMode.IP.equals(forwardMode)) {
      throw new IllegalArgumentException(
          OutsideProtocolConfig.OutsideProtocol.OPENVPN + " requires forward mode " + ForwardMode.IP);
    }
    // A domain loaded without going through a setter leaves isDomainSuffix null; passing it
    // through setDomain derives the flag from a leading dot and strips that dot.
    if (isDomainSuffix == null && StringUtils.isNotEmpty(domain)) {
      try {
        setDomain(domain);
      } catch (InvalidInputException e) {
        throw new IllegalArgumentException("Invalid domain " + domain, e);
      }
    }
  }

  /**
   * Sets the domain field and whether it is matched as a suffix.
   *
   * @param domain the domain whose format is being checked; null clears the domain
   * @param isDomainSuffix whether the domain is matched as a suffix
   */
  public void setDomain(String domain, boolean isDomainSuffix) throws InvalidInputException {
    if (domain == null) {
      this.domain = null;
      // The flag becomes false rather than null, so validate() does not try to parse again after
      // the domain is cleared.
      this.isDomainSuffix = false;
    } else if (!InetHelper.isValidHostname(domain)) {
      throw new InvalidInputException("Invalid format");
    } else {
      this.domain = domain;
      this.isDomainSuffix = isDomainSuffix;
    }
  }
}
