/*
 * Supplies the application's ConfigSource by asking AppModule for it, either through the Factory
 * get() or through a static method that needs no factory instance.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.ConfigSource;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ConfigProviderFactory implements Factory<ConfigSource> {
    public final AppModule module;

    public ConfigProviderFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public ConfigSource get() {
        return provideConfig(module);
    }

    public static ConfigProviderFactory create(AppModule module) {
        return new ConfigProviderFactory(module);
    }

    public static ConfigSource provideConfig(AppModule instance) {
        // A null from provideConfigSource() fails here with a NullPointerException instead of
        // being handed on to dependents.
        return Preconditions.checkNotNullFromProvides(instance.provideConfigSource());
    }
}
