/*
 * Builds the Service2 binding by pulling a Registry, ServiceTag, ValidationListener, HostVerifier
 * and RequestExecutor from their providers and passing them to AppModule.provideCacheSource. A
 * caller gets an instance through create and then calls get whenever it needs the value. get
 * delegates to the static provideCacheSource, which rejects a null result. get keeps no cached
 * value, so every call runs the module method again.
 */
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
 * The scope annotation only records that the binding is singleton-scoped; nothing in this class
 * keeps or reuses an instance.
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

  public final Provider<Registry> registryProvider;

  public final Provider<ServiceTag> serviceTagProvider;

  public final Provider<ValidationListener> validationListenerProvider;

  public final Provider<HostVerifier> hostVerifierProvider;

  public final Provider<RequestExecutor> requestExecutorProvider;

  public ApiClientFactory(AppModule module, Provider<Registry> registryProvider,
      Provider<ServiceTag> serviceTagProvider, Provider<ValidationListener> validationListenerProvider,
      Provider<HostVerifier> hostVerifierProvider, Provider<RequestExecutor> requestExecutorProvider) {
    this.module = module;
    this.registryProvider = registryProvider;
    this.serviceTagProvider = serviceTagProvider;
    this.validationListenerProvider = validationListenerProvider;
    this.hostVerifierProvider = hostVerifierProvider;
    this.requestExecutorProvider = requestExecutorProvider;
  }

  @Override
  public Service2 get() {
    // Java evaluates arguments left to right, so the providers are asked in declaration order. If
    // one throws, the later ones are never called and no Service2 is built.
    return provideCacheSource(module, registryProvider.get(), serviceTagProvider.get(), validationListenerProvider.get(), hostVerifierProvider.get(), requestExecutorProvider.get());
  }

  public static ApiClientFactory create(AppModule module, Provider<Registry> registryProvider,
      Provider<ServiceTag> serviceTagProvider, Provider<ValidationListener> validationListenerProvider,
      Provider<HostVerifier> hostVerifierProvider, Provider<RequestExecutor> requestExecutorProvider) {
    return new ApiClientFactory(module, registryProvider, serviceTagProvider, validationListenerProvider, hostVerifierProvider, requestExecutorProvider);
  }

  public static Service2 provideCacheSource(AppModule instance, Registry auth,
      ServiceTag tokens, ValidationListener settings, HostVerifier cache, RequestExecutor prefs) {
    // Throws NullPointerException when the module method returns null, so a null never enters the
    // graph through this binding.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheSource(auth, tokens, settings, cache, prefs));
  }
}
