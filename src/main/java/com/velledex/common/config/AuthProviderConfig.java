/*
 * Holds one authentication provider's settings: its type, the web API and auto-activation
 * sub-configs, domain lists, an API-domain regex and a tunnel protocol. The API-domain regex is
 * kept both as text and as a compiled Pattern; validate() or setRestrictApiDomain compiles it, and
 * isValidApiDomain checks domains against the compiled form. The tunnel protocol is also kept as
 * text plus a cached enum that getTunnelProtocol resolves on demand. validate() requires a
 * non-empty type and chains to the auto-activation validation, so it is the step to run after the
 * fields are filled.
 */
package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.WifiSecurityHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AuthProviderConfig implements MoboConfigBase {

	/**
	 * Each constant carries its wire name, which toString returns in place of the constant name,
	 * so "problemReport" is sent for PROBLEMREPORT.
	 */
	public enum Calls {
		REQUEST_ACTIVATION_INVITE("requestinvite"),
		REGISTER("register"),
		CONFIGURE("configure"),
		AUTHORIZE("authorize"),
		ROTATEKEY("rotatekey"),
		REPORT("report"),

		OFFNETTEST("offnettest"),
		DISCOVERDOT("discoverdot"),
		POLICY("policy"),
		PROBLEMREPORT("problemReport"),

		CLIENTINTEGRITYCHECK("clientIntegrityCheck"),



		;

		private final String _name;

		private Calls(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return _name;
		}

		/**
		 * Matching is exact and case-sensitive against the wire name: "problemReport" gives
		 * PROBLEMREPORT, but "problemreport" matches nothing and throws IllegalStateException
		 * rather than returning null.
		 */
		public static Calls fromName(String name) {
			for (Calls c : values()) {
				if (c.toString().equals(name))
					return c;
			}
			throw new IllegalStateException("Calls not found for name=" + name);
		}
	}

	private String type = "";
	private String softwareVersionPrefix = "";

	private String [] onNetBlockingServiceNames = new String[]{};
    private String onNetBlockingTXTKey = null;
    private String onNetBlockingServiceType = "";
	private String onNetBlockingServiceDomain = "";

	private Map<SetupInputConfig.SetupInputConfigField, String> defaultRegistrationValues = new HashMap<>();

	private WebApiConfig api = new WebApiConfig();
	private AutoActivationConfig autoActivation = new AutoActivationConfig();

	private String [] apiDomainSuffixes = new String[]{};
	private String [] proxyDomainSuffixes = new String[]{};
	private boolean allowPersistentActivation = true;
	/**
	 * The inline (?i) makes the match case-insensitive, and matches() must cover the whole domain,
	 * so "x.AKAMAIAPIS.net" passes while "akamaiapis.net.example" fails.
	 */
	private String restrictApiDomain = "(?i).*\\.akamaiapis\\.net";
	/**
	 * Stays null until setRestrictApiDomain or validate() compiles it; while null,
	 * isValidApiDomain accepts every domain.
	 */
	private Pattern restrictApiDomainPattern;
	private String tunnelProtocol = OutsideProtocolConfig.OutsideProtocol.NONE.name();
	/**
	 * Cache of the enum form of tunnelProtocol, cleared by the String setter and refilled by
	 * getTunnelProtocol.
	 */
	private OutsideProtocolConfig.OutsideProtocol parsedTunnelProtocol = null;
	private boolean clearAuthRemoveVpn = false;

	/**
	 * Scans every provider in the global config instance and compares types ignoring case, so
	 * "ABC" finds a provider whose type is "abc".
	 */
	public static boolean isAuthProviderPresent(String authProviderType) {
		for (AuthProviderConfig authProvider : MoboConfigInstance.get().getGlobal().getAuthProviders().values()) {
			if (authProvider.getType().equalsIgnoreCase(authProviderType))
				return true;
		}
		return false;
	}

	public WebApiConfig getApi() {
		return api;
	}

	public String[] getApiDomainSuffixes() {
		return apiDomainSuffixes;
	}

	/**
	 * @return could return null
	 */
	public AutoActivationConfig getAutoActivation() {
		return autoActivation;
	}

	public Map<SetupInputConfig.SetupInputConfigField, String> getDefaultRegistrationValues() {
		return defaultRegistrationValues;
	}

	public String getOnNetBlockingServiceDomain() {
		return onNetBlockingServiceDomain;
	}

	public String[] getOnNetBlockingServiceNames() {
		return onNetBlockingServiceNames;
	}

	public String getOnNetBlockingServiceType() {
		return onNetBlockingServiceType;
	}

	public String getOnNetBlockingTXTKey() {
		return onNetBlockingTXTKey;
	}

	public String[] getProxyDomainSuffixes() {
		return proxyDomainSuffixes;
	}

	public String getRestrictApiDomain() {
		return restrictApiDomain;
	}

	/**
	 * Both null and "" count as absent and throw NotFoundException, so a non-empty value is always
	 * returned.
	 */
	public String getSoftwareVersionPrefix() throws NotFoundException {
		if (WifiSecurityHelper.nullToEmpty(softwareVersionPrefix).length() == 0)
			throw new NotFoundException("no softwareVersionPrefix");
		return softwareVersionPrefix;
	}

	public OutsideProtocolConfig.OutsideProtocol getTunnelProtocol() {
		// Reuses the cache only while its name still matches the text ignoring case; otherwise the
		// text is looked up again, starting from the default "NONE".
		if (parsedTunnelProtocol != null && parsedTunnelProtocol.name().equalsIgnoreCase(tunnelProtocol))
			return parsedTunnelProtocol;
		try {
			parsedTunnelProtocol = OutsideProtocolConfig.OutsideProtocol.lookup(tunnelProtocol);
		} catch (NotFoundException e) {
			// An unknown protocol name surfaces as an unchecked IllegalArgumentException that
			// wraps the NotFoundException.
			throw new IllegalArgumentException(e);
		}

		return parsedTunnelProtocol;
	}

	public String getType() {
		return type;
	}

	public boolean isAllowPersistentActivation() {
		return allowPersistentActivation;
	}

	public boolean isClearAuthRemoveVpn() {
		return clearAuthRemoveVpn;
	}


	/**
	 * Returns true without checking when no pattern has been compiled yet.
	 */
	public boolean isValidApiDomain(String domain) {
		return restrictApiDomainPattern == null || restrictApiDomainPattern.matcher(domain).matches();

	}

	public void setAllowPersistentActivation(boolean allowPersistentActivation) {
		this.allowPersistentActivation = allowPersistentActivation;
	}

	public void setApi(WebApiConfig api) {
		this.api = api;
	}

	public void setApiDomainSuffixes(String[] apiDomainSuffixes) {
		this.apiDomainSuffixes = apiDomainSuffixes;
	}

	public void setAutoActivation(AutoActivationConfig autoActivation) {
		this.autoActivation = autoActivation;
	}

	public void setClearAuthRemoveVpn(boolean clearAuthRemoveVpn) {
		this.clearAuthRemoveVpn = clearAuthRemoveVpn;
	}

	public void setDefaultRegistrationValues(Map<SetupInputConfig.SetupInputConfigField, String> defaultRegistrationValues) {
		this.defaultRegistrationValues = defaultRegistrationValues;
	}

	public void setOnNetBlockingServiceDomain(String serviceDomain) {
		this.onNetBlockingServiceDomain = serviceDomain;
	}

	public void setOnNetBlockingServiceNames(String [] onNetBlockingServiceNames) {
		this.onNetBlockingServiceNames = onNetBlockingServiceNames;
	}

	public void setOnNetBlockingServiceType(String serviceType) {
		this.onNetBlockingServiceType = serviceType;
	}

	public void setOnNetBlockingTXTKey(String onNetBlockingTXTKey) {
		this.onNetBlockingTXTKey = onNetBlockingTXTKey;
	}

	public void setProxyDomainSuffixes(String[] proxyDomainSuffixes) {
		this.proxyDomainSuffixes = proxyDomainSuffixes;
	}

	/**
	 * Compiles at once, so a malformed regex throws PatternSyntaxException here rather than
	 * waiting for validate().
	 */
	public void setRestrictApiDomain(String restrictApiDomain) {
		this.restrictApiDomain = restrictApiDomain;
		this.restrictApiDomainPattern = Pattern.compile(restrictApiDomain);
	}

	public void setSoftwareVersionPrefix(String softwareVersionPrefix) {
		this.softwareVersionPrefix = softwareVersionPrefix;
	}

	/**
	 * Drops the cached enum so the next getTunnelProtocol call parses the new text.
	 */
	public void setTunnelProtocol(String tunnelProtocol) {
		this.tunnelProtocol = tunnelProtocol;
		this.parsedTunnelProtocol = null;
	}

	/**
	 * Sets both forms together so the cache check in getTunnelProtocol finds them in agreement.
	 */
	public void setTunnelProtocol(OutsideProtocolConfig.OutsideProtocol parsedTunnelProtocol) {
		this.parsedTunnelProtocol = parsedTunnelProtocol;
		this.tunnelProtocol = parsedTunnelProtocol.name();
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void validate() throws IllegalArgumentException {

		// Null and empty type are both rejected.
		if (WifiSecurityHelper.nullToEmpty(type).isEmpty())
			throw new IllegalArgumentException("AuthProviderConfig missing type name");

		autoActivation.validate();

		// validate the restrict api domain pattern
		if (WifiSecurityHelper.isNotEmptyString(restrictApiDomain)) {
			try {
				// Recompiles from the current text; if the text is null or empty this step is
				// skipped and any earlier pattern, or null, stays in place.
				this.restrictApiDomainPattern = Pattern.compile(restrictApiDomain);
			}
			catch (PatternSyntaxException e) {
				throw new IllegalArgumentException("Invalid restrictApiDomainPattern " + restrictApiDomainPattern + ": " + e.getMessage());
			}
		}
	}
}
