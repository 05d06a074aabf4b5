package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.ReportingPreferences;
import app.billing2.VpnPermissionApi;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ServiceFactory2 implements Factory<ReportingPreferences> {
  public final AppModule module;

  public final Provider<VpnPermissionApi> serviceProvider;

  public ServiceFactory2(AppModule module, Provider<VpnPermissionApi> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ReportingPreferences get() {
    // The provider is resolved on every call, and the singleton scope is applied by the component
    // that wraps this factory, not here.
    return provideService(module, serviceProvider.get());
  }

  public static ServiceFactory2 create(AppModule module,
      Provider<VpnPermissionApi> serviceProvider) {
    return new ServiceFactory2(module, serviceProvider);
  }

  // The module receives the service; the value the module builds is what gets provided.
  public static ReportingPreferences provideService(AppModule instance,
      VpnPermissionApi service) {
    // A null result from the module is caught here, by Dagger's
    // null check on provided values, which throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideReportingPreferences(service));
  }
}
