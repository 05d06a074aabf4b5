/*
 * Supplies the ProductManagerFactory binding. get() resolves eleven dependencies and hands them to
 * CacheModule.provideVpnService, which picks a default billing factory (carrier when the SmfClient
 * is initialized, otherwise the premium-service one if that flag is set, otherwise the base
 * Android one) and wraps it in a BillingProviderFactory. The MmcCommunicationsFactory input means
 * the connection-checker binding, and through it the telephony and SmfClient bindings, are built
 * first. A null result throws instead of entering the graph.
 */
package app.cache.vpn;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.agent.request.MmcCommunicationsFactory;
import app.api.CacheUsageInfo;
import app.billing.core.ProductManagerFactory;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.billing.smf.SmfClient;
import e.g.t.licenseevents.LicenseEventListener;
import app.settings.SettingsProvider;
import app.settings.SettingsStore2;
import app.vpn.control.PlatformRestrictions;
import app.vpn.control.VpnBase;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ProvideValroVoFactory implements Factory<ProductManagerFactory> {
  public final CacheModule module;

  public final Provider<Context> contextProvider;

  /**
   * This is the VpnSetupConfig bound through bindRepository; it goes to both the chosen default
   * factory and the outer wrapper.
   */
  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<DaoRegistry> daoRegistryProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  public final Provider<CacheUsageInfo> cacheUsageProvider;

  public final Provider<PlatformRestrictions> platformRestrictionsProvider;

  /**
   * Goes to both the default billing factory and the wrapper; which MMC variant it is depends on
   * provideConnectionChecker's branch.
   */
  public final Provider<MmcCommunicationsFactory> mmcFactoryProvider;

  /**
   * The SmfClient both selects the carrier branch and is passed to the outer wrapper, so every
   * call needs it.
   */
  public final Provider<SmfClient> smfClientProvider;

  /**
   * Only the carrier branch passes this listener on; with the module's no-op listener, its
   * callbacks discard every report.
   */
  public final Provider<LicenseEventListener> licenseListenerProvider;

  /**
   * Reaches only the outer BillingProviderFactory, not the default factory.
   */
  public final Provider<SettingsProvider> settingsProvider;

  /**
   * Likewise used only by the outer wrapper.
   */
  public final Provider<VpnBase> vpnBaseProvider;

  public ProvideValroVoFactory(CacheModule module, Provider<Context> contextProvider,
      Provider<DeviceInfo> deviceInfoProvider, Provider<DaoRegistry> daoRegistryProvider,
      Provider<SettingsStore2> settingsStoreProvider,
      Provider<CacheUsageInfo> cacheUsageProvider,
      Provider<PlatformRestrictions> platformRestrictionsProvider,
      Provider<MmcCommunicationsFactory> mmcFactoryProvider,
      Provider<SmfClient> smfClientProvider,
      Provider<LicenseEventListener> licenseListenerProvider,
      Provider<SettingsProvider> settingsProvider, Provider<VpnBase> vpnBaseProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.daoRegistryProvider = daoRegistryProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.cacheUsageProvider = cacheUsageProvider;
    this.platformRestrictionsProvider = platformRestrictionsProvider;
    this.mmcFactoryProvider = mmcFactoryProvider;
    this.smfClientProvider = smfClientProvider;
    this.licenseListenerProvider = licenseListenerProvider;
    this.settingsProvider = settingsProvider;
    this.vpnBaseProvider = vpnBaseProvider;
  }

  @Override
  public ProductManagerFactory get() {
    // Each call resolves all eleven providers in parameter order before the module chooses a
    // branch, so the listener is fetched even when the carrier branch is not taken.
    return provideInstance(module, contextProvider.get(), deviceInfoProvider.get(), daoRegistryProvider.get(), settingsStoreProvider.get(), cacheUsageProvider.get(), platformRestrictionsProvider.get(), mmcFactoryProvider.get(), smfClientProvider.get(), licenseListenerProvider.get(), settingsProvider.get(), vpnBaseProvider.get());
  }

  public static ProvideValroVoFactory create(CacheModule module,
      Provider<Context> contextProvider, Provider<DeviceInfo> deviceInfoProvider,
      Provider<DaoRegistry> daoRegistryProvider, Provider<SettingsStore2> settingsStoreProvider,
      Provider<CacheUsageInfo> cacheUsageProvider,
      Provider<PlatformRestrictions> platformRestrictionsProvider,
      Provider<MmcCommunicationsFactory> mmcFactoryProvider,
      Provider<SmfClient> smfClientProvider,
      Provider<LicenseEventListener> licenseListenerProvider,
      Provider<SettingsProvider> settingsProvider, Provider<VpnBase> vpnBaseProvider) {
    return new ProvideValroVoFactory(module, contextProvider, deviceInfoProvider, daoRegistryProvider, settingsStoreProvider, cacheUsageProvider, platformRestrictionsProvider, mmcFactoryProvider, smfClientProvider, licenseListenerProvider, settingsProvider, vpnBaseProvider);
  }

  public static ProductManagerFactory provideInstance(CacheModule module, Context context,
      DeviceInfo deviceInfo, DaoRegistry daoRegistry, SettingsStore2 settingsStore,
      CacheUsageInfo cacheUsageInfo, PlatformRestrictions androidPlatformRestrictions,
      MmcCommunicationsFactory mmcFactory, SmfClient valroVoConfig,
      LicenseEventListener licenseEventLogger, SettingsProvider settingsProvider,
      VpnBase vpnBase) {
    return Preconditions.checkNotNullFromProvides(module.provideVpnService(context, deviceInfo, daoRegistry, settingsStore, cacheUsageInfo, androidPlatformRestrictions, mmcFactory, valroVoConfig, licenseEventLogger, settingsProvider, vpnBase));
  }
}
