/*
 * Sets seven fields of UnsecuredWifiNetworkActivity, each from its own provider. The constructor
 * only keeps the providers. injectMembers then calls get() on them in declaration order and hands
 * each result to a static setter that assigns the field named in its InjectedFieldSignature. Each
 * setter is a single assignment with no checks, so a null or an earlier value is simply
 * overwritten.
 */
package app.wifisecurity.inject;

import com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.api.AgentSettings;
import e.g.t.licenseevents.LicenseEventListener;
import app.billing.product.DeviceInfo;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UnsecuredWifiNetworkActivityMembersInjector implements MembersInjector<UnsecuredWifiNetworkActivity> {
  // Each provider's get() runs once per injectMembers call. Sharing an instance with
  // ValroVoSettings depends only on the provider's scope.
  private final Provider<AbstractConnectionManager> connectionDetailsMgrProvider;

  // Fetched second; its ConnectionInfoManager fills cacheEngineContext.
  private final Provider<ConnectionInfoManager> cacheEngineContextProvider;

  // Fetched third; its DeviceInfo fills clientContext.
  private final Provider<DeviceInfo> clientContextProvider;

  // Fetched fourth; its AgentSettings fills ssidPrefs.
  private final Provider<AgentSettings> ssidPrefsProvider;

  // Fetched fifth; its VpnBase fills uiHelper, the same field type the Firebase service injector
  // fills.
  private final Provider<VpnBase> uiHelperProvider;

  // Fetched sixth; its SettingsStore2 fills moboSharedPrefs.
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  // Fetched last; its LicenseEventListener fills androidAnalyticsManager.
  private final Provider<LicenseEventListener> androidAnalyticsManagerProvider;

  // Keeps references only; no provider is called here, so building the injector creates no
  // dependencies.
  public UnsecuredWifiNetworkActivityMembersInjector(
      Provider<AbstractConnectionManager> connectionDetailsMgrProvider,
      Provider<ConnectionInfoManager> cacheEngineContextProvider,
      Provider<DeviceInfo> clientContextProvider, Provider<AgentSettings> ssidPrefsProvider,
      Provider<VpnBase> uiHelperProvider, Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<LicenseEventListener> androidAnalyticsManagerProvider) {
    this.connectionDetailsMgrProvider = connectionDetailsMgrProvider;
    this.cacheEngineContextProvider = cacheEngineContextProvider;
    this.clientContextProvider = clientContextProvider;
    this.ssidPrefsProvider = ssidPrefsProvider;
    this.uiHelperProvider = uiHelperProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.androidAnalyticsManagerProvider = androidAnalyticsManagerProvider;
  }

  // Calling this again on the same activity fetches a value from every provider once more and
  // replaces all seven fields. If a get() throws, the fields set before it keep their new values.
  @Override
  public void injectMembers(UnsecuredWifiNetworkActivity instance) {
    injectConnectionDetailsMgr(instance, connectionDetailsMgrProvider.get());
    injectCacheEngineContext(instance, cacheEngineContextProvider.get());
    injectClientContext(instance, clientContextProvider.get());
    injectSsidPrefs(instance, ssidPrefsProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectAndroidAnalyticsManager(instance, androidAnalyticsManagerProvider.get());
  }

  // Public and static, so this field can be set alone without an injector instance; the annotation
  // holds the field's fully qualified name.
  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity.connectionDetailsMgr")
  public static void injectConnectionDetailsMgr(UnsecuredWifiNetworkActivity instance,
      AbstractConnectionManager connectionDetailsMgr) {
    instance.connectionDetailsMgr = connectionDetailsMgr;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity.cacheEngineContext")
  public static void injectCacheEngineContext(UnsecuredWifiNetworkActivity instance,
      ConnectionInfoManager cacheEngineContext) {
    instance.cacheEngineContext = cacheEngineContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity.clientContext")
  public static void injectClientContext(UnsecuredWifiNetworkActivity instance,
      DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity.ssidPrefs")
  public static void injectSsidPrefs(UnsecuredWifiNetworkActivity instance,
      AgentSettings ssidPrefs) {
    instance.ssidPrefs = ssidPrefs;
  }

  // The VpnBase passed here is the type ValroVoSettings stores as licenseRefresher; whether it is
  // the same object depends on the provider.
  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity.uiHelper")
  public static void injectUiHelper(UnsecuredWifiNetworkActivity instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity.moboSharedPrefs")
  public static void injectMoboSharedPrefs(UnsecuredWifiNetworkActivity instance,
      SettingsStore2 moboSharedPrefs) {
    // moboSharedPrefs must be reachable from this package, because the activity lives in a
    // different one.
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.app.wifisecurity.UnsecuredWifiNetworkActivity.androidAnalyticsManager")
  public static void injectAndroidAnalyticsManager(UnsecuredWifiNetworkActivity instance,
      LicenseEventListener androidAnalyticsManager) {
    // Last assignment in injectMembers, so when it runs every earlier field has already been set.
    instance.androidAnalyticsManager = androidAnalyticsManager;
  }
}
