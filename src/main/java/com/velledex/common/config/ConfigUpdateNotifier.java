package com.velledex.common.config;

import com.velledex.manager.EventBus;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.ConfigHolder;

import net.jalreria.socket.OutsideProtocolManager;

import javax.inject.Provider;

import org.slf4j.Logger;

/**
 * Hands config changes to their listeners: a replaced config goes to the outside protocols
 * (each picks the config type it runs on), and every change is posted on the event bus with the
 * app's current config, for the subscribers of {@link ConfigHolder} events.
 */
public class ConfigUpdateNotifier implements ConfigUpdateNotifierAPI {
	public static final Logger logger = MoboLogger.INSTANCE.getLogger(ConfigUpdateNotifier.class.getSimpleName());

	public final Provider<EventBus> eventBus;
	public final Provider<OutsideProtocolManager> outsideProtocols;

	public ConfigUpdateNotifier(Provider<EventBus> eventBus, Provider<OutsideProtocolManager> outsideProtocols) {
		this.eventBus = eventBus;
		this.outsideProtocols = outsideProtocols;
	}

	@Override
	public void notifyListeners(String key, MoboConfigBase config) {
		logger.warn("Config replaced: key={}", key);
		outsideProtocols.get().onConfigChanged(config);
		eventBus.get().post(new ConfigHolder(MoboConfigInstance.get()));
	}

	@Override
	public void notifyListenersInsideConfigChanged() {
		logger.warn("Inside config changed");
		eventBus.get().post(new ConfigHolder(MoboConfigInstance.get()));
	}
}
