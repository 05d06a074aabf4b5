/*
 * Sets dependency fields on a ValroVoRetryServerIntentService from seven providers that are stored
 * when the injector is built. injectMembers asks each provider for a value at the time of the
 * call. It passes the first six values, in a fixed order, to the static helpers of
 * RetryServerIntentService_MembersInjector, which fill the fields the service inherits. The
 * seventh value goes through this class's own injectProductManagerFactory. The create factory and
 * the constructor take the same providers in the same order.
 */
package com.velledex.billing.services;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.SettingsStore2;
import app.cache.file.AbstractConnectionManager;
import app.vpn.control.PrivacyToggle;
import app.billing.core.ProductManagerFactory;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.api.CacheUsageInfo;

import javax.inject.Provider;

/**
 * Injects a ValroVoRetryServerIntentService by filling the fields it inherits through
 * RetryServerIntentService_MembersInjector and then setting its own productManagerFactory.
 */
@DaggerGenerated
@QualifierMetadata
public final class ValroVoRetryServerIntentService_MembersInjector implements MembersInjector<ValroVoRetryServerIntentService> {
  /**
   * Each provider field is final and is set once in the constructor. get() is called on it only
   * inside injectMembers, once for each instance being injected.
   */
  private final Provider<AbstractConnectionManager> connDetailsManagerProvider;

  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<DaoRegistry> dataSourceFactoryProvider;

  private final Provider<CacheUsageInfo> telephonyManagerProvider;

  private final Provider<PrivacyToggle> platformRestrictionsProvider;

  private final Provider<DeviceInfo> clientContextProvider;

  private final Provider<ProductManagerFactory> productManagerFactoryProvider;

  public ValroVoRetryServerIntentService_MembersInjector(
      Provider<AbstractConnectionManager> connDetailsManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataSourceFactoryProvider,
      Provider<CacheUsageInfo> telephonyManagerProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<ProductManagerFactory> productManagerFactoryProvider) {
    this.connDetailsManagerProvider = connDetailsManagerProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.platformRestrictionsProvider = platformRestrictionsProvider;
    this.clientContextProvider = clientContextProvider;
    this.productManagerFactoryProvider = productManagerFactoryProvider;
  }

  /**
   * This factory only forwards to the constructor. All seven parameter types differ, so swapping
   * two arguments fails to compile rather than wiring the wrong provider.
   */
  public static MembersInjector<ValroVoRetryServerIntentService> create(
      Provider<AbstractConnectionManager> connDetailsManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataSourceFactoryProvider,
      Provider<CacheUsageInfo> telephonyManagerProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<ProductManagerFactory> productManagerFactoryProvider) {
    return new ValroVoRetryServerIntentService_MembersInjector(connDetailsManagerProvider, moboSharedPrefsProvider, dataSourceFactoryProvider, telephonyManagerProvider, platformRestrictionsProvider, clientContextProvider, productManagerFactoryProvider);
  }

  @Override
  public void injectMembers(ValroVoRetryServerIntentService instance) {
    // Inherited fields are filled first and the subclass field last. If any provider's get()
    // throws, the instance is left partly injected, with the earlier fields already set.
    RetryServerIntentService_MembersInjector.injectConnDetailsManager(instance, connDetailsManagerProvider.get());
    RetryServerIntentService_MembersInjector.injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    RetryServerIntentService_MembersInjector.injectDataSourceFactory(instance, dataSourceFactoryProvider.get());
    RetryServerIntentService_MembersInjector.injectTelephonyManager(instance, telephonyManagerProvider.get());
    RetryServerIntentService_MembersInjector.injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    RetryServerIntentService_MembersInjector.injectClientContext(instance, clientContextProvider.get());
    injectProductManagerFactory(instance, productManagerFactoryProvider.get());
  }

  /**
   * The field is written directly, so productManagerFactory must stay non-private and reachable
   * from this package. The annotation records the field's full name.
   */
  @InjectedFieldSignature("com.velledex.billing.services.ValroVoRetryServerIntentService.productManagerFactory")
  public static void injectProductManagerFactory(
      ValroVoRetryServerIntentService instance,
      ProductManagerFactory productManagerFactory) {
    instance.productManagerFactory = productManagerFactory;
  }
}
