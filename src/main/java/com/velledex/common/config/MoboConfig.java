package com.velledex.common.config;

import com.velledex.utilities.exceptions.NotFoundException;

import java.util.Arrays;

/**
 * Root of the merged YML config: the global settings, the proxy settings, the localized texts and
 * the per-app configs (a list; each app is found by its name). Read by SnakeYAML as a bean.
 */
public class MoboConfig implements MoboConfigBase {
	private static final long serialVersionUID = 3360411125907781034L;


	private GlobalConfig global = new GlobalConfig();
	private ProxyConfig proxy = new ProxyConfig();
	private LocalizedTextConfig localizedText = new LocalizedTextConfig();
	private AppConfig[] apps = new AppConfig[0];
	/**
	 * Name of the app config used when an account names no app.
	 */
	private String defaultAppName = AppConfig.AppConfigName.GENERIC.getName();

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
		return apps;
	}

	public void setApps(AppConfig[] apps) {
		this.apps = apps;
	}

	public String getDefaultAppName() {
		return defaultAppName;
	}

	public void setDefaultAppName(String defaultAppName) {
		this.defaultAppName = defaultAppName;
	}

	/**
	 * The app config with that name.
	 */
	public AppConfig getApp(String name) throws NotFoundException {
		if (name != null) {
			for (AppConfig a : apps) {
				if (name.equals(a.getName())) {
					return a;
				}
			}
		}
		throw new NotFoundException("No app config: " + name);
	}

	/**
	 * The app config named defaultAppName; validate() makes sure there is one.
	 */
	public AppConfig getDefaultApp() {
		try {
			return getApp(defaultAppName);
		} catch (NotFoundException e) {
			throw new IllegalStateException("Config not validated: no default app " + defaultAppName, e);
		}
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
			apps = new AppConfig[0];
		}
		boolean hasDefault = false;
		for (AppConfig app : apps) {
			if (app == null) {
				throw new IllegalArgumentException("app config is empty");
			}
			app.validate();
			hasDefault |= app.getName().equals(defaultAppName);
		}
		if (!hasDefault) {
			AppConfig app = new AppConfig();
			app.setName(defaultAppName);
			app.validate();
			apps = Arrays.copyOf(apps, apps.length + 1);
			apps[apps.length - 1] = app;
		}
	}
}
