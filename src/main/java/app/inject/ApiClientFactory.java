package app.inject;

import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;
import app.feature.Service2;
import app.feature.validation.Registry;
import app.feature.validation.ValidationListener;
import app.net.base.ServiceTag;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Dagger factory for Service2, which depends on five other bindings.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ApiClientFactory implements Factory<Service2> {
  public final AppModule module;

  public final Provider<Registry> authProvider;

  public final Provider<ServiceTag> tokensProvider;

  public final Provider<ValidationListener> settingsProvider;

  public final Provider<HostVerifier> cacheProvider;

  public final Provider<RequestExecutor> prefsProvider;

  public ApiClientFactory(AppModule module, Provider<Registry> authProvider,
      Provider<ServiceTag> tokensProvider, Provider<ValidationListener> settingsProvider,
      Provider<HostVerifier> cacheProvider, Provider<RequestExecutor> prefsProvider) {
    this.module = module;
    this.authProvider = authProvider;
    this.tokensProvider = tokensProvider;
    this.settingsProvider = settingsProvider;
    this.cacheProvider = cacheProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public Service2 get() {
    // All five providers are resolved on each call, in order, before the module method runs; a
    // failure in any one aborts the whole creation.
    return provideCacheSource(module, authProvider.get(), tokensProvider.get(), settingsProvider.get(), cacheProvider.get(), prefsProvider.get());
  }

  public static ApiClientFactory create(AppModule module, Provider<Registry> authProvider,
      Provider<ServiceTag> tokensProvider, Provider<ValidationListener> settingsProvider,
      Provider<HostVerifier> cacheProvider, Provider<RequestExecutor> prefsProvider) {
    // The argument order must match the constructor exactly, since several parameters are Provider
    // instances that differ only in type.
    return new ApiClientFactory(module, authProvider, tokensProvider, settingsProvider, cacheProvider, prefsProvider);
  }

  public static Service2 provideCacheSource(AppModule instance, Registry auth,
      ServiceTag tokens, ValidationListener settings, HostVerifier cache, RequestExecutor prefs) {
    // Throws if the module returns null, since Service2 is a non-null binding.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheSource(auth, tokens, settings, cache, prefs));
  }
}
