/*
 * Token-based provider registered under the location "EtpLite". It is always ready, but asking it
 * for a saved name always throws NotFoundException.
 */
package app.capture;

import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.IpCaptureRuleRegistry;
import app.settings.SettingsStore2;

public class EtpLiteAuthenticator extends AbstractTokenAuthenticator {

	public EtpLiteAuthenticator(ConfigUpdateNotifierAPI notifierApi, IpCaptureRuleRegistry ruleManager,
			SettingsStore2 prefs) {
		super("EtpLite", notifierApi, ruleManager, prefs);
	}

	@Override
	public String getSavedName() throws NotFoundException {
		throw new NotFoundException("Not using auth tokens");
	}

}
