/*
 * Base for config providers that pass a location, notifier, rule registry and settings to
 * ConfigProviderBase and always report themselves ready.
 */
package app.capture;

import com.velledex.common.config.ConfigUpdateNotifierAPI;

import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;

public abstract class AbstractTokenAuthenticator extends ConfigProviderBase {
	
	public AbstractTokenAuthenticator(String location, 
			ConfigUpdateNotifierAPI notifierApi, IpCaptureRuleRegistry ruleManager,
			SettingsStore2 prefs) {
		super(location, notifierApi, ruleManager, prefs);
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
