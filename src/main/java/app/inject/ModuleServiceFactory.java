/*
 * Dagger factory that supplies a ReporterFactory from AppModule.provideReporterFactory. It takes
 * the app Feature from configProvider and the SettingsStore2 preferences from prefsProvider. Each
 * get resolves both providers again and passes the values to provideService.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.feature.Feature;
import app.settings.SettingsStore2;
import crash.reporting.ReporterFactory;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ModuleServiceFactory implements Factory<ReporterFactory> {
    public final AppModule module;

    /**
     * Supplies the Feature passed as provideService's feature argument.
     */
    public final Provider<Feature> configProvider;

    public final Provider<SettingsStore2> prefsProvider;

    public ModuleServiceFactory(AppModule module, Provider<Feature> configProvider, Provider<SettingsStore2> prefsProvider) {
        this.module = module;
        this.configProvider = configProvider;
        this.prefsProvider = prefsProvider;
    }

    public static ModuleServiceFactory create(AppModule module, Provider<Feature> configProvider, Provider<SettingsStore2> prefsProvider) {
        return new ModuleServiceFactory(module, configProvider, prefsProvider);
    }

    public static ReporterFactory provideService(AppModule module, Feature feature, SettingsStore2 prefs) {
        // Fails fast if the module returns null.
        return Preconditions.<ReporterFactory>checkNotNullFromProvides(module.provideReporterFactory(feature, prefs));
    }

    @Override
    public ReporterFactory get() {
        // The Feature is resolved before the preferences, because arguments are evaluated left to
        // right.
        return provideService(this.module, this.configProvider.get(), this.prefsProvider.get());
    }
}
