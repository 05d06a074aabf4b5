/*
 * Dagger factory that supplies CacheStatusStore from AppModule.provideCacheStatusStore. Every get
 * calls the module again. The null check makes a null module result throw instead of being
 * injected.
 */
package app.inject;

import app.vpn.control.CacheStatusStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ModuleCacheStatusStoreFactory implements Factory<CacheStatusStore> {
    public final AppModule module;

    public ModuleCacheStatusStoreFactory(AppModule module) {
        this.module = module;
    }

    public static ModuleCacheStatusStoreFactory create(AppModule module) {
        return new ModuleCacheStatusStoreFactory(module);
    }

    /**
     * Static entry point that needs no factory instance; it throws NullPointerException if the
     * module returns null.
     */
    public static CacheStatusStore provideProtectionSource(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideCacheStatusStore());
    }

    @Override
    public CacheStatusStore get() {
        return provideProtectionSource(this.module);
    }
}
