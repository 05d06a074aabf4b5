package com.velledex.common.config;

import app.settings.ServerRegion;
import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.net.CIDRUtils;
import com.velledex.utilities.exceptions.InvalidInputException;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import org.slf4j.Logger;

/**
 * Forwarding through the data compression proxy (DCP): when it applies (connection, roaming, excluded domains and paths), where it goes (host, port, SSL) and how failures back off. The proxy address comes from the YML; tests point it at this machine.
 */
public class DataCompressionProxyForwardingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 411063583709139486L;

	private boolean enableForwarding;
	private boolean enableForwardingCellularOnly;
	private boolean allowRoaming;
	private boolean forceEnable;
	private boolean useSSL;
	private boolean compressing;
	private String proxyHostname;
	private int proxyPort = 80;
	private int proxyPortSsl = 443;
	private String[] forwardedProtocols = new String[] { "http" };
	private String[] excludedDomains;
	private String[] excludedPaths;
	private String[] excludedReferrers;
	private String bypassCookieName;
	private int[] retryableStatusCodes = new int[] { 502, 503, 504 };
	private String[] proxyBypassSubnets;
	private int consecutiveErrorsForBackoff = 3;
	private long forwardingErrorBackoffMS = 60000;
	private long accessibilityTestTimeoutMS = 10000;
	private long accessibilityTestIntervalMS = 3600000;
	private long idleValidConnectionTimeoutMS = 60000;
	private long timeoutThresholdMS = 30000;
	private String dcpTestUserAgent;
	private int testRetryMax = 2;
	private long testRetryDelayMS = 1000;
	private boolean authCustomMoboHeader;
	private NonSecureDCPRetryPromptConfig[] nonSecureRetryPrompts;

	public boolean isEnableForwarding() {
		return enableForwarding;
	}

	public void setEnableForwarding(boolean enableForwarding) {
		this.enableForwarding = enableForwarding;
	}

	public boolean isEnableForwardingCellularOnly() {
		return enableForwardingCellularOnly;
	}

	public void setEnableForwardingCellularOnly(boolean enableForwardingCellularOnly) {
		this.enableForwardingCellularOnly = enableForwardingCellularOnly;
	}

	public boolean isAllowRoaming() {
		return allowRoaming;
	}

	public void setAllowRoaming(boolean allowRoaming) {
		this.allowRoaming = allowRoaming;
	}

	public boolean isForceEnable() {
		return forceEnable;
	}

	public void setForceEnable(boolean forceEnable) {
		this.forceEnable = forceEnable;
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public boolean isCompressing() {
		return compressing;
	}

	public void setCompressing(boolean compressing) {
		this.compressing = compressing;
	}

	public String getProxyHostname() {
		return proxyHostname;
	}

	public void setProxyHostname(String proxyHostname) {
		this.proxyHostname = proxyHostname;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public int getProxyPortSsl() {
		return proxyPortSsl;
	}

	public void setProxyPortSsl(int proxyPortSsl) {
		this.proxyPortSsl = proxyPortSsl;
	}

	public String[] getForwardedProtocols() {
		return forwardedProtocols;
	}

	public void setForwardedProtocols(String[] forwardedProtocols) {
		this.forwardedProtocols = forwardedProtocols;
	}

	public String[] getExcludedDomains() {
		return excludedDomains;
	}

	public void setExcludedDomains(String[] excludedDomains) {
		this.excludedDomains = excludedDomains;
	}

	public String[] getExcludedPaths() {
		return excludedPaths;
	}

	public void setExcludedPaths(String[] excludedPaths) {
		this.excludedPaths = excludedPaths;
	}

	public String[] getExcludedReferrers() {
		return excludedReferrers;
	}

	public void setExcludedReferrers(String[] excludedReferrers) {
		this.excludedReferrers = excludedReferrers;
	}

	public String getBypassCookieName() {
		return bypassCookieName;
	}

	public void setBypassCookieName(String bypassCookieName) {
		this.bypassCookieName = bypassCookieName;
	}

	public int[] getRetryableStatusCodes() {
		return retryableStatusCodes;
	}

	public void setRetryableStatusCodes(int[] retryableStatusCodes) {
		this.retryableStatusCodes = retryableStatusCodes;
	}

	public String[] getProxyBypassSubnets() {
		return proxyBypassSubnets;
	}

	public void setProxyBypassSubnets(String[] proxyBypassSubnets) {
		this.proxyBypassSubnets = proxyBypassSubnets;
	}

	public int getConsecutiveErrorsForBackoff() {
		return consecutiveErrorsForBackoff;
	}

	public void setConsecutiveErrorsForBackoff(int consecutiveErrorsForBackoff) {
		this.consecutiveErrorsForBackoff = consecutiveErrorsForBackoff;
	}

	public long getForwardingErrorBackoffMS() {
		return forwardingErrorBackoffMS;
	}

	public void setForwardingErrorBackoffMS(long forwardingErrorBackoffMS) {
		this.forwardingErrorBackoffMS = forwardingErrorBackoffMS;
	}

	public long getAccessibilityTestTimeoutMS() {
		return accessibilityTestTimeoutMS;
	}

	public void setAccessibilityTestTimeoutMS(long accessibilityTestTimeoutMS) {
		this.accessibilityTestTimeoutMS = accessibilityTestTimeoutMS;
	}

	public long getAccessibilityTestIntervalMS() {
		return accessibilityTestIntervalMS;
	}

	public void setAccessibilityTestIntervalMS(long accessibilityTestIntervalMS) {
		this.accessibilityTestIntervalMS = accessibilityTestIntervalMS;
	}

	public long getIdleValidConnectionTimeoutMS() {
		return idleValidConnectionTimeoutMS;
	}

	public void setIdleValidConnectionTimeoutMS(long idleValidConnectionTimeoutMS) {
		this.idleValidConnectionTimeoutMS = idleValidConnectionTimeoutMS;
	}

	public long getTimeoutThresholdMS() {
		return timeoutThresholdMS;
	}

	public void setTimeoutThresholdMS(long timeoutThresholdMS) {
		this.timeoutThresholdMS = timeoutThresholdMS;
	}

	public String getDcpTestUserAgent() {
		return dcpTestUserAgent;
	}

	public void setDcpTestUserAgent(String dcpTestUserAgent) {
		this.dcpTestUserAgent = dcpTestUserAgent;
	}

	public int getTestRetryMax() {
		return testRetryMax;
	}

	public void setTestRetryMax(int testRetryMax) {
		this.testRetryMax = testRetryMax;
	}

	public long getTestRetryDelayMS() {
		return testRetryDelayMS;
	}

	public void setTestRetryDelayMS(long testRetryDelayMS) {
		this.testRetryDelayMS = testRetryDelayMS;
	}

	public boolean isAuthCustomMoboHeader() {
		return authCustomMoboHeader;
	}

	public void setAuthCustomMoboHeader(boolean authCustomMoboHeader) {
		this.authCustomMoboHeader = authCustomMoboHeader;
	}

	public NonSecureDCPRetryPromptConfig[] getNonSecureRetryPrompts() {
		return nonSecureRetryPrompts;
	}

	public void setNonSecureRetryPrompts(NonSecureDCPRetryPromptConfig[] nonSecureRetryPrompts) {
		this.nonSecureRetryPrompts = nonSecureRetryPrompts;
	}

	public DataCompressionProxyForwardingConfig() {
	}

	/**
	 * A copy of other (null: the defaults), so that a calculation can change it without touching the
	 * config it was taken from.
	 */
	public DataCompressionProxyForwardingConfig(DataCompressionProxyForwardingConfig other) {
		if (other == null) {
			return;
		}
		this.enableForwarding = other.enableForwarding;
		this.enableForwardingCellularOnly = other.enableForwardingCellularOnly;
		this.allowRoaming = other.allowRoaming;
		this.forceEnable = other.forceEnable;
		this.useSSL = other.useSSL;
		this.compressing = other.compressing;
		this.proxyHostname = other.proxyHostname;
		this.proxyPort = other.proxyPort;
		this.proxyPortSsl = other.proxyPortSsl;
		this.forwardedProtocols = other.forwardedProtocols;
		this.excludedDomains = other.excludedDomains;
		this.excludedPaths = other.excludedPaths;
		this.excludedReferrers = other.excludedReferrers;
		this.bypassCookieName = other.bypassCookieName;
		this.retryableStatusCodes = other.retryableStatusCodes;
		this.proxyBypassSubnets = other.proxyBypassSubnets;
		this.consecutiveErrorsForBackoff = other.consecutiveErrorsForBackoff;
		this.forwardingErrorBackoffMS = other.forwardingErrorBackoffMS;
		this.accessibilityTestTimeoutMS = other.accessibilityTestTimeoutMS;
		this.accessibilityTestIntervalMS = other.accessibilityTestIntervalMS;
		this.idleValidConnectionTimeoutMS = other.idleValidConnectionTimeoutMS;
		this.timeoutThresholdMS = other.timeoutThresholdMS;
		this.dcpTestUserAgent = other.dcpTestUserAgent;
		this.testRetryMax = other.testRetryMax;
		this.testRetryDelayMS = other.testRetryDelayMS;
		this.authCustomMoboHeader = other.authCustomMoboHeader;
		this.nonSecureRetryPrompts = other.nonSecureRetryPrompts;
		this.serverRegion = other.serverRegion;
		this.isMaxCompression = other.isMaxCompression;
		this.bypassSubnets.addAll(other.bypassSubnets);
	}

	private transient ServerRegion serverRegion;
	private transient boolean isMaxCompression;
	private final transient List<CIDRUtils> bypassSubnets = new CopyOnWriteArrayList<CIDRUtils>();

	public ServerRegion getServerRegion() {
		return serverRegion;
	}

	public void setServerRegion(ServerRegion serverRegion) {
		this.serverRegion = serverRegion;
	}

	public boolean isMaxCompression() {
		return isMaxCompression;
	}

	public void setIsMaxCompression(boolean isMaxCompression) {
		this.isMaxCompression = isMaxCompression;
	}

	/**
	 * The port for the protocol: proxyPortSsl for "https", proxyPort otherwise.
	 */
	public int getProxyPort(String protocol) {
		return "https".equalsIgnoreCase(protocol) ? proxyPortSsl : proxyPort;
	}

	public boolean isProtocolForwarded(String protocol) {
		if (forwardedProtocols != null) {
			for (String p : forwardedProtocols) {
				if (p.equalsIgnoreCase(protocol)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether this config applies: forwarding on, the connection allowed (cellular only when so
	 * set; roaming only when allowed) and the host and path not excluded.
	 */
	public boolean isMatch(ConnectionType connection, boolean roaming, String host, String path) {
		if (!enableForwarding) {
			return false;
		}
		if (enableForwardingCellularOnly && connection != ConnectionType.CELLULAR && connection != ConnectionType.ROAMING) {
			return false;
		}
		if (roaming && !allowRoaming) {
			return false;
		}
		return !isDomainExcluded(host) && !matchesAny(excludedPaths, path);
	}

	public boolean isDomainExcluded(String host) {
		if (host == null || excludedDomains == null) {
			return false;
		}
		String h = host.toLowerCase(Locale.ROOT);
		for (String d : excludedDomains) {
			String dl = d.toLowerCase(Locale.ROOT);
			if (h.equals(dl) || h.endsWith("." + dl)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A request is excluded when its host is excluded, or its path or referrer matches one of the
	 * excluded expressions.
	 */
	public boolean isExcludedRequest(String path, HttpRequest2 request, String referrer) {
		String host = request == null ? null : request.getHeaders().getFirst(Headers.Name2.HOST);
		return isDomainExcluded(host) || matchesAny(excludedPaths, path) || matchesAny(excludedReferrers, referrer);
	}

	private static boolean matchesAny(String[] regexes, String value) {
		if (regexes == null || value == null) {
			return false;
		}
		for (String r : regexes) {
			if (Pattern.compile(r).matcher(value).find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the request carries the cookie set by the non-secure retry prompt.
	 */
	public boolean requestHasBypassCookie(HttpRequest2 request) {
		if (bypassCookieName == null || request == null) {
			return false;
		}
		String cookie = request.getHeaders().getFirst(Headers.Name2.COOKIE);
		return cookie != null && cookie.contains(bypassCookieName + "=");
	}

	/**
	 * The request without the headers only the proxy understands.
	 */
	public HttpRequest2 cleanNonDcpRequest(HttpRequest2 request) {
		if (request != null) {
			request.getHeaders().removeIgnoreCase(Headers.Name2.MOBO_PROXY_VALIDATE.getLowerName());
		}
		return request;
	}

	public boolean isRetryableStatusCode(int statusCode) {
		if (retryableStatusCodes != null) {
			for (int c : retryableStatusCodes) {
				if (c == statusCode) {
					return true;
				}
			}
		}
		return false;
	}

	public NonSecureDCPRetryPromptConfig getNonSecureRetryPromptConfig(String hostname, HttpRequest2 request) {
		if (nonSecureRetryPrompts != null) {
			for (NonSecureDCPRetryPromptConfig c : nonSecureRetryPrompts) {
				if (c.getPromptHtmlForRequest(hostname, request) != null) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Resets the bypass subnets to the configured proxyBypassSubnets.
	 */
	public void initializeProxyBypassSubnets() {
		bypassSubnets.clear();
		if (proxyBypassSubnets != null) {
			for (String cidr : proxyBypassSubnets) {
				try {
					addProxyBypassSubnetChecked(cidr);
				} catch (InvalidInputException ex) {
					throw new IllegalArgumentException(ex.getMessage(), ex);
				}
			}
		}
	}

	public void addProxyBypassSubnetChecked(String cidr) throws InvalidInputException {
		try {
			bypassSubnets.add(new CIDRUtils(cidr));
		} catch (UnknownHostException | RuntimeException ex) {
			throw new InvalidInputException("Invalid bypass subnet: " + cidr, ex);
		}
	}

	public boolean isProxyBypassAddress(InetAddress address) {
		if (address == null) {
			return false;
		}
		for (CIDRUtils c : bypassSubnets) {
			if (c.isInRange(address)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any of the forwarding configs of the loaded global config forces forwarding.
	 */
	public static boolean isAnyConfigForceEnable() {
		GlobalConfig g = MoboConfigInstance.get().getGlobal();
		return (g.getDcpForwarding() != null && g.getDcpForwarding().isForceEnable())
				|| (g.getDcpForwardingAlternate() != null && g.getDcpForwardingAlternate().isForceEnable())
				|| (g.getProxyForwardingConfig() != null && g.getProxyForwardingConfig().isForceEnable());
	}

	public void debugDump(Logger log) {
		log.debug("DCP forwarding: host={} port={} sslPort={} ssl={} forwarding={} cellularOnly={} compressing={} region={}",
				proxyHostname, proxyPort, proxyPortSsl, useSSL, enableForwarding, enableForwardingCellularOnly, compressing, serverRegion);
	}

	@Override
	public void validate() throws IllegalArgumentException {
		if (enableForwarding && (proxyHostname == null || proxyHostname.isEmpty())) {
			throw new IllegalArgumentException("DCP forwarding is on but has no proxyHostname");
		}
		initializeProxyBypassSubnets();
	}

}
