package com.velledex.common.config;

/**
 * Tells the listeners of config changes that a config was replaced at run time.
 */
public interface ConfigUpdateNotifierAPI {
	/**
	 * The config stored under the key (a config file key) was replaced.
	 */
	void notifyListeners(String key, MoboConfigBase config);

	/**
	 * A config kept inside the app (not in a file) changed.
	 */
	void notifyListenersInsideConfigChanged();
}
