/*
 * get() resolves a Context and an AgentSettings from its two providers and passes them, with the
 * module, to provideStorage, which calls BaseModule.provideContextSource. No instance is cached,
 * so every get() builds again.
 */
package app.inject;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.AgentSettings;
import app.cache.engine.ContextSource;

import javax.inject.Provider;

/**
 * Dagger factory for the singleton-scoped ContextSource binding built by the module's
 * provideContextSource.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class StorageFactory2 implements Factory<ContextSource> {
    public final BaseModule module;
    /**
     * Field names differ from the constructor's parameters: context holds the parameter called
     * provider, and sessionSource holds controlSource.
     */
    public final Provider<Context> context;
    public final Provider<AgentSettings> sessionSource;

    /**
     * Only stores references. A null provider fails later, in get().
     */
    public StorageFactory2(BaseModule baseModule, Provider<Context> provider, Provider<AgentSettings> controlSource) {
        this.module = baseModule;
        this.context = provider;
        this.sessionSource = controlSource;
    }

    public static StorageFactory2 create(BaseModule baseModule, Provider<Context> provider, Provider<AgentSettings> controlSource) {
        return new StorageFactory2(baseModule, provider, controlSource);
    }

    /**
     * checkNotNullFromProvides turns a null from provideContextSource into a NullPointerException
     * rather than returning it.
     */
    public static ContextSource provideStorage(BaseModule baseModule, Context context, AgentSettings controlSource) {
        return Preconditions.checkNotNullFromProvides(baseModule.provideContextSource(context, controlSource));
    }

    @Override
    public ContextSource get() {
        return provideStorage(this.module, this.context.get(), this.sessionSource.get());
    }
}
