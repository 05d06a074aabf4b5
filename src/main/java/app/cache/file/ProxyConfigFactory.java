/*
 * Assembles the forwarding configuration for the current connection. It reads the current
 * connection type, wraps three sections of the global config in their forwarding-config types,
 * gathers license-enabled features, and passes these together with gate capabilities and stored
 * settings to the global config's calculateConfig, which returns the result. Settings are read
 * fresh on each call, so changes in the store show up on the next call.
 */
package app.cache.file;

import com.velledex.common.config.DataCompressionProxyForwardingAlternateConfig;
import com.velledex.common.config.DataCompressionProxyForwardingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.WifiPrivacyOnlyProxyForwardingConfig;

import app.activation.LicenseUtils;
import app.settings.ConnectionGate;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.ServerRegion;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.Set;

public class ProxyConfigFactory {
    public static DataCompressionProxyForwardingConfig createForwardingConfig(ConnectionInfoManager connectionInfo, SettingsStore2 settingsStore, ConnectionGate connectionGate, boolean allowCompression) {
        final ConnectionTypeInfo connectionTypeInfo = connectionInfo.getCurrentTypeInfo();
        GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
        // Primary and alternate compression-proxy configs and the privacy-only config are each
        // built from their own section of the global config.
        DataCompressionProxyForwardingConfig dataCompressionPrimaryConfig = new DataCompressionProxyForwardingConfig(globalConfig.getDcpForwarding());
        DataCompressionProxyForwardingAlternateConfig dataCompressionAlternateConfig = new DataCompressionProxyForwardingAlternateConfig(
                globalConfig.getDcpForwardingAlternate());
        WifiPrivacyOnlyProxyForwardingConfig privacyForwardingConfig = new WifiPrivacyOnlyProxyForwardingConfig(globalConfig.getProxyForwardingConfig());
        
        Set<Feature> enabledFeatures = LicenseUtils.getEnabledFeatures(settingsStore);
        // ENCRYPT is added to the set after the license lookup, so calculateConfig receives it
        // whatever features the license enables.
        enabledFeatures.add(Feature.ENCRYPT);
        
        // The connection's security type is passed as text, and the server region is resolved from
        // the stored API name before the call.
        return globalConfig.calculateConfig(connectionTypeInfo.getType(),
                allowCompression, connectionTypeInfo.getSecurityType().toString(), connectionGate.isAnyCompressionCapable(), connectionGate.isMaxCompressionCapable(), true,
                ServerRegion.fromApiName(settingsStore.getStringValue(SettingKey.DCP_SERVER_REGION)),
                settingsStore.getBooleanValue(SettingKey.ALLOW_WIFI_COMPRESSION),
                dataCompressionPrimaryConfig, dataCompressionAlternateConfig, privacyForwardingConfig, settingsStore.getStringValue(SettingKey.WIFI_NETWORKS_TO_SECURE),
                connectionGate.isForwardingCellularTraffic(),
                settingsStore.getBooleanValue(SettingKey.PROTECT_SECURE_WIFIS),
                settingsStore.getBooleanValue(SettingKey.PLACE_SHIFTING), settingsStore, enabledFeatures);
    }
}
