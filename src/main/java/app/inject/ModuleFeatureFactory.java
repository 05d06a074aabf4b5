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

/**
 * Dagger factory for the singleton Feature; each get() pulls all five dependencies and calls the
 * module again.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ModuleFeatureFactory implements Factory<Feature> {
    public final AppModule module;

    /**
     * The provider field names do not match their types; wiring follows the constructor order, not
     * the names.
     */
    public final Provider<Registry> featureStatusProvider;

    public final Provider<ServiceTag> sessionProvider;

    public final Provider<ValidationListener> networkProvider;

    public final Provider<HostVerifier> routeProvider;

    public final Provider<RequestExecutor> settingsProvider;

    public ModuleFeatureFactory(AppModule module, Provider<Registry> featureStatusProvider, Provider<ServiceTag> sessionProvider, Provider<ValidationListener> networkProvider, Provider<HostVerifier> routeProvider, Provider<RequestExecutor> settingsProvider) {
        this.module = module;
        this.featureStatusProvider = featureStatusProvider;
        this.sessionProvider = sessionProvider;
        this.networkProvider = networkProvider;
        this.routeProvider = routeProvider;
        this.settingsProvider = settingsProvider;
    }

    public static ModuleFeatureFactory create(AppModule module, Provider<Registry> featureStatusProvider, Provider<ServiceTag> sessionProvider, Provider<ValidationListener> networkProvider, Provider<HostVerifier> routeProvider, Provider<RequestExecutor> settingsProvider) {
        return new ModuleFeatureFactory(module, featureStatusProvider, sessionProvider, networkProvider, routeProvider, settingsProvider);
    }

    public static Feature provideFeature(AppModule module, Registry registry, ServiceTag serviceTag, ValidationListener validationListener, HostVerifier hostVerifier, RequestExecutor requestExecutor) {
        // The call returns a Feature even though the module method name speaks of a gate; a null
        // result fails here.
        return Preconditions.<Feature>checkNotNullFromProvides(module.provideFeature(registry, serviceTag, validationListener, hostVerifier, requestExecutor));
    }

    @Override
    public Feature get() {
        // Arguments must stay in the order provideFeature declares, since several are named after
        // other types.
        return provideFeature(this.module, this.featureStatusProvider.get(), this.sessionProvider.get(), this.networkProvider.get(), this.routeProvider.get(), this.settingsProvider.get());
    }
}
