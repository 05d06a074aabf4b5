/*
 * Dagger factory for StatSourceProvider. Each get pulls a Context from its provider and builds a
 * new StatSourceProvider through provideStatSource, with no module method and no null check.
 */
package app.inject;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class StatSourceProviderFactory implements Factory<StatSourceProvider> {
    public final Provider<Context> contextProvider;

    public StatSourceProviderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static StatSourceProviderFactory create(Provider<Context> contextProvider) {
        return new StatSourceProviderFactory(contextProvider);
    }

    /**
     * Calls the constructor directly, so no AppModule is involved.
     */
    public static StatSourceProvider provideStatSource(Context context) {
        return new StatSourceProvider(context);
    }

    @Override
    public StatSourceProvider get() {
        return provideStatSource(this.contextProvider.get());
    }
}
