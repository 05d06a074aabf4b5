package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bonding Wi-Fi with cellular: the named policies (each a Wi-Fi threshold and a load-balance percent), their texts, and the bonding switches.
 */
public class WifiBondingConfig implements MoboConfigBase {
	private static final long serialVersionUID = 840555869207326672L;

	private String policy;
	private String[] policyNames = new String[0];
	private String[] policyDescriptionTitles = new String[0];
	private String[] policyDescriptionTexts = new String[0];
	private Map<String, List<String>> policyValues = new LinkedHashMap<String, List<String>>();
	private int goodWifiDnsOverrideRssi = -70;
	private DnsHeartbeatConfig dnsHeartbeatConfig = new DnsHeartbeatConfig();
	private String connectionTestAddress;
	private int connectionTestPort = 443;
	private long connectionTestTimeoutMS = 5000;
	private String[] resetConnectionBlacklistedDomains;
	private boolean trackSignalLevel;
	private String[] cellularOnlyAgents = new String[0];
	private boolean LBenabled;
	private int LBpercent = 50;
	private boolean enableQualityAutoswitch;
	private boolean resetHandlersOnSwitch;
	private boolean fastActivityIgnoresResponsiveWifi;
	private boolean doubleTap;
	private int DTminRssi = -80;
	private int goodWifiConnectionsThreshold = 3;
	private int goodWifiReadsThreshold = 3;
	private boolean trackDeadZones;
	private int LBwifiThreshold = -75;
	private boolean LBRoaming;
	private boolean loadBalanceThrottledRequests;
	private boolean keepVpnRunningOnCellular;
	private boolean showBondNotifications;
	private boolean checkBondingAllowed;

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public String[] getPolicyNames() {
		return policyNames;
	}

	public void setPolicyNames(String[] policyNames) {
		this.policyNames = policyNames;
	}

	public String[] getPolicyDescriptionTitles() {
		return policyDescriptionTitles;
	}

	public void setPolicyDescriptionTitles(String[] policyDescriptionTitles) {
		this.policyDescriptionTitles = policyDescriptionTitles;
	}

	public String[] getPolicyDescriptionTexts() {
		return policyDescriptionTexts;
	}

	public void setPolicyDescriptionTexts(String[] policyDescriptionTexts) {
		this.policyDescriptionTexts = policyDescriptionTexts;
	}

	public Map<String, List<String>> getPolicyValues() {
		return policyValues;
	}

	public void setPolicyValues(Map<String, List<String>> policyValues) {
		this.policyValues = policyValues;
	}

	public int getGoodWifiDnsOverrideRssi() {
		return goodWifiDnsOverrideRssi;
	}

	public void setGoodWifiDnsOverrideRssi(int goodWifiDnsOverrideRssi) {
		this.goodWifiDnsOverrideRssi = goodWifiDnsOverrideRssi;
	}

	public DnsHeartbeatConfig getDnsHeartbeatConfig() {
		return dnsHeartbeatConfig;
	}

	public void setDnsHeartbeatConfig(DnsHeartbeatConfig dnsHeartbeatConfig) {
		this.dnsHeartbeatConfig = dnsHeartbeatConfig;
	}

	public String getConnectionTestAddress() {
		return connectionTestAddress;
	}

	public void setConnectionTestAddress(String connectionTestAddress) {
		this.connectionTestAddress = connectionTestAddress;
	}

	public int getConnectionTestPort() {
		return connectionTestPort;
	}

	public void setConnectionTestPort(int connectionTestPort) {
		this.connectionTestPort = connectionTestPort;
	}

	public long getConnectionTestTimeoutMS() {
		return connectionTestTimeoutMS;
	}

	public void setConnectionTestTimeoutMS(long connectionTestTimeoutMS) {
		this.connectionTestTimeoutMS = connectionTestTimeoutMS;
	}

	public String[] getResetConnectionBlacklistedDomains() {
		return resetConnectionBlacklistedDomains;
	}

	public void setResetConnectionBlacklistedDomains(String[] resetConnectionBlacklistedDomains) {
		this.resetConnectionBlacklistedDomains = resetConnectionBlacklistedDomains;
	}

	public boolean isTrackSignalLevel() {
		return trackSignalLevel;
	}

	public void setTrackSignalLevel(boolean trackSignalLevel) {
		this.trackSignalLevel = trackSignalLevel;
	}

	public String[] getCellularOnlyAgents() {
		return cellularOnlyAgents;
	}

	public void setCellularOnlyAgents(String[] cellularOnlyAgents) {
		this.cellularOnlyAgents = cellularOnlyAgents;
	}

	public boolean isLBenabled() {
		return LBenabled;
	}

	public void setLBenabled(boolean LBenabled) {
		this.LBenabled = LBenabled;
	}

	public int getLBpercent() {
		return LBpercent;
	}

	public void setLBpercent(int LBpercent) {
		this.LBpercent = LBpercent;
	}

	public boolean isEnableQualityAutoswitch() {
		return enableQualityAutoswitch;
	}

	public void setEnableQualityAutoswitch(boolean enableQualityAutoswitch) {
		this.enableQualityAutoswitch = enableQualityAutoswitch;
	}

	public boolean isResetHandlersOnSwitch() {
		return resetHandlersOnSwitch;
	}

	public void setResetHandlersOnSwitch(boolean resetHandlersOnSwitch) {
		this.resetHandlersOnSwitch = resetHandlersOnSwitch;
	}

	public boolean isFastActivityIgnoresResponsiveWifi() {
		return fastActivityIgnoresResponsiveWifi;
	}

	public void setFastActivityIgnoresResponsiveWifi(boolean fastActivityIgnoresResponsiveWifi) {
		this.fastActivityIgnoresResponsiveWifi = fastActivityIgnoresResponsiveWifi;
	}

	public boolean isDoubleTap() {
		return doubleTap;
	}

	public void setDoubleTap(boolean doubleTap) {
		this.doubleTap = doubleTap;
	}

	public int getDTminRssi() {
		return DTminRssi;
	}

	public void setDTminRssi(int DTminRssi) {
		this.DTminRssi = DTminRssi;
	}

	public int getGoodWifiConnectionsThreshold() {
		return goodWifiConnectionsThreshold;
	}

	public void setGoodWifiConnectionsThreshold(int goodWifiConnectionsThreshold) {
		this.goodWifiConnectionsThreshold = goodWifiConnectionsThreshold;
	}

	public int getGoodWifiReadsThreshold() {
		return goodWifiReadsThreshold;
	}

	public void setGoodWifiReadsThreshold(int goodWifiReadsThreshold) {
		this.goodWifiReadsThreshold = goodWifiReadsThreshold;
	}

	public boolean isTrackDeadZones() {
		return trackDeadZones;
	}

	public void setTrackDeadZones(boolean trackDeadZones) {
		this.trackDeadZones = trackDeadZones;
	}

	public int getLBwifiThreshold() {
		return LBwifiThreshold;
	}

	public void setLBwifiThreshold(int LBwifiThreshold) {
		this.LBwifiThreshold = LBwifiThreshold;
	}

	public boolean isLBRoaming() {
		return LBRoaming;
	}

	public void setLBRoaming(boolean LBRoaming) {
		this.LBRoaming = LBRoaming;
	}

	public boolean isLoadBalanceThrottledRequests() {
		return loadBalanceThrottledRequests;
	}

	public void setLoadBalanceThrottledRequests(boolean loadBalanceThrottledRequests) {
		this.loadBalanceThrottledRequests = loadBalanceThrottledRequests;
	}

	public boolean isKeepVpnRunningOnCellular() {
		return keepVpnRunningOnCellular;
	}

	public void setKeepVpnRunningOnCellular(boolean keepVpnRunningOnCellular) {
		this.keepVpnRunningOnCellular = keepVpnRunningOnCellular;
	}

	public boolean isShowBondNotifications() {
		return showBondNotifications;
	}

	public void setShowBondNotifications(boolean showBondNotifications) {
		this.showBondNotifications = showBondNotifications;
	}

	public boolean isCheckBondingAllowed() {
		return checkBondingAllowed;
	}

	public void setCheckBondingAllowed(boolean checkBondingAllowed) {
		this.checkBondingAllowed = checkBondingAllowed;
	}

	/**
	 * The values of the policy: [0] the Wi-Fi threshold, [1] the load-balance percent.
	 */
	public String[] getPolicyValues(String policyName) throws NotFoundException {
		List<String> values = policyName == null ? null : policyValues.get(policyName);
		if (values == null) {
			throw new NotFoundException("No bonding policy: " + policyName);
		}
		return values.toArray(new String[0]);
	}

	/**
	 * Index of the policy in policyNames.
	 *
	 * @throws NotFoundException when no policy has that name
	 */
	public int getPolicyIndex(String policyName) throws NotFoundException {
		for (int i = 0; i < policyNames.length; i++) {
			if (policyNames[i].equals(policyName)) {
				return i;
			}
		}
		throw new NotFoundException("No bonding policy: " + policyName);
	}

	/**
	 * One "<b>title</b><br>text" line per policy, in policy order.
	 */
	public List<String> getSettingsDescriptions() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < policyNames.length; i++) {
			String title = i < policyDescriptionTitles.length ? policyDescriptionTitles[i] : policyNames[i];
			String text = i < policyDescriptionTexts.length ? policyDescriptionTexts[i] : "";
			out.add("<b>" + title + "</b><br>" + text);
		}
		return out;
	}

	public boolean isResetConnectionBlacklistedDomain(String host) {
		if (resetConnectionBlacklistedDomains == null || host == null) {
			return false;
		}
		for (String d : resetConnectionBlacklistedDomains) {
			if (host.contains(d)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void validate() throws IllegalArgumentException {
		for (String name : policyNames) {
			List<String> v = policyValues.get(name);
			if (v == null || v.size() < 2) {
				throw new IllegalArgumentException("Bonding policy needs a threshold and a percent: " + name);
			}
		}
		if (policy != null && !policyValues.containsKey(policy)) {
			throw new IllegalArgumentException("Default bonding policy is not defined: " + policy);
		}
	}


	public static class DnsHeartbeatConfig implements MoboConfigBase {
		private static final long serialVersionUID = 1L;
		private long dnsIdleThresholdMS = 30000;

		public long getDnsIdleThresholdMS() {
			return dnsIdleThresholdMS;
		}

		public void setDnsIdleThresholdMS(long dnsIdleThresholdMS) {
			this.dnsIdleThresholdMS = dnsIdleThresholdMS;
		}

		@Override
		public void validate() throws IllegalArgumentException {
		}
	}
}
