/*
 * Provides a WorkerProvider by handing a VpnBase, a JsonParser and a RequestExecutor to
 * AppModule.provideWorkerProvider. Each provider field is matched to a module parameter by
 * position and type, not by its name. get resolves all three providers on every call and returns
 * whatever the module builds, so the module method runs each time.
 */
package app.inject;

import app.codec.JsonParser;
import dns.transport.RequestExecutor;
import app.vpn.control.VpnBase;
import app.vpn.control.WorkerProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ConnectionStateFactory implements Factory<WorkerProvider> {
  public final AppModule module;

  public final Provider<VpnBase> uiHelperProvider;

  public final Provider<JsonParser> busProvider;

  public final Provider<RequestExecutor> loggerProvider;

  public ConnectionStateFactory(AppModule module, Provider<VpnBase> uiHelperProvider,
      Provider<JsonParser> busProvider, Provider<RequestExecutor> loggerProvider) {
    this.module = module;
    this.uiHelperProvider = uiHelperProvider;
    this.busProvider = busProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public WorkerProvider get() {
    // The VpnBase is passed first, the JsonParser second and the RequestExecutor third, matching
    // the module method's parameter list.
    return provideWorkerProvider(module, uiHelperProvider.get(), busProvider.get(), loggerProvider.get());
  }

  public static ConnectionStateFactory create(AppModule module, Provider<VpnBase> uiHelperProvider,
      Provider<JsonParser> busProvider, Provider<RequestExecutor> loggerProvider) {
    return new ConnectionStateFactory(module, uiHelperProvider, busProvider, loggerProvider);
  }

  public static WorkerProvider provideWorkerProvider(AppModule instance, VpnBase uiHelper,
      JsonParser bus, RequestExecutor logger) {
    // A null result throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideWorkerProvider(uiHelper, bus, logger));
  }
}
