/*
 * Builds a ManualModeController by resolving a SettingsStore2 and an AgentSettings from their
 * providers, passing both to AppModule.provideManualModeController and rejecting a null result.
 */
package app.inject;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.api.AgentSettings;
import app.settings.SettingsStore2;
import app.vpn.control.ManualModeController;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ConnectionManagerFactory2 implements Factory<ManualModeController> {
    public final AppModule module;

    public final Provider<SettingsStore2> settingsProvider;

    public final Provider<AgentSettings> deviceSettingsProvider;

    public ConnectionManagerFactory2(
            AppModule module,
            Provider<SettingsStore2> settingsProvider,
            Provider<AgentSettings> deviceSettingsProvider) {
        this.module = module;
        this.settingsProvider = settingsProvider;
        this.deviceSettingsProvider = deviceSettingsProvider;
    }

    @Override
    public ManualModeController get() {
        // Each call resolves both providers, settings store first, then hands them to the module;
        // nothing is cached here, so two get() calls ask the module twice.
        return provideConnectionManager(module, settingsProvider.get(), deviceSettingsProvider.get());
    }

    public static ConnectionManagerFactory2 create(
            AppModule module,
            Provider<SettingsStore2> settingsProvider,
            Provider<AgentSettings> deviceSettingsProvider) {
        return new ConnectionManagerFactory2(module, settingsProvider, deviceSettingsProvider);
    }

    /**
     * The static form lets a caller that already holds both dependencies get the controller
     * without building a factory; a null from the module raises NullPointerException.
     */
    public static ManualModeController provideConnectionManager(
            AppModule instance, SettingsStore2 settings, AgentSettings deviceSettings) {
        return Preconditions.checkNotNullFromProvides(
                instance.provideManualModeController(settings, deviceSettings));
    }
}
