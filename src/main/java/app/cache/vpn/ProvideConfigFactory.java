/*
 * Resolves the SmfClient binding: get() pulls a DeviceInfo, Context and SettingsStore2 from their
 * providers, in that order, and passes them to CacheModule.provideValroVoConfig, returning the
 * result only if it is non-null.
 */
package app.cache.vpn;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.billing.product.DeviceInfo;
import app.billing.smf.SmfClient;
import app.settings.SettingsStore2;

import javax.inject.Provider;

/**
 * Dagger factory for provideValroVoConfig; the module always returns a NonSmfAccountManager, so
 * the DeviceInfo, Context and SettingsStore2 providers feed only that constructor.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ProvideConfigFactory implements Factory<SmfClient> {
  public final CacheModule module;

  /**
   * The DeviceInfo is the VpnSetupConfig bound through bindRepository, so building the SmfClient
   * first needs that config.
   */
  public final Provider<DeviceInfo> deviceInfoProvider;

  public final Provider<Context> contextProvider;

  public final Provider<SettingsStore2> settingsStoreProvider;

  public ProvideConfigFactory(CacheModule module, Provider<DeviceInfo> deviceInfoProvider,
      Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsStoreProvider) {
    this.module = module;
    this.deviceInfoProvider = deviceInfoProvider;
    this.contextProvider = contextProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public SmfClient get() {
    // Nothing is cached in this class, so each call builds a new account manager unless the caller
    // holds on to the result.
    return provideInstance(module, deviceInfoProvider.get(), contextProvider.get(), settingsStoreProvider.get());
  }

  public static ProvideConfigFactory create(CacheModule module,
      Provider<DeviceInfo> deviceInfoProvider, Provider<Context> contextProvider,
      Provider<SettingsStore2> settingsStoreProvider) {
    return new ProvideConfigFactory(module, deviceInfoProvider, contextProvider, settingsStoreProvider);
  }

  /**
   * Static so the same construction can run without a factory instance, given already-resolved
   * arguments.
   */
  public static SmfClient provideInstance(CacheModule module, DeviceInfo planBillingService,
      Context context, SettingsStore2 settingsStore) {
    return Preconditions.checkNotNullFromProvides(module.provideValroVoConfig(planBillingService, context, settingsStore));
  }
}
