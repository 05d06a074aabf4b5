/*
 * Exposes a provided ProxyController2 as a ServiceController by passing it through
 * AppModule.provideProxyController2 and returning the same object.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.vpn.control.ProxyController2;
import app.vpn.control.ServiceController;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SessionProviderFactory implements Factory<ServiceController> {
    public final AppModule module;

    public final Provider<ProxyController2> sessionProvider;

    public SessionProviderFactory(
            AppModule module, Provider<ProxyController2> sessionProvider) {
        this.module = module;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public ServiceController get() {
        // Each get() resolves the ProxyController2 provider first, so whether repeated calls yield
        // the same controller depends on that provider.
        return provideSession(module, sessionProvider.get());
    }

    public static SessionProviderFactory create(
            AppModule module, Provider<ProxyController2> sessionProvider) {
        return new SessionProviderFactory(module, sessionProvider);
    }

    public static ServiceController provideSession(
            AppModule instance, ProxyController2 session) {
        // Only the call's effect on the module matters; its result is discarded, and the incoming
        // session is what gets null-checked and returned.
        instance.provideProxyController2(session);
        return Preconditions.checkNotNullFromProvides(session);
    }
}
