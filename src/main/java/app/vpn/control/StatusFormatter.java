/*
 * Formats user-facing status text for a VpnBase: text with %% placeholders is filled from
 * getPlaceholderMap, debug detail is optionally appended, and the feature name and verb come from
 * the global feature UI config. It also tracks whether the screen is on and logs only real
 * changes. Settings are given at construction; the manager and status source come through setters.
 */
package app.vpn.control;

import com.velledex.common.BaseStatusApi;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.activation.MessageTemplates;
import app.cache.file.ConnectionMonitor;
import app.inject.FeatureManager;
import app.settings.Asserts;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

/** A simple VpnBase + listener support. */
public abstract class StatusFormatter extends VpnBase  {
	public static final Logger logger = MoboLogger.INSTANCE.getLogger(StatusFormatter.class.getSimpleName());

	public SettingsStore2 settings = null;
	public FeatureManager vpnManager = null;
	public ConnectionMonitor statusSource = null;
	/**
	 * Null means the screen state is unknown, so the first setScreenOn call always counts as a
	 * change.
	 */
	public Boolean screenOn = null;

	public StatusFormatter(SettingsStore2 settings) {
		this.settings = settings;
	}

	public void setVpnManager(FeatureManager vpnManager) {
		this.vpnManager = vpnManager;
	}
	
	@Override
	public String resolveHost(String ctext) {
		// Null gives an empty string, text without "%%" is returned as is, and only text
		// containing "%%" goes through placeholder replacement.
		String result = "";
		if(ctext == null) {
			result = "";
		} else if (!ctext.contains("%%")) {
			result = ctext;
		} else {
			result = MessageTemplates.replacePlaceholders(ctext, this.getPlaceholderMap());
		}
		return result;
	}
	
	@Override
	public void setStatusSource(ConnectionMonitor statusSource) {
		this.statusSource = statusSource;
	}
	
	@Override
	public boolean isScreenOn() {
		// An unknown (null) state reads as off. The reference test holds because setScreenOn
		// stores the value through autoboxing, which yields the cached Boolean.TRUE.
		return (this.screenOn == Boolean.TRUE);
	}
	
	@Override
	public String formatStatusMessage(String message, boolean addDebugInfo, BaseStatusApi sc, SettingsStore2 settingsStore2) {
		String statusMessage = message;
		// Debug info is appended only in debug builds or when developer mode is unlocked.
		if(addDebugInfo && (Asserts.isDebug() || settingsStore2.isDeveloperModeUnlocked())) {
			String additionalInfo = sc.toStringMin();
			// An empty summary is skipped so no trailing newline is added.
			if(additionalInfo.length() > 0) {
				statusMessage = statusMessage + "\n" + additionalInfo;
			}
		}
		String com = this.resolveHost(statusMessage);
		
		try {
			// If the feature has no UI config, the NotFoundException is reported through the
			// assertion and the text is returned with its %%FEATURE%% and %%FEATUREVERB%% tokens
			// unreplaced.
			FeatureUIConfig.BaseFeatureUIConfig ui = MoboConfigInstance.get().getGlobal().getFeatureUI().getConfig(sc.getUiFeature());
			com = com.replaceAll("%%FEATURE%%", ui.getFeatureName());
			com = com.replaceAll("%%FEATUREVERB%%", ui.getVerb());
			
		} catch (NotFoundException e) {
			Asserts.assertWithMessage(false, e.getMessage());
		}
		
		return com;
	}

	@Override
	public boolean setScreenOn(boolean enabled ) {
		boolean changed = false;
		// Example: from null, setScreenOn(true) returns true; a second true returns false; then
		// false returns true.
		if( (null!=this.screenOn) && this.screenOn.booleanValue()==enabled ) {
			// unchanged, nothing to log
		} else {
			logger.warn("SCREEN: scr-{}",(enabled?"on":"off"));
			this.screenOn = enabled;
			changed = true;
		}
		return changed;
	}
}
