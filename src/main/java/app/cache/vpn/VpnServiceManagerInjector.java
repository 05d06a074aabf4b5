/*
 * Dagger members injector for VpnServiceManager. Each static method assigns one field of a given
 * instance, and its @InjectedFieldSignature names the field it fills. injectMembers assigns
 * nothing, so the fields stay unset unless the generated component calls the static setters.
 */
package app.cache.vpn;

import com.velledex.cacheengine.vpn.VpnServiceManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.StateHandler;
import app.settings.TrialManager2;
import app.vpn.control.ServiceMarker;
import app.vpn.control.ProxyMarker;
import app.api.ProblemReportHost;
import app.api.AgentSettings;

/**
 * The qualifier metadata is empty, so the field types alone select the bound instances.
 */
@DaggerGenerated
@QualifierMetadata
public final class VpnServiceManagerInjector implements MembersInjector<VpnServiceManager> {
  @Override
  public void injectMembers(VpnServiceManager instance) {
    // No provider is held here; the component calls the static setters below.
  }


    /**
     * Each setter writes straight into a field of VpnServiceManager, so those fields must be
     * reachable from this class and cannot be private.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnServiceManager.activationHandler")
    public static void injectActivationHandler(VpnServiceManager instance,
            ServiceMarker activationHandler) {
        instance.activationHandler = activationHandler;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnServiceManager.devicePlatform")
    public static void injectDevicePlatform(VpnServiceManager instance,
            ProxyMarker devicePlatform) {
        instance.devicePlatform = devicePlatform;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnServiceManager.prHelper")
    public static void injectPrHelper(VpnServiceManager instance, ProblemReportHost prHelper) {
        instance.prHelper = prHelper;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnServiceManager.ssidPreferences")
    public static void injectSsidPreferences(VpnServiceManager instance,
            AgentSettings ssidPreferences) {
        instance.ssidPreferences = ssidPreferences;
    }

    /**
     * Field names do not follow the injected types (trialUtils holds a TrialManager2), so the
     * annotation string, not the type, identifies the target field.
     */
    @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnServiceManager.trialUtils")
    public static void injectTrialUtils(VpnServiceManager instance, TrialManager2 trialUtils) {
        instance.trialUtils = trialUtils;
    }

    @InjectedFieldSignature("com.velledex.cacheengine.vpn.VpnServiceManager.upgradeReminderScheduler")
    public static void injectUpgradeReminderScheduler(VpnServiceManager instance,
            StateHandler upgradeReminderScheduler) {
        instance.upgradeReminderScheduler = upgradeReminderScheduler;
    }
}
