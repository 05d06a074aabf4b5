/*
 * Dagger-generated members injector that assigns the six @Inject fields declared on
 * RetryServerIntentService from providers supplied at construction. injectMembers pulls one value
 * from each provider per call and writes it with a static helper named after the field, and the
 * helpers can also be used on their own. Fields declared on subclasses, such as
 * productManagerFactory, are not set here.
 */
package com.velledex.billing.services;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.SettingsStore2;
import app.cache.file.AbstractConnectionManager;
import app.vpn.control.PrivacyToggle;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;
import app.api.CacheUsageInfo;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RetryServerIntentService_MembersInjector implements MembersInjector<RetryServerIntentService> {
// Providers are kept as given and only called when injectMembers runs, so creating the injector
// does not create any dependencies.
private final Provider<AbstractConnectionManager> connDetailsManagerProvider;
private final Provider<SettingsStore2> moboSharedPrefsProvider;

private final Provider<DaoRegistry> dataSourceFactoryProvider;

private final Provider<CacheUsageInfo> telephonyManagerProvider;

private final Provider<PrivacyToggle> platformRestrictionsProvider;

private final Provider<DeviceInfo> clientContextProvider;

// Parameters are taken in the same order that create passes them, one provider per field.
public RetryServerIntentService_MembersInjector(
    Provider<AbstractConnectionManager> connDetailsManagerProvider,
    Provider<SettingsStore2> moboSharedPrefsProvider,
    Provider<DaoRegistry> dataSourceFactoryProvider,
    Provider<CacheUsageInfo> telephonyManagerProvider,
    Provider<PrivacyToggle> platformRestrictionsProvider,
    Provider<DeviceInfo> clientContextProvider) {
    this.connDetailsManagerProvider = connDetailsManagerProvider;
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.dataSourceFactoryProvider = dataSourceFactoryProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.platformRestrictionsProvider = platformRestrictionsProvider;
    this.clientContextProvider = clientContextProvider;
  }

  // Static factory that simply calls the constructor with the providers in the same order.
  public static MembersInjector<RetryServerIntentService> create(
      Provider<AbstractConnectionManager> connDetailsManagerProvider,
      Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DaoRegistry> dataSourceFactoryProvider,
      Provider<CacheUsageInfo> telephonyManagerProvider,
      Provider<PrivacyToggle> platformRestrictionsProvider,
      Provider<DeviceInfo> clientContextProvider) {
    return new RetryServerIntentService_MembersInjector(connDetailsManagerProvider, moboSharedPrefsProvider, dataSourceFactoryProvider, telephonyManagerProvider, platformRestrictionsProvider, clientContextProvider);
  }

  @Override
  public void injectMembers(RetryServerIntentService instance) {
    // Assignment order is connection manager, settings store, DAO registry, CacheUsageInfo,
    // PrivacyToggle, then DeviceInfo. Each provider's get() is called exactly once per
    // injectMembers call.
    injectConnDetailsManager(instance, connDetailsManagerProvider.get());
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectDataSourceFactory(instance, dataSourceFactoryProvider.get());
    injectTelephonyManager(instance, telephonyManagerProvider.get());
    injectPlatformRestrictions(instance, platformRestrictionsProvider.get());
    injectClientContext(instance, clientContextProvider.get());
  }

  // Each helper overwrites the named field unconditionally, and the annotation records which field
  // of RetryServerIntentService it targets.
  @InjectedFieldSignature("com.velledex.billing.services.RetryServerIntentService.clientContext")
  public static void injectClientContext(RetryServerIntentService instance,
      DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.billing.services.RetryServerIntentService.connDetailsManager")
  public static void injectConnDetailsManager(RetryServerIntentService instance,
      AbstractConnectionManager connDetailsManager) {
    instance.connDetailsManager = connDetailsManager;
  }

  @InjectedFieldSignature("com.velledex.billing.services.RetryServerIntentService.dataSourceFactory")
  public static void injectDataSourceFactory(RetryServerIntentService instance,
      DaoRegistry dataSourceFactory) {
    instance.dataSourceFactory = dataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.billing.services.RetryServerIntentService.moboSharedPrefs")
  public static void injectMoboSharedPrefs(RetryServerIntentService instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }

  @InjectedFieldSignature("com.velledex.billing.services.RetryServerIntentService.platformRestrictions")
  public static void injectPlatformRestrictions(RetryServerIntentService instance,
      PrivacyToggle platformRestrictions) {
    instance.platformRestrictions = platformRestrictions;
  }

  // The field named telephonyManager has type CacheUsageInfo, and Dagger wires it by that type,
  // not by the field name.
  @InjectedFieldSignature("com.velledex.billing.services.RetryServerIntentService.telephonyManager")
  public static void injectTelephonyManager(RetryServerIntentService instance,
      CacheUsageInfo telephonyManager) {
    instance.telephonyManager = telephonyManager;
  }
}
