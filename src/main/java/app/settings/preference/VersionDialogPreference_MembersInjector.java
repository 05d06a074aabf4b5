/*
 * Fills four fields of a VersionDialogPreference from providers: clientContext,
 * objectStoreManager, sharedPrefs and uiHelper. injectMembers queries each provider once per call
 * and assigns the fields in that order, so all four are set when it returns. Each static inject
 * method sets a single field and can be used separately.
 */
package app.settings.preference;

import com.velledex.cacheengine.preference.VersionDialogPreference;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import app.billing.product.DeviceInfo;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import app.vpn.control.VpnBase;

@DaggerGenerated
@QualifierMetadata
public final class VersionDialogPreference_MembersInjector implements MembersInjector<VersionDialogPreference> {
  /**
   * The providers are only stored at construction and read inside injectMembers, so their objects
   * are obtained when an instance is injected.
   */
  private final Provider<DeviceInfo> clientContextProvider;
  private final Provider<StoreManager> objectStoreManagerProvider;
  private final Provider<SettingsStore2> sharedPrefsProvider;
  private final Provider<VpnBase> uiHelperProvider;

  public VersionDialogPreference_MembersInjector(Provider<DeviceInfo> clientContextProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<SettingsStore2> sharedPrefsProvider,
      Provider<VpnBase> uiHelperProvider) {
    this.clientContextProvider = clientContextProvider;
    this.objectStoreManagerProvider = objectStoreManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.uiHelperProvider = uiHelperProvider;
  }

  public static MembersInjector<VersionDialogPreference> create(Provider<DeviceInfo> clientContextProvider,
      Provider<StoreManager> objectStoreManagerProvider,
      Provider<SettingsStore2> sharedPrefsProvider,
      Provider<VpnBase> uiHelperProvider) {
    return new VersionDialogPreference_MembersInjector(clientContextProvider, objectStoreManagerProvider, sharedPrefsProvider, uiHelperProvider);
  }

  @Override
  public void injectMembers(VersionDialogPreference instance) {
    injectClientContext(instance, clientContextProvider.get());
    injectObjectStoreManager(instance, objectStoreManagerProvider.get());
    injectSharedPrefs(instance, sharedPrefsProvider.get());
    injectUiHelper(instance, uiHelperProvider.get());
  }

  /**
   * Each static setter writes one public field directly and does nothing else, so it can be
   * applied without the providers.
   */
  @InjectedFieldSignature("com.velledex.cacheengine.preference.VersionDialogPreference.clientContext")
  public static void injectClientContext(VersionDialogPreference instance, DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.preference.VersionDialogPreference.objectStoreManager")
  public static void injectObjectStoreManager(VersionDialogPreference instance,
      StoreManager objectStoreManager) {
    instance.objectStoreManager = objectStoreManager;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.preference.VersionDialogPreference.sharedPrefs")
  public static void injectSharedPrefs(VersionDialogPreference instance,
      SettingsStore2 sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.cacheengine.preference.VersionDialogPreference.uiHelper")
  public static void injectUiHelper(VersionDialogPreference instance, VpnBase uiHelper) {
    instance.uiHelper = uiHelper;
  }
}
