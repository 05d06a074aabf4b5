package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Root of the merged YML config: the global settings, the proxy settings, the localized texts and
 * the per-app configs, keyed by the app's key. Read by SnakeYAML as a bean.
 */
public class MoboConfig implements MoboConfigBase {
	private static final long serialVersionUID = 3360411125907781034L;

	/**
	 * Key of the app config used when an account names no app.
	 */
	public static final String DEFAULT_APP_KEY = "default";

	private GlobalConfig global = new GlobalConfig();
	private ProxyConfig proxy = new ProxyConfig();
	private LocalizedTextConfig localizedText = new LocalizedTextConfig();
	private Map<String, AppConfig> apps = new LinkedHashMap<String, AppConfig>();

	public GlobalConfig getGlobal() {
		return global;
	}

	public void setGlobal(GlobalConfig global) {
		this.global = global;
	}

	public ProxyConfig getProxy() {
		return proxy;
	}

	public void setProxy(ProxyConfig proxy) {
		this.proxy = proxy;
	}

	public LocalizedTextConfig getLocalizedText() {
		return localizedText;
	}

	public void setLocalizedText(LocalizedTextConfig localizedText) {
		this.localizedText = localizedText;
	}

	/**
	 * All app configs, in the order of the YML.
	 */
	public AppConfig[] getApps() {
		return apps.values().toArray(new AppConfig[0]);
	}

	public void setApps(Map<String, AppConfig> apps) {
		this.apps = apps;
	}

	/**
	 * The app config under the given key, or else the one with that name.
	 */
	public AppConfig getApp(String key) throws NotFoundException {
		if (key == null) {
			throw new NotFoundException("No app key given");
		}
		AppConfig app = apps.get(key);
		if (app != null) {
			return app;
		}
		for (AppConfig a : apps.values()) {
			if (key.equals(a.getName())) {
				return a;
			}
		}
		throw new NotFoundException("No app config: " + key);
	}

	/**
	 * The app config under {@link #DEFAULT_APP_KEY}; validate() makes sure there is one.
	 */
	public AppConfig getDefaultApp() {
		return apps.get(DEFAULT_APP_KEY);
	}

	@Override
	public void validate() throws IllegalArgumentException {
		if (global == null) {
			throw new IllegalArgumentException("global config is missing");
		}
		global.validate();
		if (proxy == null) {
			proxy = new ProxyConfig();
		}
		proxy.validate();
		if (localizedText == null) {
			localizedText = new LocalizedTextConfig();
		}
		localizedText.validate();
		if (apps == null) {
			apps = new LinkedHashMap<String, AppConfig>();
		}
		for (Map.Entry<String, AppConfig> e : apps.entrySet()) {
			if (e.getValue() == null) {
				throw new IllegalArgumentException("app config is empty: " + e.getKey());
			}
			e.getValue().validate();
		}
		if (!apps.containsKey(DEFAULT_APP_KEY)) {
			AppConfig app = new AppConfig();
			app.validate();
			apps.put(DEFAULT_APP_KEY, app);
		}
	}
}
