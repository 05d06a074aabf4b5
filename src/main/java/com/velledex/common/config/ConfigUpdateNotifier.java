package com.velledex.common.config;

import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

/**
 * Passes a config replaced at run time on to the config's listeners: the merged config is read
 * again, which calls every callback registered through MoboConfigInstance.get(callback).
 */
public class ConfigUpdateNotifier implements ConfigUpdateNotifierAPI {
	private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ConfigUpdateNotifier.class.getSimpleName());

	@Override
	public void notifyListeners(String key, MoboConfigBase config) {
		LOGGER.info("Config replaced: {}", key);
		reload();
	}

	@Override
	public void notifyListenersInsideConfigChanged() {
		LOGGER.info("Inside config changed");
		reload();
	}

	private void reload() {
		try {
			MoboConfigInstance.reload();
		} catch (RuntimeException e) {
			// the old config stays active
			LOGGER.error("Config reload failed: {}", e.getMessage());
		}
	}
}
