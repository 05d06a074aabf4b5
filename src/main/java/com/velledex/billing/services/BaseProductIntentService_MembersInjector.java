/*
 * Dagger-generated members injector that fills the three @Inject fields of
 * BaseProductIntentService from providers given at construction. injectMembers asks each provider
 * for a value once per call and assigns it through a static helper. The helpers can also be called
 * directly to set a single field, and only fields on this base type are set.
 */
package com.velledex.billing.services;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import app.settings.SettingsStore2;
import app.billing.prefs.DaoRegistry;
import app.billing.product.DeviceInfo;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class BaseProductIntentService_MembersInjector implements MembersInjector<BaseProductIntentService> {
  // One provider per injected field; the providers are stored as given and are not called until
  // injectMembers runs.
  private final Provider<SettingsStore2> moboSharedPrefsProvider;

  private final Provider<DeviceInfo> clientContextProvider;

  private final Provider<DaoRegistry> dataUsageDataSourceFactoryProvider;

  public BaseProductIntentService_MembersInjector(Provider<SettingsStore2> moboSharedPrefsProvider,
      Provider<DeviceInfo> clientContextProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider) {
    this.moboSharedPrefsProvider = moboSharedPrefsProvider;
    this.clientContextProvider = clientContextProvider;
    this.dataUsageDataSourceFactoryProvider = dataUsageDataSourceFactoryProvider;
  }

  // Static factory equivalent to the constructor, matching the form Dagger uses to build
  // injectors.
  public static MembersInjector<BaseProductIntentService> create(
      Provider<SettingsStore2> moboSharedPrefsProvider, Provider<DeviceInfo> clientContextProvider,
      Provider<DaoRegistry> dataUsageDataSourceFactoryProvider) {
    return new BaseProductIntentService_MembersInjector(moboSharedPrefsProvider, clientContextProvider, dataUsageDataSourceFactoryProvider);
  }

  @Override
  public void injectMembers(BaseProductIntentService instance) {
    // Fields are assigned in the order moboSharedPrefs, clientContext, dataUsageDataSourceFactory.
    // Whether each get() returns a new or a shared instance depends on the provider's scope.
    injectMoboSharedPrefs(instance, moboSharedPrefsProvider.get());
    injectClientContext(instance, clientContextProvider.get());
    injectDataUsageDataSourceFactory(instance, dataUsageDataSourceFactoryProvider.get());
  }

  // The annotation records the fully qualified field this helper writes, and the assignment
  // overwrites any earlier value.
  @InjectedFieldSignature("com.velledex.billing.services.BaseProductIntentService.clientContext")
  public static void injectClientContext(BaseProductIntentService instance,
      DeviceInfo clientContext) {
    instance.clientContext = clientContext;
  }

  @InjectedFieldSignature("com.velledex.billing.services.BaseProductIntentService.dataUsageDataSourceFactory")
  public static void injectDataUsageDataSourceFactory(BaseProductIntentService instance,
      DaoRegistry dataUsageDataSourceFactory) {
    instance.dataUsageDataSourceFactory = dataUsageDataSourceFactory;
  }

  @InjectedFieldSignature("com.velledex.billing.services.BaseProductIntentService.moboSharedPrefs")
  public static void injectMoboSharedPrefs(BaseProductIntentService instance,
      SettingsStore2 moboSharedPrefs) {
    instance.moboSharedPrefs = moboSharedPrefs;
  }
}
