/*
 * Dagger factory that builds a DaoProvider from a Context and a DeviceInfo through
 * BaseModule.provideCacheUsageDataSourceFactory. get() resolves both providers, context first, and
 * passes them to the static proxy, which throws if the module returns null.
 */
package app.inject;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoProvider;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ContextBoundFactory implements Factory<DaoProvider> {
  public final BaseModule module;

  public final Provider<Context> contextProvider;

  public final Provider<DeviceInfo> deviceInfoProvider;

  public ContextBoundFactory(
      BaseModule module, Provider<Context> contextProvider, Provider<DeviceInfo> deviceInfoProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  /**
   * Each call pulls fresh values from both providers and calls the module again, so any caching
   * comes from the providers or from the component's scoping, not from this method.
   */
  @Override
  public DaoProvider get() {
    return proxyProvideCacheUsageDataSourceFactory(
        module, contextProvider.get(), deviceInfoProvider.get());
  }

  public static ContextBoundFactory create(
      BaseModule module, Provider<Context> contextProvider, Provider<DeviceInfo> deviceInfoProvider) {
    return new ContextBoundFactory(module, contextProvider, deviceInfoProvider);
  }

  /**
   * Static so that a component can call the module directly with values it already has, without
   * going through the Provider fields.
   */
  public static DaoProvider proxyProvideCacheUsageDataSourceFactory(
      BaseModule instance, Context context, DeviceInfo deviceInfo) {
    return Preconditions.checkNotNullFromProvides(
        instance.provideCacheUsageDataSourceFactory(context, deviceInfo));
  }
}
