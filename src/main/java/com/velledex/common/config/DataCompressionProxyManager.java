package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;
import app.activation.LicenseUtils;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.ServerRegion;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.Set;

/**
 * Keeps the data compression proxy forwarding config that applies now. It is worked out by
 * GlobalConfig.calculateConfig from the connection, the settings and the optimisation gate, on
 * copies of the configured forwarding configs, and replaced by updateDcpConfig whenever one of
 * those changes.
 */
public class DataCompressionProxyManager {
	private volatile DataCompressionProxyForwardingConfig dcpConfig;

	/**
	 * The config from the last update; before the first one, the configured primary config.
	 */
	public DataCompressionProxyForwardingConfig getDcpConfig() throws NotFoundException {
		DataCompressionProxyForwardingConfig c = dcpConfig != null ? dcpConfig : MoboConfigInstance.get().getGlobal().getDcpForwarding();
		if (c == null) {
			throw new NotFoundException("No DCP config");
		}
		return c;
	}

	/**
	 * Works out the config for the connection without keeping it.
	 */
	public DataCompressionProxyForwardingConfig getDcpConfig(ConnectionTypeInfo info, SettingsStore2 settings, ConnectionGate gate) {
		GlobalConfig global = MoboConfigInstance.get().getGlobal();
		Set<Feature> features = LicenseUtils.getEnabledFeatures(settings);
		ConnectionTypeInfo connection = info != null ? info : new ConnectionTypeInfo();
		return global.calculateConfig(connection.getType(), connection.isRoaming(),
				connection.getSecurityType() == null ? null : connection.getSecurityType().toString(),
				settings.getBooleanValue(SettingKey.HASVPN), gate != null && gate.isMaxCompressionCapable(), true,
				ServerRegion.fromApiName(settings.getStringValue(SettingKey.DCP_SERVER_REGION)),
				settings.getBooleanValue(SettingKey.ALLOW_WIFI_COMPRESSION),
				new DataCompressionProxyForwardingConfig(global.getDcpForwarding()),
				new DataCompressionProxyForwardingAlternateConfig(global.getDcpForwardingAlternate()),
				new WifiPrivacyOnlyProxyForwardingConfig(global.getProxyForwardingConfig()),
				settings.getStringValue(SettingKey.WIFI_NETWORKS_TO_SECURE),
				gate != null && gate.isAnyCompressionCapable(),
				settings.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS),
				settings.getBooleanValue(SettingKey.PLACE_SHIFTING), settings, features);
	}

	/**
	 * Works out the config for the connection and keeps it as the current one.
	 */
	public DataCompressionProxyForwardingConfig updateDcpConfig(ConnectionTypeInfo info, SettingsStore2 settings, ConnectionGate gate) {
		DataCompressionProxyForwardingConfig c = getDcpConfig(info, settings, gate);
		dcpConfig = c;
		return c;
	}
}
