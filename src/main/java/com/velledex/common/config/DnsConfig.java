package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filtering DNS: the method (EXPLICIT: one of the named explicit entries; CUSTOM: entries the user may pick), the default entry and the entries by name.
 */
public class DnsConfig implements MoboConfigBase {
	private static final long serialVersionUID = 582260651214069400L;

	private boolean enabled;
	private boolean available;
	private boolean notifyProtectionChange;
	private String method = DnsMethods.EXPLICIT.name();
	private String defaultEntry;
	private Map<String, DnsProtocolConfig> explicit = new LinkedHashMap<String, DnsProtocolConfig>();
	private Map<String, DnsProtocolConfig> custom = new LinkedHashMap<String, DnsProtocolConfig>();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isNotifyProtectionChange() {
		return notifyProtectionChange;
	}

	public void setNotifyProtectionChange(boolean notifyProtectionChange) {
		this.notifyProtectionChange = notifyProtectionChange;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getDefaultEntry() {
		return defaultEntry;
	}

	public void setDefaultEntry(String defaultEntry) {
		this.defaultEntry = defaultEntry;
	}

	public Map<String, DnsProtocolConfig> getExplicit() {
		return explicit;
	}

	public void setExplicit(Map<String, DnsProtocolConfig> explicit) {
		this.explicit = explicit;
	}

	public Map<String, DnsProtocolConfig> getCustom() {
		return custom;
	}

	public void setCustom(Map<String, DnsProtocolConfig> custom) {
		this.custom = custom;
	}

	/**
	 * The entries of the method (EXPLICIT or CUSTOM); an unknown method gives an empty map.
	 */
	public Map<String, DnsProtocolConfig> getConfigsForMethod(String dnsMethod) {
		if (DnsMethods.EXPLICIT.matches(dnsMethod)) {
			return explicit;
		}
		if (DnsMethods.CUSTOM.matches(dnsMethod)) {
			return custom;
		}
		return new LinkedHashMap<String, DnsProtocolConfig>();
	}

	/**
	 * The enabled entries of the configured method, in config order.
	 */
	public Map<String, DnsProtocolConfig> getEnabledConfigs() {
		Map<String, DnsProtocolConfig> out = new LinkedHashMap<String, DnsProtocolConfig>();
		for (Map.Entry<String, DnsProtocolConfig> e : getConfigsForMethod(method).entrySet()) {
			if (e.getValue() != null && e.getValue().isEnabled()) {
				out.put(e.getKey(), e.getValue());
			}
		}
		return out;
	}

	public DnsProtocolConfig getEnabledConfig(String name) throws NotFoundException {
		DnsProtocolConfig c = getEnabledConfigs().get(name);
		if (c == null) {
			throw new NotFoundException("No enabled DNS config: " + name);
		}
		return c;
	}

	public boolean isValidConfig(String name) {
		return name != null && getEnabledConfigs().containsKey(name);
	}

	/**
	 * The block detection of the entry with that name, or null.
	 */
	public DnsProtocolConfig.BlockDetectionConfig getBlockConfigOrNull(String name) {
		DnsProtocolConfig c = name == null ? null : getConfigsForMethod(method).get(name);
		return c == null ? null : c.getBlockDetection();
	}

	/**
	 * The id of the enabled entry with that name.
	 */
	public int getEnabledConfigId(String name) throws NotFoundException {
		return getEnabledConfig(name).getId();
	}

	@Override
	public void validate() throws IllegalArgumentException {
		if (explicit == null) {
			explicit = new LinkedHashMap<String, DnsProtocolConfig>();
		}
		if (custom == null) {
			custom = new LinkedHashMap<String, DnsProtocolConfig>();
		}
		for (Map<String, DnsProtocolConfig> m : java.util.Arrays.asList(explicit, custom)) {
			for (DnsProtocolConfig c : m.values()) {
				if (c != null) {
					c.validate();
				}
			}
		}
		if (defaultEntry != null && !getConfigsForMethod(method).containsKey(defaultEntry)) {
			throw new IllegalArgumentException("DNS default entry is not a " + method + " entry: " + defaultEntry);
		}
	}


	public enum DnsMethods {
		EXPLICIT, CUSTOM;

		public boolean matches(String method) {
			return name().equalsIgnoreCase(method);
		}
	}
}
