/*
 * Supplies an ActivityRecognizer by passing a resolved Context to
 * AppModule.provideUserActivityClient and rejecting a null result.
 */
package app.inject;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.ActivityRecognizer;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class WifiManagerProviderFactory implements Factory<ActivityRecognizer> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public WifiManagerProviderFactory(
            AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ActivityRecognizer get() {
        // The Context provider is resolved on each get() before the module is asked, so the module
        // receives whatever Context that provider returns at that moment.
        return provideWifiManagerHolder(module, contextProvider.get());
    }

    public static WifiManagerProviderFactory create(
            AppModule module, Provider<Context> contextProvider) {
        return new WifiManagerProviderFactory(module, contextProvider);
    }

    public static ActivityRecognizer provideWifiManagerHolder(AppModule instance, Context context) {
        // The value is whatever provideUserActivityClient returns for the given context; a null
        // raises NullPointerException instead of reaching dependents.
        return Preconditions.checkNotNullFromProvides(instance.provideUserActivityClient(context));
    }
}
