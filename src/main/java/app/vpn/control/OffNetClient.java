/*
 * ProtectionStatus2 variant that always reports the off-net state: isOffNet and getOffNetValue
 * both return true whatever the settings say. The constructor only forwards its dependencies to
 * the superclass, passing the ConfigProvider after the ConnectionMonitor rather than in its own
 * parameter order. isInitializing widens the superclass check.
 */
package app.vpn.control;

import com.velledex.utilities.logging.MoboLogger;

import app.api.ReportingPreferences;
import app.billing2.VpnPermissionApi;
import app.capture.ConfigProvider;
import app.cache.file.ConnectionMonitor;
import app.feature.validation.ValidationListener;
import app.account.lookup.VpnController;
import app.inject.FeatureManager;
import app.inject.ProtectionStatus2;
import app.settings.SettingsStore2;

import org.slf4j.Logger;

public class OffNetClient extends ProtectionStatus2 implements VpnPermissionApi, ReportingPreferences {

    public static final Logger logger = MoboLogger.INSTANCE.getLogger(OffNetClient.class.getSimpleName());

    public OffNetClient(FeatureManager prefsAccessor, ValidationListener deviceValidationListener, VpnController vpnController, ConfigProvider activationMgr, SettingsStore2 prefs, ConnectionMonitor connectionDetailsMgr, VpnBase vpnService) {
        super(prefsAccessor, deviceValidationListener, vpnController, prefs, connectionDetailsMgr, activationMgr, vpnService);
    }

    @Override
    public boolean isOffNet() {
        return true;
    }

    @Override
    public Boolean getOffNetValue() {
        return true;
    }

    @Override
    public boolean isInitializing() {
        // settingsSource is an inherited field. If either it or the superclass reports
        // initializing, the result is true, and both values are logged.
        boolean settingsInitializing = settingsSource.isInitializing();
        boolean v = super.isInitializing() || settingsInitializing;
        logger.info("Status: isInitializing={} clientState.isInitializing={}", v, settingsInitializing);
        return v;
    }

}
