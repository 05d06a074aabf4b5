package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

/**
 * Config bean read from the YML; its values are set by the YML, the defaults below stand otherwise.
 */
public class ZtnaConfig implements MoboConfigBase {
	private static final long serialVersionUID = 370780585370582089L;

	private boolean enabled;
	private boolean allowWhitelistRouting;
	private CaptureRulesConfig captureRules;
	private DnsCaptureConfig dnsCapture = new DnsCaptureConfig();
	private OpenVpnServersConfig openVpnServers;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAllowWhitelistRouting() {
		return allowWhitelistRouting;
	}

	public void setAllowWhitelistRouting(boolean allowWhitelistRouting) {
		this.allowWhitelistRouting = allowWhitelistRouting;
	}

	public CaptureRulesConfig getCaptureRules() {
		return captureRules;
	}

	public void setCaptureRules(CaptureRulesConfig captureRules) {
		this.captureRules = captureRules;
	}

	public DnsCaptureConfig getDnsCapture() {
		return dnsCapture;
	}

	public void setDnsCapture(DnsCaptureConfig dnsCapture) {
		this.dnsCapture = dnsCapture;
	}

	public OpenVpnServersConfig getOpenVpnServers() {
		return openVpnServers;
	}

	public void setOpenVpnServers(OpenVpnServersConfig openVpnServers) {
		this.openVpnServers = openVpnServers;
	}

	private OpenVpnOutsideProtocolConfig openVpn;

	public OpenVpnOutsideProtocolConfig getOpenVpn() {
		return openVpn;
	}

	public void setOpenVpn(OpenVpnOutsideProtocolConfig openVpn) {
		this.openVpn = openVpn;
	}

	/**
	 * The configured outside protocol config of that protocol.
	 */
	public OutsideProtocolConfig getOutsideProtocol(OutsideProtocolConfig.OutsideProtocol protocol) throws NotFoundException {
		if (protocol == OutsideProtocolConfig.OutsideProtocol.OPENVPN && openVpn != null) {
			return openVpn;
		}
		throw new NotFoundException("No outside protocol config for " + protocol);
	}

	@Override
	public void validate() throws IllegalArgumentException {
	}
}
