/*
 * Dagger members injector that fills eight fields of a ConnectivityPoller, one static method per
 * field. Each method assigns the given object straight to the field with no null check, and a
 * second call replaces the first value. injectMembers does nothing here, so the fields get their
 * values only when callers invoke the static methods themselves.
 */
package app.foreground;

import com.velledex.manager.EventBus;
import com.velledex.util.ConnectivityPoller;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.AgentSettings;
import app.account.lookup.VpnController;
import app.billing.product.DeviceInfo;
import app.inject.FeatureManager;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.settings.SettingsStore2;

@DaggerGenerated
@QualifierMetadata({})
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ConnectivityPollerInjector implements MembersInjector<ConnectivityPoller> {

  // members are injected through the static methods below
  @Override
  public void injectMembers(ConnectivityPoller instance) {
  }

  // @InjectedFieldSignature names the fully qualified field the method writes; the parameter type,
  // VpnController here, has to be assignable to that field's declared type.
  @InjectedFieldSignature("com.velledex.util.ConnectivityPoller.authMgr")
  public static void injectAuthManager(ConnectivityPoller instance, VpnController authManager) {
    instance.authMgr = authManager;
  }

  @InjectedFieldSignature("com.velledex.util.ConnectivityPoller.clientContext")
  public static void injectClientContext(ConnectivityPoller instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.util.ConnectivityPoller.eventBus")
  public static void injectEventBus(ConnectivityPoller instance, EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  @InjectedFieldSignature("com.velledex.util.ConnectivityPoller.featureMgr")
  public static void injectFeatureManager(ConnectivityPoller instance,
      FeatureManager featureManager) {
    instance.featureMgr = featureManager;
  }

  // The moboSharedPrefs field receives a SettingsStore2, so callers pass the store object rather
  // than a raw preferences instance.
  @InjectedFieldSignature("com.velledex.util.ConnectivityPoller.moboSharedPrefs")
  public static void injectSharedPrefs(ConnectivityPoller instance, SettingsStore2 sharedPrefs) {
    instance.moboSharedPrefs = sharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.util.ConnectivityPoller.platformRestrictions")
  public static void injectPlatformRestrictions(ConnectivityPoller instance,
      PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  @InjectedFieldSignature("com.velledex.util.ConnectivityPoller.serviceManagerState")
  public static void injectServiceManagerState(ConnectivityPoller instance,
      ProtectionService serviceManagerState) {
    instance.serviceManagerState = serviceManagerState;
  }

  // ssidPrefs receives an AgentSettings; like the others it is written directly, so the field must
  // not be private in ConnectivityPoller.
  @InjectedFieldSignature("com.velledex.util.ConnectivityPoller.ssidPrefs")
  public static void injectSsidPreferences(ConnectivityPoller instance,
      AgentSettings ssidPreferences) {
    instance.ssidPrefs = ssidPreferences;
  }
}
