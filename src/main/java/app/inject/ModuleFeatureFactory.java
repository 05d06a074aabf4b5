/*
 * Dagger factory that produces a Feature from AppModule.provideFeature using five dependencies: a
 * Registry, a ServiceTag, a ValidationListener, a HostVerifier and a RequestExecutor. Each
 * dependency is held as a Provider and resolved only when get is called, so building the factory
 * builds none of them. get forwards the resolved values to the static provideFeature.
 * provideFeature can also be called directly with objects that already exist.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dns.transport.HostVerifier;
import dns.transport.RequestExecutor;
import app.feature.Feature;
import app.feature.validation.Registry;
import app.feature.validation.ValidationListener;
import app.net.base.ServiceTag;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ModuleFeatureFactory implements Factory<Feature> {
    /**
     * The module whose provideFeature method does the real construction.
     */
    public final AppModule module;

    /**
     * Java evaluates arguments left to right, so in get the providers are resolved in the order
     * these fields are declared, once for each call.
     */
    public final Provider<Registry> registryProvider;

    public final Provider<ServiceTag> serviceTagProvider;

    public final Provider<ValidationListener> validationListenerProvider;

    public final Provider<HostVerifier> hostVerifierProvider;

    public final Provider<RequestExecutor> requestExecutorProvider;

    public ModuleFeatureFactory(AppModule module, Provider<Registry> registryProvider, Provider<ServiceTag> serviceTagProvider, Provider<ValidationListener> validationListenerProvider, Provider<HostVerifier> hostVerifierProvider, Provider<RequestExecutor> requestExecutorProvider) {
        this.module = module;
        this.registryProvider = registryProvider;
        this.serviceTagProvider = serviceTagProvider;
        this.validationListenerProvider = validationListenerProvider;
        this.hostVerifierProvider = hostVerifierProvider;
        this.requestExecutorProvider = requestExecutorProvider;
    }

    /**
     * Same as the constructor; it exists so callers can build the factory through a static method.
     */
    public static ModuleFeatureFactory create(AppModule module, Provider<Registry> registryProvider, Provider<ServiceTag> serviceTagProvider, Provider<ValidationListener> validationListenerProvider, Provider<HostVerifier> hostVerifierProvider, Provider<RequestExecutor> requestExecutorProvider) {
        return new ModuleFeatureFactory(module, registryProvider, serviceTagProvider, validationListenerProvider, hostVerifierProvider, requestExecutorProvider);
    }

    public static Feature provideFeature(AppModule module, Registry registry, ServiceTag serviceTag, ValidationListener validationListener, HostVerifier hostVerifier, RequestExecutor requestExecutor) {
        // A null result fails here.
        return Preconditions.<Feature>checkNotNullFromProvides(module.provideFeature(registry, serviceTag, validationListener, hostVerifier, requestExecutor));
    }

    @Override
    public Feature get() {
        // Arguments must stay in the order provideFeature declares.
        return provideFeature(this.module, this.registryProvider.get(), this.serviceTagProvider.get(), this.validationListenerProvider.get(), this.hostVerifierProvider.get(), this.requestExecutorProvider.get());
    }
}
