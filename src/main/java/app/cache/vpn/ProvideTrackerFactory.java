/*
 * Supplies the MmcCommunicationsFactory binding. get() resolves six dependencies and hands them to
 * CacheModule.provideConnectionChecker, which returns the plain MMC factory only when the
 * SmfClient is uninitialized and Apigee support is off, and the partner billing factory otherwise;
 * a null result throws. Since the CacheUsageInfo is an input, the telephony binding and its
 * SmfClient are built before this factory's result.
 */
package app.cache.vpn;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import agent.console.MmcClient;
import app.agent.request.MmcCommunicationsFactory;
import app.api.CacheUsageInfo;
import app.billing.smf.SmfClient;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ProvideTrackerFactory implements Factory<MmcCommunicationsFactory> {
  public final CacheModule module;

  /**
   * Only the package name of this context reaches the plain variant; the partner variant receives
   * the whole context.
   */
  public final Provider<Context> contextProvider;

  /**
   * Feeds the CacheUsageInfo that both MMC factory variants receive.
   */
  public final Provider<CacheUsageInfo> cacheUsageProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  public final Provider<MmcClient> mmcClientProvider;

  /**
   * Its isInitialized state picks between the two factory variants, and only the partner variant
   * receives it.
   */
  public final Provider<SmfClient> smfClientProvider;

  public final Provider<VpnBase> vpnBaseProvider;

  public ProvideTrackerFactory(CacheModule module, Provider<Context> contextProvider,
      Provider<CacheUsageInfo> cacheUsageProvider,
      Provider<SettingsStore2> settingsStoreProvider, Provider<MmcClient> mmcClientProvider,
      Provider<SmfClient> smfClientProvider, Provider<VpnBase> vpnBaseProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cacheUsageProvider = cacheUsageProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.mmcClientProvider = mmcClientProvider;
    this.smfClientProvider = smfClientProvider;
    this.vpnBaseProvider = vpnBaseProvider;
  }

  @Override
  public MmcCommunicationsFactory get() {
    // All six providers are called before the module branches, so the SmfClient is resolved even
    // when the plain variant, which does not take it, is chosen.
    return provideInstance(module, contextProvider.get(), cacheUsageProvider.get(), settingsStoreProvider.get(), mmcClientProvider.get(), smfClientProvider.get(), vpnBaseProvider.get());
  }

  public static ProvideTrackerFactory create(CacheModule module,
      Provider<Context> contextProvider, Provider<CacheUsageInfo> cacheUsageProvider,
      Provider<SettingsStore2> settingsStoreProvider, Provider<MmcClient> mmcClientProvider,
      Provider<SmfClient> smfClientProvider, Provider<VpnBase> vpnBaseProvider) {
    return new ProvideTrackerFactory(module, contextProvider, cacheUsageProvider, settingsStoreProvider, mmcClientProvider, smfClientProvider, vpnBaseProvider);
  }

  public static MmcCommunicationsFactory provideInstance(CacheModule module, Context context,
      CacheUsageInfo cacheUsageInfo, SettingsStore2 settingsStore, MmcClient mmcClient,
      SmfClient smfClient, VpnBase vpnBase) {
    return Preconditions.checkNotNullFromProvides(module.provideConnectionChecker(context, cacheUsageInfo, settingsStore, mmcClient, smfClient, vpnBase));
  }
}
