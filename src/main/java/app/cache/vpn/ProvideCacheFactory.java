/*
 * Dagger factory that supplies a LicenseEventListener from the CacheModule it holds. Both get()
 * and the static provideCache call the module's provideLogger method and pass the result through
 * checkNotNullFromProvides, so a null from the module fails at once instead of being injected. The
 * metadata marks the binding as singleton-scoped.
 */
package app.cache.vpn;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import e.g.t.licenseevents.LicenseEventListener;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ProvideCacheFactory implements Factory<LicenseEventListener> {

    public final CacheModule component;

    public ProvideCacheFactory(CacheModule component) {
        this.component = component;
    }

    @Override
    public LicenseEventListener get() {
        return provideCache(component);
    }

    public static ProvideCacheFactory create(CacheModule component) {
        return new ProvideCacheFactory(component);
    }

    public static LicenseEventListener provideCache(CacheModule component) {
        return Preconditions.checkNotNullFromProvides(component.provideLogger());
    }
}
