package com.velledex.common.config;

import com.velledex.utilities.logging.MoboLogger;

import app.dns.resolver.NetworkService;
import app.dns.resolver.ResolverContextHolder;
import net.jalreria.socket.OutsideProtocolManager;

import org.slf4j.Logger;

/**
 * Hands config changes on to the parts that apply them: a replaced config file goes to the
 * outside-protocol (ZTNA) contexts, and a change of the values kept inside the app (the VPN
 * overrides: local address, MTU) restarts the running tun so that it is built with them.
 */
public class ConfigUpdateNotifier implements ConfigUpdateNotifierAPI {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ConfigUpdateNotifier.class.getSimpleName());

    public final OutsideProtocolManager outsideProtocolManager;

    public ConfigUpdateNotifier(OutsideProtocolManager outsideProtocolManager) {
        this.outsideProtocolManager = outsideProtocolManager;
    }

    @Override
    public void notifyListeners(String key, MoboConfigBase config) {
        LOGGER.warn("Config replaced: {}", key);
        if (config != null) {
            outsideProtocolManager.onConfigChanged(config);
        }
    }

    @Override
    public void notifyListenersInsideConfigChanged() {
        NetworkService network = ResolverContextHolder.context;
        if (network != null && network.isVpnInterfaceEstablished()) {
            network.restartService("VPN overrides changed", false);
        }
    }
}
