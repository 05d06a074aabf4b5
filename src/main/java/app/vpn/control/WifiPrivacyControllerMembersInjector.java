/*
 * Dagger members injector that fills WifiPrivacyController's ssidPrefs field from its provider;
 * the static injectSsidPrefs is also called directly by the controller's factory right after
 * construction.
 */
package app.vpn.control;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.api.AgentSettings;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class WifiPrivacyControllerMembersInjector implements MembersInjector<WifiPrivacyController> {
  private final Provider<AgentSettings> ssidPrefsProvider;

  public WifiPrivacyControllerMembersInjector(Provider<AgentSettings> ssidPrefsProvider) {
    this.ssidPrefsProvider = ssidPrefsProvider;
  }

  @Override
  public void injectMembers(WifiPrivacyController instance) {
    // Reads the provider on each call, so each injection may receive a different value.
    injectSsidPrefs(instance, ssidPrefsProvider.get());
  }

  @InjectedFieldSignature("com.velledex.cacheengine.manager.DataCompressionProxyNotificationState.ssidPrefs")
  public static void injectSsidPrefs(WifiPrivacyController instance, AgentSettings ssidPrefs) {
    instance.ssidPrefs = ssidPrefs;
  }
}
